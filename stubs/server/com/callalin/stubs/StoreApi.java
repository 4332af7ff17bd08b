package com.callalin.stubs;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the store server (form bodies, store error fields): issue makes a stamp, purchase
 * pays it for a purchase record of the stamp's product that {@link PlayBilling} made (a paid one
 * exists only when a test set a purchase up there), consume answers a paid stamp's fresh token,
 * cancel drops an unpaid stamp, finish closes a paid one, restore lists a user's paid stamps not
 * finished, and enter answers the market's public key.
 */
final class StoreApi {
    private static final Gson GSON = new Gson();
    // server error codes the SDK knows (store billing Constants.ErrorCode)
    private static final int ALREADY_CONSUMED_RECEIPT = 24702;
    private static final int PURCHASE_CANCELED = 24703;
    private static final int NOT_FOUND_STAMP_ID = 24706;
    private static final int INVALID_TRANSACTION_FLOW = 29013;

    private static final class Stamp {
        final String id;
        final Map<String, String> issue;
        String stampToken;
        boolean canceled;
        boolean finished;

        Stamp(String id, Map<String, String> issue) {
            this.id = id;
            this.issue = issue;
        }
    }

    /** Refuses a request with the store's error fields. */
    private static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private interface FormHandler {
        Object answer(Map<String, String> form);
    }

    private final Map<String, Stamp> stamps = new ConcurrentHashMap<>();
    private final Set<String> usedPurchaseTokens = ConcurrentHashMap.newKeySet();
    private final AtomicLong count = new AtomicLong();
    private String publicKey;

    static void register(StubServer server) {
        StoreApi store = new StoreApi();
        store.add(server, "/sdk/v1/issue", store::issue);
        store.add(server, "/sdk/v1/purchase", store::purchase);
        store.add(server, "/sdk/v1/consume", store::consume);
        store.add(server, "/sdk/v1/cancel", store::cancel);
        store.add(server, "/sdk/v1/restore", store::restore);
        store.add(server, "/sdk/v1/enter", store::enter);
        store.add(server, "/api/v1/finish", store::finish);
    }

    private void add(StubServer server, String path, FormHandler handler) {
        server.route(path, request -> {
            try {
                return StubServer.Answer.ok(handler.answer(form(request.query != null ? request.query : request.body)));
            } catch (Refusal e) {
                return error(e.code, e.getMessage());
            } catch (RuntimeException e) {
                return error(NXToyErrorCode.INVALID_ARGS.getCode(), String.valueOf(e.getMessage()));
            }
        });
    }

    private static StubServer.Answer error(int code, String description) {
        Map<String, Object> error = new HashMap<>();
        error.put("error_code", code);
        error.put("error", "Refused.");
        error.put("error_description", description);
        return new StubServer.Answer(400, GSON.toJson(error));
    }

    private static Map<String, String> form(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String need(Map<String, String> form, String field) {
        String value = form.get(field);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("missing field " + field);
        }
        return value;
    }

    private static String hash(String text) {
        return NXCrypto.sha512(text.getBytes(StandardCharsets.UTF_8)).substring(0, 24);
    }

    private Stamp stamp(Map<String, String> form) {
        Stamp stamp = stamps.get(need(form, "stamp_id"));
        if (stamp == null) {
            throw new Refusal(NOT_FOUND_STAMP_ID, "can not find stamp id");
        }
        return stamp;
    }

    private Object issue(Map<String, String> form) {
        String userId = need(form, "user_id");
        for (String field : new String[]{"market_type", "product_id", "client_id", "issue_type"}) {
            need(form, field);
        }
        String stampId = "stamp-" + count.incrementAndGet();
        stamps.put(stampId, new Stamp(stampId, form));
        JsonObject payload = new JsonObject();
        payload.addProperty("stamp_id", stampId);
        payload.addProperty("user_id", userId);
        return Map.of("stamp_id", stampId, "enc_user_id", hash(userId),
                "payload", Base64.getEncoder().encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** The purchase record must be one Google Play made, for the stamp's product, its token used once. */
    private Object purchase(Map<String, String> form) {
        Stamp stamp = stamp(form);
        JsonObject record = JsonParser.parseString(need(form, "purchase_data")).getAsJsonObject();
        if (stamp.canceled) {
            throw new Refusal(PURCHASE_CANCELED, "purchase canceled");
        }
        if (!PlayBilling.made(form.get("purchase_data")) || !stamp.issue.get("product_id").equals(record.get("productId").getAsString())) {
            throw new Refusal(INVALID_TRANSACTION_FLOW, "the purchase is not Play's, for the stamp's product");
        }
        if (stamp.stampToken != null || !usedPurchaseTokens.add(record.get("purchaseToken").getAsString())) {
            throw new Refusal(ALREADY_CONSUMED_RECEIPT, "already consumed receipt");
        }
        stamp.stampToken = hash(stamp.id + ":" + count.incrementAndGet());
        return Map.of("stamp_token", stamp.stampToken, "stamp_id", stamp.id);
    }

    private Object consume(Map<String, String> form) {
        Stamp stamp = stamp(form);
        need(form, "consume_type");
        if (stamp.stampToken == null || stamp.finished) {
            throw new Refusal(INVALID_TRANSACTION_FLOW, "the stamp is not paid or already finished");
        }
        stamp.stampToken = hash(stamp.id + ":" + count.incrementAndGet());
        return Map.of("stamp_token", stamp.stampToken, "product_id", List.of(stamp.issue.get("product_id")));
    }

    private Object cancel(Map<String, String> form) {
        Stamp stamp = stamp(form);
        need(form, "cancel_type");
        if (stamp.stampToken != null) {
            throw new Refusal(INVALID_TRANSACTION_FLOW, "a paid stamp can not be canceled");
        }
        stamp.canceled = true;
        return Map.of("stamp_id", stamp.id);
    }

    private Object finish(Map<String, String> form) {
        String token = need(form, "stamp_token");
        for (Stamp stamp : stamps.values()) {
            if (token.equals(stamp.stampToken)) {
                if (stamp.finished) {
                    throw new Refusal(ALREADY_CONSUMED_RECEIPT, "already finished");
                }
                stamp.finished = true;
                return Map.of("stamp_token", token);
            }
        }
        throw new Refusal(NOT_FOUND_STAMP_ID, "no stamp has this token");
    }

    private Object restore(Map<String, String> form) {
        String userId = need(form, "user_id");
        String marketType = need(form, "market_type");
        List<Map<String, Object>> restoreStamps = new ArrayList<>();
        for (Stamp stamp : stamps.values()) {
            if (stamp.stampToken != null && !stamp.finished && userId.equals(stamp.issue.get("user_id"))
                    && marketType.equals(stamp.issue.get("market_type"))) {
                restoreStamps.add(Map.of("stamp_id", stamp.id, "stamp_token", stamp.stampToken,
                        "service_payload", stamp.issue.getOrDefault("service_payload", ""),
                        "stamp_payload", stamp.issue.getOrDefault("stamp_payload", ""),
                        "product_ids", List.of(stamp.issue.get("product_id"))));
            }
        }
        return Map.of("restore_stamps", restoreStamps);
    }

    private synchronized Object enter(Map<String, String> form) {
        if (publicKey == null) {
            try {
                publicKey = Base64.getEncoder().encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded());
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return Map.of("market_type", need(form, "market_type"), "client_id", need(form, "client_id"), "public_key_data", publicKey);
    }
}
