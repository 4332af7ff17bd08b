package com.callalin.stubs;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXCrypto.NXCrypto;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's account-menu paths: migration codes (16 letters and digits) issued
 * for the signed-in npsn and redeemed once on another device, which then gets that npsn and a new
 * token; the public IP (the address the request came from); the country (the one the request
 * says, acceptCountry); the Nexon SN of a Naver channel session (stable for its npsn).
 */
final class AccountMenuApi {
    private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    /** Issued and not yet redeemed codes, to the npsn each moves. */
    private final Map<String, Long> codes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    static void register(StubServer server) {
        AccountMenuApi api = new AccountMenuApi();
        NXToyCryptoType common = NXToyCryptoType.COMMON;
        NXToyCryptoType npsn = NXToyCryptoType.NPSN;
        server.bolt("/sdk/getMGToken.nx", npsn, npsn, api::issue);
        server.bolt("/sdk/validateMGToken.nx", common, common, r -> api.codes.containsKey(code(r))
                ? ok(Map.of()) : unknownCode());
        server.bolt("/sdk/migration.nx", common, common, r -> api.redeem(r, server));
        server.bolt("/sdk/migrationForGcid.nx", common, common, r -> {
            StubServer.need(r.json(), "gcId");
            return api.redeem(r, server);
        });
        server.bolt("/sdk/getPublicIP.nx", common, common, r -> ok(Map.of("ip", r.address)));
        server.bolt("/sdk/getCountry.nx", common, common, r -> ok(Map.of("country", r.headers.get("acceptcountry"))));
        server.bolt("/sdk/getNexonSNByNaverChannel.nx", npsn, npsn, r -> {
            long user = npsn(r);
            if (user < 1) {
                return error(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID, "Sign in with a Naver channel account first.");
            }
            long nexonSN = Long.parseLong(NXCrypto.sha512(("naverchannel:" + user).getBytes(StandardCharsets.UTF_8)).substring(0, 12), 16);
            return ok(Map.of("nexonSN", nexonSN, "nexonSNString", String.valueOf(nexonSN)));
        });
    }

    private StubServer.Answer issue(StubServer.Received request) {
        long user = npsn(request);
        if (user < 1) {
            return error(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID, "Sign in first.");
        }
        StubServer.need(request.json(), "targetOs");
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            code.append(CODE_LETTERS.charAt(random.nextInt(CODE_LETTERS.length())));
        }
        codes.put(code.toString(), user);
        return ok(Map.of("mgToken", code.toString()));
    }

    private StubServer.Answer redeem(StubServer.Received request, StubServer server) {
        Long user = codes.remove(code(request));
        if (user == null) {
            return unknownCode();
        }
        return ok(Map.of("npsn", user, "npToken", server.newToken(user)));
    }

    private static String code(StubServer.Received request) {
        return StubServer.need(request.json(), "mgToken").getAsString();
    }

    private static long npsn(StubServer.Received request) {
        return Long.parseLong(request.headers.getOrDefault("npsn", "0"));
    }

    private static StubServer.Answer unknownCode() {
        return error(NXToyErrorCode.INVALID_ARGS, "This code is not valid. Check it and try again.");
    }

    private static StubServer.Answer ok(Map<String, Object> result) {
        return StubServer.Answer.ok(Map.of("errorCode", 0, "result", result));
    }

    private static StubServer.Answer error(NXToyErrorCode code, String text) {
        Map<String, Object> error = new HashMap<>();
        error.put("errorCode", code.getCode());
        error.put("errorText", text);
        error.put("errorDetail", text);
        return StubServer.Answer.ok(error);
    }
}
