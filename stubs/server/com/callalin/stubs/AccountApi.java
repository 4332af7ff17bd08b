package com.callalin.stubs;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's account paths: enter (the service's settings, its client id and
 * title made from the svcID; for a live npToken the token check and the account's terms), logout,
 * withdraw (/sdk/unregisterService.nx), user info and recover. It takes over the sign-in path in
 * front of SnsApi's and keeps each account signed in by "memType:userID" (a guest's by its device
 * uuid): a withdrawn account is refused until recovered, a banned one (set by its operator,
 * {@link #ban}) always.
 */
public final class AccountApi {
    private static final class Account {
        long npsn;
        int memType;
        String memID;
        boolean withdrawn;
        boolean banned;
    }

    private static final Map<StubServer, AccountApi> APIS = new WeakHashMap<>();
    private static final Gson GSON = new Gson();

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final StubServer server;

    private AccountApi(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        AccountApi api = new AccountApi(server);
        synchronized (APIS) {
            APIS.put(server, api);
        }
        NXToyCryptoType common = NXToyCryptoType.COMMON;
        NXToyCryptoType npsn = NXToyCryptoType.NPSN;
        server.bolt("/sdk/signIn.nx", common, common, r -> api.signIn(r, server));
        server.bolt("/sdk/recoverUser.nx", common, common, r -> api.recover(r, server));
        server.bolt("/sdk/signInWithGCID.nx", common, common, r -> api.signIn(byGcId(r), server));
        server.bolt("/sdk/recoverUserWithGcid.nx", common, common, r -> api.recover(byGcId(r), server));
        server.bolt("/sdk/enterToy.nx", common, common, api::enter);
        server.bolt("/sdk/logout.nx", npsn, npsn, r -> {
            server.tokens.remove(api.token(r));
            return answer(NXToyErrorCode.SUCCESS, "", null);
        });
        server.bolt("/sdk/unregisterService.nx", npsn, npsn, r -> {
            Account account = api.session(r);
            account.withdrawn = true;
            server.tokens.values().removeIf(n -> n == account.npsn);
            return answer(NXToyErrorCode.SUCCESS, "", null);
        });
        server.bolt("/sdk/getUserInfo.nx", npsn, npsn, r -> {
            Account account = api.session(r);
            return answer(NXToyErrorCode.SUCCESS, "", Map.of("npsnUserInfo",
                    Map.of("npsn", account.npsn, "memType", account.memType, "memID", account.memID)));
        });
    }

    /** Test side: the operator bans this account (a guest's memID is its device uuid). */
    public static void ban(StubServer server, int memType, String memID) {
        AccountApi api;
        synchronized (APIS) {
            api = APIS.get(server);
        }
        api.accounts.computeIfAbsent(memType + ":" + memID, key -> new Account()).banned = true;
    }

    /** The npsn signed in as this "memType:userID" account (0 for none). */
    static long npsn(StubServer server, String key) {
        AccountApi api;
        synchronized (APIS) {
            api = APIS.get(server);
        }
        Account account = api.accounts.get(key);
        return account == null ? 0 : account.npsn;
    }

    private static StubServer.Answer answer(NXToyErrorCode code, String text, Map<String, Object> result) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("errorCode", code.getCode());
        answer.put("errorText", text);
        answer.put("errorDetail", text);
        if (result != null) {
            answer.put("result", result);
        }
        return StubServer.Answer.ok(answer);
    }

    /** A Game Center sign-in is the account of its gcId, as a sign-in with that userID. */
    private static StubServer.Received byGcId(StubServer.Received request) {
        JsonObject body = request.json();
        body.add("userID", StubServer.need(body, "gcId"));
        return new StubServer.Received(request.host, request.method, request.path, request.query, request.headers, body.toString());
    }

    /** "memType:userID", or the uuid for a sign-in without a userID (a guest), as the npsn is made. */
    private static String key(JsonObject body) {
        JsonElement userID = body.get("userID");
        return StubServer.need(body, "memType").getAsInt() + ":" + (userID == null || userID.isJsonNull()
                ? StubServer.need(body, "uuid").getAsString() : userID.getAsString());
    }

    private StubServer.Answer signIn(StubServer.Received request, StubServer server) {
        String key = key(request.json());
        Account account = accounts.get(key);
        if (account != null && account.banned) {
            return answer(NXToyErrorCode.AUTH_BANNED_USER, "This account is banned.", null);
        }
        if (account != null && account.withdrawn) {
            return answer(NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER, "This account is being withdrawn.", null);
        }
        return remember(key, SnsApi.of(server).signIn(request, server));
    }

    /** Only a withdrawn account is recovered, with the same check of its credentials as a sign-in. */
    private StubServer.Answer recover(StubServer.Received request, StubServer server) {
        Account account = accounts.get(key(request.json()));
        if (account == null || !account.withdrawn) {
            return answer(NXToyErrorCode.INVALID_ARGS, "No withdrawn account to recover.", null);
        }
        StubServer.Answer answer = SnsApi.of(server).signIn(request, server);
        account.withdrawn = !succeeded(answer);
        return remember(key(request.json()), answer);
    }

    private static boolean succeeded(StubServer.Answer answer) {
        return answer.status == 200 && JsonParser.parseString(answer.json).getAsJsonObject().get("errorCode").getAsInt() == 0;
    }

    /** A successful sign-in's npsn is kept for the account; its terms with their agree states are added. */
    private StubServer.Answer remember(String key, StubServer.Answer answer) {
        if (succeeded(answer)) {
            JsonObject json = JsonParser.parseString(answer.json).getAsJsonObject();
            JsonObject result = json.getAsJsonObject("result");
            Account account = accounts.computeIfAbsent(key, k -> new Account());
            account.npsn = result.get("npSN").getAsLong();
            result.add("termsAgree", GSON.toJsonTree(server.managers.terms(account.npsn)));
            account.memType = Integer.parseInt(key.substring(0, key.indexOf(':')));
            account.memID = key.substring(key.indexOf(':') + 1);
            return new StubServer.Answer(200, json.toString());
        }
        return answer;
    }

    private String token(StubServer.Received request) {
        JsonElement token = JsonParser.parseString(request.headers.get("npparams")).getAsJsonObject().get("npToken");
        return token == null || token.isJsonNull() ? "" : token.getAsString();
    }

    /** The account of the request's live npToken, whichever path issued it. */
    private Account session(StubServer.Received request) {
        Long npsn = server.tokens.get(token(request));
        for (Account account : accounts.values()) {
            if (npsn != null && account.npsn == npsn) {
                return account;
            }
        }
        throw new IllegalArgumentException("no live npToken");
    }

    /** A live token gets the token check and its account's terms with their agree states. */
    private StubServer.Answer enter(StubServer.Received request) {
        String svcID = JsonParser.parseString(request.headers.get("npparams")).getAsJsonObject().get("svcID").getAsString();
        Map<String, Object> service = new HashMap<>();
        service.put("clientId", svcID + "-client");
        service.put("title", "Service " + svcID);
        service.put("termsApiVer", 2);
        service.put("policyApiVer", 2);
        service.put("useToyBanDialog", 1);
        service.put("useMemberships", List.of(NXToyLoginType.LoginTypeGuest.getValue(), NXToyLoginType.LoginTypeNXArena.getValue()));
        service.put("useMembershipsInfo", Map.of("nexonNetProductId", svcID, "nexonNetSecretKey", svcID + "-secret", "nexonNetRedirectUri", "https://game.example/nxnet/" + svcID));
        Map<String, Object> result = new HashMap<>();
        result.put("service", service);
        result.put("offerwall", Map.of("available", true, "url", "https://page.example/offerwall?client_id=" + svcID + "-client", "title", "Free gems"));
        Long npsn = server.tokens.get(token(request));
        if (npsn != null) {
            result.put("validateToken", Map.of());
            result.put("termsAgree", server.managers.terms(npsn));
        }
        return answer(NXToyErrorCode.SUCCESS, "", result);
    }
}
