package com.callalin.stubs;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Year;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's terms and policy paths and the push server's policy paths. The
 * server's terms catalogue is three terms (two required, one optional ad-information term that the
 * ad push and phone policies link to); what each npsn agreed to or put (e-mail, phone number,
 * birth date, push policies) is remembered and read back by later calls. The second password is
 * released and optional for the service; each npsn's state, password, e-mail and tries left are
 * kept, and five wrong tries in a row lock it until a reset. A provider account (memType and
 * member ID) links to any number of npsns; the NPSN list for friends answers, for each member ID,
 * the first of the npsn signed in with it (as AccountApi keeps it) and those linked to it (0 for
 * none) and, in linkWithSNS, the others.
 */
final class ManagersApi {
    private static final int AGREE = 1;
    private static final int DISAGREE = 2;
    private static final int AD_TERM = 3;
    private static final int SP_UNREGISTERED = 0;
    private static final int SP_RESET = 1;
    private static final int SP_REGISTERED = 3;
    private static final int SP_LOCKED = 4;
    private static final int SP_TRIES = 5;
    private static final String[][] CATALOGUE = {{"1", "Terms of Service", "0"}, {"2", "Privacy Policy", "0"}, {"3", "Ad information", "1"}};

    /** Per npsn: "term.<id>" agreements, "email", "phone", "birth", "push", and "2nd.*" for the second password. */
    private final Map<Long, Map<String, Object>> users = new ConcurrentHashMap<>();
    /** "memType:memID" to the npsns linked to that provider account, in link order. */
    private final Map<String, List<Long>> links = new ConcurrentHashMap<>();

