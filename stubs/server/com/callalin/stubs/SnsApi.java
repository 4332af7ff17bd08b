package com.callalin.stubs;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXCrypto.NXCrypto;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the sign-in providers' servers: the accounts with a password behind the platform's
 * sign-in (e-mail accounts made by /sdk/signUpNPAA.nx, Arena accounts by /sdk/arena/signUp.nx, with
 * their e-mailed verification codes), and the Nexon.net accounts API (ticket to token, user id,
 * profile name, refresh, validate, logout). A ticket is what the web login page hands to the
 * redirect; the account behind it is made from the ticket. Other sign-ins go on to the platform's.
 */
public final class SnsApi {
    /** An Arena account's state; the last two are set on the account by its operator. */
    public enum ArenaState { NEED_VERIFICATION, VERIFIED, PASSWORD_RESET_REQUIRED, REACTIVATION_REQUIRED }

    private static final class Account {
        String passwd;
        ArenaState state = ArenaState.VERIFIED;
    }

    private static final Map<StubServer, SnsApi> APIS = new java.util.WeakHashMap<>();
    private static final int MEM_TYPE_EMAIL = 2;
    private static final int MEM_TYPE_ARENA = 5;

    /** Accounts with a password by "memType:userID"; the last code e-mailed to each address. */
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> mailedCodes = new ConcurrentHashMap<>();
    private final java.util.concurrent.atomic.AtomicLong codeCount = new java.util.concurrent.atomic.AtomicLong();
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
        synchronized (APIS) {
            APIS.put(server, api);
        }
        NXToyCryptoType common = NXToyCryptoType.COMMON;
        server.bolt("/sdk/signIn.nx", common, common, r -> api.signIn(r, server));
        server.bolt("/sdk/signUpNPAA.nx", common, common, r -> api.signUp(r, MEM_TYPE_EMAIL, "userID", ArenaState.VERIFIED));
        server.bolt("/sdk/getEmailUserInfo.nx", common, common, api::emailUserInfo);
        server.bolt("/sdk/requestResetPasswordNPAA.nx", common, common, r -> api.known(r, MEM_TYPE_EMAIL, "userID") == null
                ? bolt(NXToyErrorCode.INVALID_ARGS, "No such account.") : bolt(NXToyErrorCode.SUCCESS, ""));
        server.bolt("/sdk/arena/signUp.nx", common, common, r -> api.signUp(r, MEM_TYPE_ARENA, "userID", ArenaState.NEED_VERIFICATION));
        server.bolt("/sdk/arena/sendEmailForSignUp.nx", common, common, r -> api.mail(r, ArenaState.NEED_VERIFICATION));
        server.bolt("/sdk/arena/sendEmailForResetPassword.nx", common, common, r -> api.mail(r, null));
        server.bolt("/sdk/arena/sendEmailForUnprotectNUser.nx", common, common, r -> api.mail(r, ArenaState.REACTIVATION_REQUIRED));
        server.bolt("/sdk/arena/verifySignUp.nx", common, common, r -> api.verify(r, false));
        server.bolt("/sdk/arena/verifyResetPassword.nx", common, common, r -> api.verify(r, true));
        server.bolt("/sdk/arena/verifyUnprotectNUser.nx", common, common, r -> api.verify(r, true));
        server.bolt("/sdk/arena/sendResetPasswordForSUser.nx", common, common, api::resetSUser);
        server.bolt("/sdk/getNexonSNByTPA.nx", common, common, r -> nexonSN(r, "tpa", "token", "state"));
        server.bolt("/sdk/getNexonSNByNXKLogin.nx", common, common, r -> nexonSN(r, "nxk", "userID", "passwd"));
        server.bolt("/sdk/getNexonSNByMembershipId.nx", common, common, r -> nexonSN(r, StubServer.need(r.json(), "memType").getAsString(), "memID", "memID"));
        server.route(NXNET + "/auth/token", api::nxNetToken);
        server.route(NXNET + "/auth/token/refresh", api::nxNetRefresh);
        server.route(NXNET + "/users/me/id", r -> api.nxNetUser(r, "user_id", "nx" + api.nxNetUserNo(r)));
        server.route(NXNET + "/users/me/profilename", r -> api.nxNetUser(r, "profile_name", "Player" + api.nxNetUserNo(r)));
        server.route(NXNET + "/auth/token/validate", r -> api.nxNetUser(r, "success", List.of()));
        server.route(NXNET + "/auth/logout", api::nxNetLogout);
    }

    static SnsApi of(StubServer server) {
        synchronized (APIS) {
            return APIS.get(server);
        }
    }

    /** Test side: an Arena account as its operator left it; password is the SHA-512 hex the SDK sends. */
    public static void arenaAccount(StubServer server, String email, String password, ArenaState state) {
        Account account = new Account();
        account.passwd = password;
        account.state = state;
        of(server).accounts.put(MEM_TYPE_ARENA + ":" + email, account);
    }

    /** Test side: the last verification code e-mailed to this address, or null. */
    public static String mailbox(StubServer server, String email) {
        return of(server).mailedCodes.get(email);
    }

    /**
     * The Nexon SN stands for the account named by idField (both fields must be given): the same
     * account always has the same SN, given as a number and, for a membership, as text with its uuid.
     */
    private static StubServer.Answer nexonSN(StubServer.Received request, String kind, String idField, String otherField) {
        String id = StubServer.need(request.json(), idField).getAsString();
        if (StubServer.need(request.json(), otherField).getAsString().isEmpty() || id.isEmpty()) {
            return bolt(NXToyErrorCode.INVALID_ARGS, "Missing " + idField + " or " + otherField + ".");
        }
        String hash = NXCrypto.sha512((kind + ":" + id).getBytes(StandardCharsets.UTF_8));
        long nexonSN = Long.parseLong(hash.substring(0, 12), 16);
        boolean membership = idField.equals("memID");
        Map<String, Object> result = Map.of("nexonSN", membership ? (Object) String.valueOf(nexonSN) : nexonSN,
                "memSNUuid", hash.substring(12, 44));
        return StubServer.Answer.ok(Map.of("errorCode", 0, "result", result));
    }

    private static StubServer.Answer bolt(NXToyErrorCode code, String text) {
        return StubServer.Answer.ok(Map.of("errorCode", code.getCode(), "errorText", text, "errorDetail", text));
    }

    private Account known(StubServer.Received request, int memType, String idField) {
        return accounts.get(memType + ":" + StubServer.need(request.json(), idField).getAsString());
    }

    /** A sign-in with a password is checked against its account first; the rest is the platform's. */
    StubServer.Answer signIn(StubServer.Received request, StubServer server) {
        com.google.gson.JsonObject body = request.json();
        int memType = StubServer.need(body, "memType").getAsInt();
        if (memType == NXComApi.MEM_TYPE_NXCOM) {
            return NXComApi.signIn(request, server);
        }
        if (memType != MEM_TYPE_EMAIL && memType != MEM_TYPE_ARENA) {
            return server.signIn(request);
        }
        Account account = known(request, memType, "userID");
        boolean passwordOk = account != null && account.passwd.equals(StubServer.need(body, "passwd").getAsString());
        if (memType == MEM_TYPE_EMAIL) {
            return passwordOk ? server.signIn(request) : bolt(NXToyErrorCode.EMAIL_LOGIN_PASSWORD_INVALID, "Check your password.");
        }
        if (account == null) {
            return bolt(NXToyErrorCode.ARENA_AUTH_NOT_AVAILABLE_ID, "No Arena account has this e-mail.");
        }
        if (!passwordOk) {
            return bolt(NXToyErrorCode.ARENA_AUTH_WRONG_PASSWORD, "Wrong password.");
        }
        switch (account.state) {
            case NEED_VERIFICATION:
                return bolt(NXToyErrorCode.ARENA_AUTH_NEED_ARENA_VERIFICATION, "Verify your e-mail.");
            case PASSWORD_RESET_REQUIRED:
                return bolt(NXToyErrorCode.ARENA_AUTH_PASSWORD_RESET_REQUIRED, "Reset your password.");
            case REACTIVATION_REQUIRED:
                return bolt(NXToyErrorCode.ARENA_AUTH_REACTIVATION_REQUIRED, "Reactivate your account.");
            default:
                return server.signIn(request);
        }
    }

    /** An e-mail with an account answers with the npsn its sign-in gives; a new one without. */
    private StubServer.Answer emailUserInfo(StubServer.Received request) {
        String email = StubServer.need(request.json(), "email").getAsString();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return bolt(NXToyErrorCode.INVALID_ARGS, "Not an e-mail address.");
        }
        Map<String, Object> answer = new HashMap<>(Map.of("errorCode", 0, "email", email));
        if (accounts.containsKey(MEM_TYPE_EMAIL + ":" + email)) {
            String hash = NXCrypto.sha512((MEM_TYPE_EMAIL + ":" + email).getBytes(StandardCharsets.UTF_8));
            answer.put("npsn", String.valueOf(Long.parseLong(hash.substring(0, 15), 16)));
        }
        return StubServer.Answer.ok(answer);
    }

    private StubServer.Answer signUp(StubServer.Received request, int memType, String idField, ArenaState state) {
        String id = StubServer.need(request.json(), idField).getAsString();
        if (memType == MEM_TYPE_ARENA && !id.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return bolt(NXToyErrorCode.ARENA_AUTH_INVALID_ID_FORMAT, "Not an e-mail address.");
        }
        if (accounts.containsKey(memType + ":" + id)) {
            return bolt(NXToyErrorCode.ARENA_AUTH_NOT_AVAILABLE_ID, "This e-mail is taken.");
        }
        Account account = new Account();
        account.passwd = StubServer.need(request.json(), "passwd").getAsString();
        account.state = state;
        accounts.put(memType + ":" + id, account);
        if (state == ArenaState.NEED_VERIFICATION) {
            mailCode(id);
        }
        return bolt(NXToyErrorCode.SUCCESS, "");
    }

    private void mailCode(String email) {
        String code = NXCrypto.sha512((email + ":" + codeCount.incrementAndGet()).getBytes(StandardCharsets.UTF_8)).replaceAll("[^0-9]", "");
        mailedCodes.put(email, (code + "000000").substring(0, 6));
    }

    /** Mails a code to an Arena account (in this state, when one is asked). */
    private StubServer.Answer mail(StubServer.Received request, ArenaState state) {
        Account account = known(request, MEM_TYPE_ARENA, "email");
        if (account == null || (state != null && account.state != state)) {
            return bolt(NXToyErrorCode.ARENA_AUTH_NOT_AVAILABLE_ID, "No such Arena account.");
        }
        mailCode(StubServer.need(request.json(), "email").getAsString());
        return bolt(NXToyErrorCode.SUCCESS, "");
    }

    /** The mailed code verifies the account, setting the password given with it; a code is used once. */
    private StubServer.Answer verify(StubServer.Received request, boolean setsPassword) {
        com.google.gson.JsonObject body = request.json();
        String email = StubServer.need(body, "email").getAsString();
        Account account = known(request, MEM_TYPE_ARENA, "email");
        String code = StubServer.need(body, "verificationCode").getAsString();
        if (account == null || !code.matches("[0-9]{6}")) {
            return bolt(NXToyErrorCode.ARENA_AUTH_INVALID_VERIFICATION_CODE, "Invalid verification code.");
        }
        if (!code.equals(mailedCodes.get(email))) {
            return bolt(NXToyErrorCode.ARENA_AUTH_WRONG_VERIFICATION_CODE, "Wrong verification code.");
        }
        mailedCodes.remove(email);
        if (setsPassword) {
            account.passwd = StubServer.need(body, "passwd").getAsString();
        }
        account.state = ArenaState.VERIFIED;
        return bolt(NXToyErrorCode.SUCCESS, "");
    }

    /** A user who must reset gives the current and the new password. */
    private StubServer.Answer resetSUser(StubServer.Received request) {
        com.google.gson.JsonObject body = request.json();
        Account account = known(request, MEM_TYPE_ARENA, "email");
        if (account == null || account.state != ArenaState.PASSWORD_RESET_REQUIRED) {
            return bolt(NXToyErrorCode.ARENA_AUTH_NOT_AVAILABLE_ID, "No such Arena account.");
        }
        if (!account.passwd.equals(StubServer.need(body, "passwd").getAsString())) {
            return bolt(NXToyErrorCode.ARENA_AUTH_WRONG_PASSWORD, "Wrong password.");
        }
        account.passwd = StubServer.need(body, "newPasswd").getAsString();
        account.state = ArenaState.VERIFIED;
        return bolt(NXToyErrorCode.SUCCESS, "");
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
