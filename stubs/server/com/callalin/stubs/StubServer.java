package com.callalin.stubs;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Plain stand-in for the product's servers (platform API and log collector so far), on this
 * machine only; {@link LocalRoute} sends every server URL here as /&lt;host&gt;&lt;path&gt;. A route
 * is found by "host/path" first, then by path. Answers are computed from the requests, and every
 * request is kept in {@link #received}.
 */
public final class StubServer {
    private static final Gson GSON = new Gson();

    /** One request as received; on a Bolt path the body and the npparams header are decrypted. */
    public static final class Received {
        public final String host;
        public final String method;
        public final String path;
        public final String query;
        /** First value of each header, by lower-case name. */
        public final Map<String, String> headers;
        public String body;
        /** The address the request came from. */
        public String address;

        Received(String host, String method, String path, String query, Map<String, String> headers, String body) {
            this.host = host;
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query == null ? "" : "?" + query) + " " + headers + " " + body;
        }
    }

    /** An HTTP status and JSON text; a 2xx answer on a Bolt path is encrypted on the way out. */
    public static final class Answer {
        final int status;
        final String json;
        /** Content sent as it is instead of json, such as a file. */
        byte[] raw;

        public Answer(int status, String json) {
            this.status = status;
            this.json = json;
        }

        public static Answer ok(Object body) {
            return new Answer(200, GSON.toJson(body));
        }

        public static Answer raw(int status, byte[] content) {
            Answer answer = new Answer(status, "");
            answer.raw = content;
            return answer;
        }
    }

    /** Computes the answer; a RuntimeException (such as a missing field) answers 400. */
    public interface Handler {
        Answer answer(Received request);
    }

    /** in and out are the crypto types of a Bolt path, null on a plain one. */
    private static final class Route {
        final NXToyCryptoType in;
        final NXToyCryptoType out;
        final Handler handler;

        Route(NXToyCryptoType in, NXToyCryptoType out, Handler handler) {
            this.in = in;
            this.out = out;
            this.handler = handler;
        }
    }

    public final List<Received> received = new CopyOnWriteArrayList<>();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, Answer> failures = new ConcurrentHashMap<>();
    private final Set<Long> knownNpsns = ConcurrentHashMap.newKeySet();
    private final AtomicLong tokenCount = new AtomicLong();
    /** Live npTokens, to the npsn each was issued for; every path takes these. */
    final Map<String, Long> tokens = new ConcurrentHashMap<>();
    /** The terms and policies each npsn has, for the sign-in and enter answers. */
    ManagersApi managers;
    private final NXCrypto crypto = new NXCrypto();
    private final HttpServer http;

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::exchange);
        bolt("/sdk/signIn.nx", NXToyCryptoType.COMMON, NXToyCryptoType.COMMON, this::signIn);
        bolt("/sdk/createNPToken.nx", NXToyCryptoType.NPSN, NXToyCryptoType.NPSN, this::createNPToken);
        route("collector.example/", request -> new Answer(200, ""));
        AnalyticsApi.register(this);
        StoreApi.register(this);
        SnsApi.register(this);
        PatchApi.register(this);
        ManagersApi.register(this);
        CommunityApi.register(this);
        NXComApi.register(this);
        WebApi.register(this);
        AccountMenuApi.register(this);
        PromotionApi.register(this);
        AccountApi.register(this);
    }

    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        server.http.start();
        LocalRoute.install(server.http.getAddress().getPort());
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** A plain path: the body is kept as text and the answer goes out as it is. */
    public void route(String path, Handler handler) {
        routes.put(path, new Route(null, null, handler));
    }

    /**
     * A Bolt path: the body and npparams are decrypted with {@code in}, a 2xx answer is encrypted
     * with {@code out}, both keyed by the npsn header (the session npsn the client keys with).
     */
    public void bolt(String path, NXToyCryptoType in, NXToyCryptoType out, Handler handler) {
        routes.put(path, new Route(in, out, handler));
    }

    /** The next request to this path (as routed) gets this answer instead of its own. */
    public void failNext(String path, int httpStatus, String bodyJson) {
        failures.put(path, new Answer(httpStatus, bodyJson));
    }

    public static JsonElement need(JsonObject body, String field) {
        JsonElement value = body.get(field);
        if (value == null || value.isJsonNull()) {
            throw new IllegalArgumentException("missing field " + field);
        }
        return value;
    }

    private void exchange(HttpExchange exchange) throws IOException {
        String[] hostAndPath = exchange.getRequestURI().getPath().substring(1).split("/", 2);
        String path = "/" + (hostAndPath.length > 1 ? hostAndPath[1] : "");
        Map<String, String> headers = new HashMap<>();
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
        byte[] raw = exchange.getRequestBody().readAllBytes();
        Received request = new Received(hostAndPath[0], exchange.getRequestMethod(), path,
                exchange.getRequestURI().getRawQuery(), headers, new String(raw, StandardCharsets.UTF_8));
        request.address = exchange.getRemoteAddress().getAddress().getHostAddress();
        received.add(request);

        String key = routes.containsKey(request.host + path) ? request.host + path : path;
        Route route = routes.get(key);
        long cryptoKey = npsn(request);
        Answer answer;
        try {
            if (route == null) {
                answer = error(404, "Not found.", request.host + path);
            } else {
                if (route.in != null) {
                    request.body = new String(crypto.decrypt(raw, route.in, cryptoKey), StandardCharsets.UTF_8);
                    String npparams = headers.get("npparams");
                    if (npparams != null) {
                        headers.put("npparams", new String(crypto.decrypt(
                                HexFormat.of().parseHex(npparams), route.in, cryptoKey), StandardCharsets.UTF_8));
                    }
                }
                Answer failure = failures.remove(key);
                answer = failure != null ? failure : route.handler.answer(request);
            }
        } catch (RuntimeException e) {
            answer = error(400, "Invalid request.", String.valueOf(e.getMessage()));
        }
        byte[] out = answer.raw != null ? answer.raw : answer.json.getBytes(StandardCharsets.UTF_8);
        if (route != null && route.out != null && answer.status < 300) {
            out = crypto.encrypt(out, route.out, cryptoKey);
        }
        exchange.sendResponseHeaders(answer.status, out.length == 0 ? -1 : out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /**
     * The Bolt error fields, errorCode being INVALID_ARGS. Error answers always carry a body:
     * Volley 1.0.19 fails on an error status without one.
     */
    private static Answer error(int status, String text, String detail) {
        Map<String, Object> error = new HashMap<>();
        error.put("errorCode", NXToyErrorCode.INVALID_ARGS.getCode());
        error.put("errorText", text);
        error.put("errorDetail", detail);
        return new Answer(status, GSON.toJson(error));
    }

    /** The npsn header, 0 when it is absent or not a number (a first sign-in). */
    private static long npsn(Received request) {
        try {
            return Long.parseLong(request.headers.get("npsn"));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** The one place npTokens are issued. */
    String newToken(long npsn) {
        String token = NXCrypto.sha512((npsn + ":" + tokenCount.incrementAndGet()).getBytes(StandardCharsets.UTF_8)).substring(0, 32);
        tokens.put(token, npsn);
        return token;
    }

    /** The npsn is stable for the login type and the account (userID, or the device uuid for a guest). */
    Answer signIn(Received request) {
        JsonObject body = request.json();
        String uuid = need(body, "uuid").getAsString();
        int memType = need(body, "memType").getAsInt();
        JsonElement userID = body.get("userID");
        String account = userID == null || userID.isJsonNull() ? uuid : userID.getAsString();
        long npsn = Long.parseLong(NXCrypto.sha512((memType + ":" + account).getBytes(StandardCharsets.UTF_8)).substring(0, 15), 16);

        Map<String, Object> result = new HashMap<>();
        result.put("npSN", npsn);
        result.put("npToken", newToken(npsn));
        result.put("isNewUser", knownNpsns.add(npsn) ? 1 : 0);
        result.put("loginResultType", 0);
        return Answer.ok(Map.of("errorCode", 0, "result", result));
    }

    private Answer createNPToken(Received request) {
        long npsn = npsn(request);
        if (npsn < 1) {
            throw new IllegalArgumentException("no npsn to make a token for");
        }
        return Answer.ok(Map.of("errorCode", 0, "result", Map.of("npToken", newToken(npsn))));
    }
}