    static void register(StubServer server) {
        ManagersApi api = new ManagersApi();
        server.managers = api;
        api.bolt(server, "/sdk/getTermsList.nx", r -> ok("terms", api.terms(api.user(r))));
        api.bolt(server, "/sdk/agreeTerms.nx", r -> api.agree(r, server));
        api.bolt(server, "/sdk/agreeTermsWithoutUpdateToyToken.nx", r -> api.agree(r, server));
        api.bolt(server, "/sdk/getPolicyList.nx", r -> ok("policyList", api.policyList(api.user(r))));
        api.bolt(server, "/sdk/getPolicy.nx", api::policyV1);
        api.bolt(server, "/sdk/validatePolicy.nx", api::validate);
        for (String kind : new String[]{"email", "phone"}) {
            String name = kind.equals("email") ? "EmailPolicy" : "PhoneNumberPolicy";
            String field = kind.equals("email") ? "email" : "phoneNumber";
            api.bolt(server, "/sdk/get" + name + ".nx", r -> api.subscription(api.user(r), kind));
            api.bolt(server, "/sdk/put" + name + ".nx", r -> {
                api.user(r).put(kind, StubServer.need(r.json(), field).getAsString());
                return api.subscription(api.user(r), kind);
            });
            api.bolt(server, "/sdk/delete" + name + ".nx", r -> {
                api.user(r).remove(kind);
                return api.subscription(api.user(r), kind);
            });
        }
        api.bolt(server, "/sdk/putFundsSettlementPolicy.nx", r -> {
            String birth = StubServer.need(r.json(), "birth").getAsString();
            api.user(r).put("birth", birth);
            return ok("isSubscription", adult(birth) ? AGREE : DISAGREE);
        });
        api.bolt(server, "/sdk/get2ndPasswordInfo.nx", r -> secondPassword(api.user(r), NXToyErrorCode.SUCCESS, ""));
        api.bolt(server, "/sdk/register2ndPassword.nx", r -> {
            Map<String, Object> user = api.secondPasswordIn(r, SP_UNREGISTERED);
            user.put("2nd.email", StubServer.need(r.json(), "email").getAsString());
            return api.setPassword(user, r);
        });
        api.bolt(server, "/sdk/set2ndPassword.nx", r -> api.setPassword(api.secondPasswordIn(r, SP_RESET, SP_REGISTERED), r));
        api.bolt(server, "/sdk/verify2ndPassword.nx", api::verifySecondPassword);
        api.bolt(server, "/sdk/unregister2ndPassword.nx", r -> {
            Map<String, Object> user = api.user(r);
            user.keySet().removeIf(key -> key.startsWith("2nd."));
            return secondPassword(user, NXToyErrorCode.SUCCESS, "");
        });
        api.bolt(server, "/sdk/reset2ndPassword.nx", r -> {
            Map<String, Object> user = api.secondPasswordIn(r, SP_REGISTERED, SP_LOCKED, SP_RESET);
            user.remove("2nd.password");
            user.put("2nd.status", SP_RESET);
            user.put("2nd.tries", SP_TRIES);
            return secondPassword(user, NXToyErrorCode.SUCCESS, "");
        });
        api.bolt(server, "/sdk/send2ndPasswordRegisteredEmail.nx",
                r -> secondPassword(api.secondPasswordIn(r, SP_RESET, SP_REGISTERED, SP_LOCKED), NXToyErrorCode.SUCCESS, ""));
        api.bolt(server, "/sdk/linkMemIDtoNPSN.nx", r -> {
            String account = StubServer.need(r.json(), "memType").getAsInt() + ":" + StubServer.need(r.json(), "memID").getAsString();
            api.unlink(r, account.substring(0, account.indexOf(':')));
            api.links.computeIfAbsent(account, k -> new ArrayList<>()).add(npsn(r));
            api.user(r).put("sns." + account.substring(0, account.indexOf(':')), account);
            return StubServer.Answer.ok(Map.of("errorCode", 0));
        });
        api.bolt(server, "/sdk/unlinkMemIDtoNPSN.nx", r -> {
            api.unlink(r, StubServer.need(r.json(), "memType").getAsString());
            return StubServer.Answer.ok(Map.of("errorCode", 0));
        });
        api.bolt(server, "/sdk/getNPSNs.nx", r -> {
            String memType = StubServer.need(r.json(), "memType").getAsString();
            List<Long> npSNs = new ArrayList<>();
            Map<String, List<Long>> linkWithSNS = new HashMap<>();
            for (JsonElement memID : StubServer.need(r.json(), "memIDs").getAsJsonArray()) {
                String account = memType + ":" + memID.getAsString();
                List<Long> linked = new ArrayList<>(api.links.getOrDefault(account, List.of()));
                long signedIn = AccountApi.npsn(server, account);
                if (signedIn != 0) {
                    linked.add(0, signedIn);
                }
                npSNs.add(linked.isEmpty() ? 0L : linked.get(0));
                if (linked.size() > 1) {
                    linkWithSNS.put(memID.getAsString(), linked.subList(1, linked.size()));
                }
            }
            return StubServer.Answer.ok(Map.of("errorCode", 0, "result", Map.of("npSNs", npSNs, "linkWithSNS", linkWithSNS)));
        });
        server.route("/api/v2/policy/get", r -> {
            Object policies = api.users.computeIfAbsent(r.json().get("npsn").getAsLong(), k -> new ConcurrentHashMap<>()).get("push");
            return policies == null
                    ? new StubServer.Answer(400, "{\"errorCode\":20001,\"error\":\"Not registered npsn.\",\"errorDescription\":\"\"}")
                    : ok("policies", policies);
        });
        server.route("/api/v2/policy/set", r -> {
            JsonObject body = r.json();
            api.users.computeIfAbsent(body.get("npsn").getAsLong(), k -> new ConcurrentHashMap<>()).put("push", StubServer.need(body, "policies"));
            return ok("policies", body.get("policies"));
        });
    }

    private void bolt(StubServer server, String path, StubServer.Handler handler) {
        server.bolt(path, NXToyCryptoType.NPSN, NXToyCryptoType.NPSN, handler);
    }

