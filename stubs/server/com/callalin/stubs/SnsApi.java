package com.callalin.stubs;

import com.callalin.core.util.NXCrypto.NXCrypto;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the sign-in providers' servers: the Nexon.net accounts API (ticket to token, user
 * id, profile name, refresh, validate, logout). A ticket is what the web login page hands to the
 * redirect; the account behind it is made from the ticket.
 */
final class SnsApi {
    private static final String NXNET = "accounts.login.example";
    /** Seconds a Nexon.net access token lives. */
    private static final int NXNET_TOKEN_LIFETIME = 3600;

    /** Live access tokens and refresh tokens, to the user number they stand for. */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

    private SnsApi() {
    }

    static void register(StubServer server) {
        SnsApi api = new SnsApi();
        server.route(NXNET + "/auth/token", api::nxNetToken);
        server.route(NXNET + "/auth/token/refresh", api::nxNetRefresh);
        server.route(NXNET + "/users/me/id", r -> api.nxNetUser(r, "user_id", "nx" + api.nxNetUserNo(r)));
        server.route(NXNET + "/users/me/profilename", r -> api.nxNetUser(r, "profile_name", "Player" + api.nxNetUserNo(r)));
        server.route(NXNET + "/auth/token/validate", r -> api.nxNetUser(r, "success", List.of()));
        server.route(NXNET + "/auth/logout", api::nxNetLogout);
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static StubServer.Answer nxNetError(int status, int code, String message) {
        return new StubServer.Answer(status, new com.google.gson.Gson().toJson(
                Map.of("error", Map.of("code", code, "message", message))));
    }

    /** Product and secret must both be given; 55 is a missing ticket, 25 a missing product or secret. */
    private StubServer.Answer nxNetToken(StubServer.Received request) {
        Map<String, String> form = form(request.body);
        if (isEmpty(form.get("product_id")) || isEmpty(form.get("secret_key"))) {
            return nxNetError(400, 25, "invalid product id or secret key");
        }
        String ticket = form.get("ticket");
        if (isEmpty(ticket)) {
            return nxNetError(400, 55, "invalid ticket");
        }
        String userNo = String.valueOf(Long.parseLong(NXCrypto.sha512(ticket.getBytes(StandardCharsets.UTF_8)).substring(0, 10), 16));
        Map<String, Object> answer = issue(userNo);
        answer.put("ticket_type", "login");
        return StubServer.Answer.ok(answer);
    }

    private StubServer.Answer nxNetRefresh(StubServer.Received request) {
        Map<String, String> form = form(request.body);
        String userNo = "refresh_token".equals(form.get("grant_type")) ? refreshTokens.remove(String.valueOf(form.get("refresh_token"))) : null;
        if (userNo == null) {
            return nxNetError(401, 52, "invalid refresh token");
        }
        return StubServer.Answer.ok(issue(userNo));
    }

    private Map<String, Object> issue(String userNo) {
        String token = NXCrypto.sha512((userNo + ":" + System.nanoTime()).getBytes(StandardCharsets.UTF_8)).substring(0, 40);
        accessTokens.put(token, userNo);
        refreshTokens.put("r" + token, userNo);
        Map<String, Object> answer = new HashMap<>();
        answer.put("token", token);
        answer.put("refresh_token", "r" + token);
        answer.put("expires_in", String.valueOf(NXNET_TOKEN_LIFETIME));
        return answer;
    }

    /** The user number of the bearer token, or null. */
    private String nxNetUserNo(StubServer.Received request) {
        String authorization = request.headers.get("authorization");
        return authorization == null ? null : accessTokens.get(authorization.replaceFirst("(?i)^bearer ", ""));
    }

    private StubServer.Answer nxNetUser(StubServer.Received request, String field, Object value) {
        String userNo = nxNetUserNo(request);
        if (userNo == null) {
            return nxNetError(401, 51, "token required");
        }
        return StubServer.Answer.ok(Map.of("user_no", userNo, field, value));
    }

    private StubServer.Answer nxNetLogout(StubServer.Received request) {
        String token = form(request.body).get("token");
        if (token == null || accessTokens.remove(token) == null) {
            return nxNetError(401, 51, "token required");
        }
        refreshTokens.remove("r" + token);
        return StubServer.Answer.ok(Map.of("success", List.of()));
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
