package com.callalin.stubs;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXStringUtil;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's Nexon.com paths: the Nexon.com accounts behind the platform sign-in
 * (memType 3; an e-mail id's password arrives as its HMAC-SHA256 hex keyed "NexonUser", another
 * id's as it is), the service info (its nxkATL as a test set it) and the values encrypted for the
 * member site's pages (appcrypt), made from the request.
 */
public final class NXComApi {
    static final int MEM_TYPE_NXCOM = 3;
    private static final Map<StubServer, NXComApi> APIS = new java.util.WeakHashMap<>();

    /** Passwords of the Nexon.com accounts (made on the member site) by id; nxkATL by service id. */
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, Integer> serviceATL = new ConcurrentHashMap<>();

    private NXComApi() {
    }

    static void register(StubServer server) {
        NXComApi api = new NXComApi();
        synchronized (APIS) {
            APIS.put(server, api);
        }
        NXToyCryptoType common = NXToyCryptoType.COMMON;
        server.bolt("/sdk/getSvcInfo.nx", common, common, api::serviceInfo);
        server.bolt("/sdk/encryptForJoinNXKWithGPlus.nx", common, common, r -> encrypt("join:"
                + StubServer.need(r.json(), "email").getAsString() + ":" + StubServer.need(r.json(), "nickname").getAsString()));
        server.bolt("/sdk/encryptForNXKRealNameAuthentication.nx", NXToyCryptoType.NPSN, NXToyCryptoType.NPSN, r -> {
            if (Long.parseLong(r.headers.get("npsn")) < 1) {
                return bolt(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID, "Sign in first.");
            }
            return encrypt("account:" + r.headers.get("npsn"));
        });
    }

    private static NXComApi of(StubServer server) {
        synchronized (APIS) {
            return APIS.get(server);
        }
    }

    /** Test side: a Nexon.com account as the member site made it. */
    public static void member(StubServer server, String id, String password) {
        of(server).passwords.put(id, password);
    }

    /** Test side: the Nexon.com account level a service asks for. */
    public static void serviceATL(StubServer server, String serviceId, int nxkATL) {
        of(server).serviceATL.put(serviceId, nxkATL);
    }

    /** A Nexon.com sign-in (from SnsApi's): the password is checked, then the platform signs in. */
    static StubServer.Answer signIn(StubServer.Received request, StubServer server) {
        String id = StubServer.need(request.json(), "userID").getAsString();
        String password = of(server).passwords.get(id);
        if (password == null) {
            return bolt(NXToyErrorCode.INVALID_ARGS, "No Nexon account has this ID.");
        }
        String expected = password;
        if (NXStringUtil.isValidEmail(id)) {
            try {
                expected = NXCrypto.encodeHmacSha256ToHexString("NexonUser", password);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        if (!expected.equals(StubServer.need(request.json(), "passwd").getAsString())) {
            return bolt(NXToyErrorCode.EMAIL_LOGIN_PASSWORD_INVALID, "Check your password.");
        }
        return server.signIn(request);
    }

    private StubServer.Answer serviceInfo(StubServer.Received request) {
        String svcID = StubServer.need(JsonParser.parseString(request.headers.get("npparams")).getAsJsonObject(), "svcID").getAsString();
        return StubServer.Answer.ok(Map.of("errorCode", 0, "result", Map.of("nxkATL", serviceATL.getOrDefault(svcID, 0))));
    }

    /** The member site reads appcrypt back; here it is the value's bytes, encrypted and in hex. */
    private static StubServer.Answer encrypt(String value) {
        byte[] encrypted = new NXCrypto().encrypt(value.getBytes(StandardCharsets.UTF_8), NXToyCryptoType.COMMON, 0L);
        return StubServer.Answer.ok(Map.of("errorCode", 0, "result", Map.of("encrypt", HexFormat.of().formatHex(encrypted))));
    }

    private static StubServer.Answer bolt(NXToyErrorCode code, String text) {
        return StubServer.Answer.ok(Map.of("errorCode", code.getCode(), "errorText", text, "errorDetail", text));
    }
}