    private static StubServer.Answer ok(String field, Object value) {
        Map<String, Object> result = new HashMap<>();
        result.put(field, value);
        return StubServer.Answer.ok(Map.of("errorCode", 0, "result", result));
    }

    private static long npsn(StubServer.Received request) {
        return Long.parseLong(request.headers.getOrDefault("npsn", "0"));
    }

    /** Drops the caller's link of this memType, if any. */
    private void unlink(StubServer.Received request, String memType) {
        Object account = user(request).remove("sns." + memType);
        if (account != null) {
            links.getOrDefault(account, new ArrayList<>()).remove((Long) npsn(request));
        }
    }

    private Map<String, Object> user(StubServer.Received request) {
        long npsn = Long.parseLong(request.headers.getOrDefault("npsn", "0"));
        return users.computeIfAbsent(npsn, k -> new ConcurrentHashMap<>());
    }

    private List<Map<String, Object>> terms(Map<String, Object> user) {
        List<Map<String, Object>> terms = new ArrayList<>();
        for (String[] term : CATALOGUE) {
            Map<String, Object> t = new HashMap<>();
            t.put("termID", Integer.parseInt(term[0]));
            t.put("title", term[1]);
            t.put("optional", Integer.parseInt(term[2]));
            t.put("isAgree", user.getOrDefault("term." + term[0], 0));
            if (term[0].equals(String.valueOf(AD_TERM))) {
                t.put("type", List.of("adToast"));
            }
            terms.add(t);
        }
        return terms;
    }

    /** The service's terms with this npsn's agree states. */
    List<Map<String, Object>> terms(long npsn) {
        return terms(users.computeIfAbsent(npsn, k -> new ConcurrentHashMap<>()));
    }

    private StubServer.Answer agree(StubServer.Received request, StubServer server) {
        Map<String, Object> user = user(request);
        for (JsonElement term : StubServer.need(request.json(), "terms").getAsJsonArray()) {
            JsonObject t = term.getAsJsonObject();
            user.put("term." + t.get("termID").getAsInt(), t.get("isAgree").getAsInt());
        }
        return ok("npToken", server.newToken(npsn(request)));
    }

    /** Types 1 phone, 2 e-mail, 3 funds settlement (DISAGREE until a birth date is put), 4 ad push and 5 night push. */
    private List<Map<String, Object>> policyList(Map<String, Object> user) {
        List<Map<String, Object>> policies = new ArrayList<>();
        Map<String, Object> adTerm = Map.of("termID", AD_TERM);
        policies.add(policy(1, status(user, "phone"), List.of(adTerm)));
        policies.add(policy(2, status(user, "email"), List.of()));
        policies.add(policy(3, user.containsKey("birth") ? AGREE : DISAGREE, List.of()));
        policies.add(policy(4, 0, List.of(adTerm)));
        policies.add(policy(5, 0, List.of(adTerm)));
        return policies;
    }

    private static Map<String, Object> policy(int type, int status, List<Map<String, Object>> terms) {
        return Map.of("type", type, "status", status, "termsList", terms);
    }

    private static int status(Map<String, Object> user, String kind) {
        return user.containsKey(kind) ? AGREE : 0;
    }

    private StubServer.Answer subscription(Map<String, Object> user, String kind) {
        Map<String, Object> result = new HashMap<>();
        result.put("isSubscription", user.containsKey(kind) ? AGREE : DISAGREE);
        result.put("policy", Map.of("type", kind.equals("phone") ? 1 : 2, "status", user.containsKey(kind) ? AGREE : DISAGREE));
        return StubServer.Answer.ok(Map.of("errorCode", 0, "result", result));
    }

    /** V1 codes: "terms" gives the Korean phone number policy, "purchase" the Japanese settlement age. */
    private StubServer.Answer policyV1(StubServer.Received request) {
        Map<String, Object> user = user(request);
        String type = StubServer.need(request.json(), "type").getAsString();
        Map<String, Object> policy = new HashMap<>();
        if (type.equals("purchase")) {
            Object birth = user.get("birth");
            policy.put("code", birth == null ? 2502 : adult((String) birth) ? 2504 : 2503);
        } else {
            policy.put("code", 2505);
            policy.put("isTermsAgree", user.getOrDefault("term." + AD_TERM, 0));
        }
        return ok("policy", List.of(policy));
    }

    /** Code 2505 with method get/put/delete: 2501 once a number is kept, 2505 while none is. */
    private StubServer.Answer validate(StubServer.Received request) {
        Map<String, Object> user = user(request);
        JsonObject data = StubServer.need(request.json(), "data").getAsJsonObject();
        String method = StubServer.need(data, "method").getAsString();
        if (method.equals("put") && data.has("phone") && !data.get("phone").getAsString().isEmpty()) {
            user.put("phone", data.get("phone").getAsString());
        } else if (method.equals("delete")) {
            user.remove("phone");
        }
        return ok("code", user.containsKey("phone") ? 2501 : 2505);
    }

    /** Birth as yyyyM or yyyyMM; 20 or older is an adult. */
    private static boolean adult(String birth) {
        return Year.now().getValue() - Integer.parseInt(birth.substring(0, 4)) >= 20;
    }

    /** The npsn's record when its second password is in one of these states; otherwise a 400. */
    private Map<String, Object> secondPasswordIn(StubServer.Received request, int... states) {
        Map<String, Object> user = user(request);
        int status = (Integer) user.getOrDefault("2nd.status", SP_UNREGISTERED);
        for (int state : states) {
            if (state == status) {
                return user;
            }
        }
        throw new IllegalStateException("second password state is " + status);
    }

    private StubServer.Answer setPassword(Map<String, Object> user, StubServer.Received request) {
        user.put("2nd.password", StubServer.need(request.json(), "password").getAsString());
        user.put("2nd.status", SP_REGISTERED);
        user.put("2nd.tries", SP_TRIES);
        return secondPassword(user, NXToyErrorCode.SUCCESS, "");
    }

    /** A right password gives the tries back; each wrong one costs one, and the last locks it. */
    private StubServer.Answer verifySecondPassword(StubServer.Received request) {
        Map<String, Object> user = secondPasswordIn(request, SP_REGISTERED, SP_LOCKED);
        String password = StubServer.need(request.json(), "password").getAsString();
        if (user.get("2nd.status").equals(SP_LOCKED)) {
            return secondPassword(user, NXToyErrorCode.SECOND_PASSWORD_LOCKED, "The second password is locked.");
        }
        if (password.equals(user.get("2nd.password"))) {
            user.put("2nd.tries", SP_TRIES);
            return secondPassword(user, NXToyErrorCode.SUCCESS, "");
        }
        int tries = (Integer) user.get("2nd.tries") - 1;
        user.put("2nd.tries", tries);
        if (tries > 0) {
            return secondPassword(user, NXToyErrorCode.SECOND_PASSWORD_WRONG, "Wrong second password.");
        }
        user.put("2nd.status", SP_LOCKED);
        return secondPassword(user, NXToyErrorCode.SECOND_PASSWORD_LOCKED, "The second password is locked.");
    }

    /** Every second-password answer carries the npsn's state, e-mail and tries left. */
    private static StubServer.Answer secondPassword(Map<String, Object> user, NXToyErrorCode code, String text) {
        Map<String, Object> result = new HashMap<>();
        result.put("authStatus", user.getOrDefault("2nd.status", SP_UNREGISTERED));
        result.put("remainedCount", user.getOrDefault("2nd.tries", SP_TRIES));
        result.put("email", user.getOrDefault("2nd.email", ""));
        result.put("isReleased", 1);
        result.put("isRequired", 0);
        return StubServer.Answer.ok(Map.of("errorCode", code.getCode(), "errorText", text, "errorDetail", text, "result", result));
    }
}
