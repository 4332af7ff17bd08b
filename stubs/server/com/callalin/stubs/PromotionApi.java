package com.callalin.stubs;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's banner, promotion and plate paths and the push server's token
 * registration. A banner group n has n banners (sn n*10+i, images from the community image
 * path); the ending banner, the promotions and the game information plate (group 1 only) are
 * made from the service id and the request. A push token registration needs the device uuid and
 * the token, and answers them back.
 */
final class PromotionApi {
    private PromotionApi() {
    }

    static void register(StubServer server) {
        bolt(server, "/sdk/getBanners.nx", r -> {
            int group = StubServer.need(r.json(), "groupCode").getAsInt();
            List<Map<String, Object>> banners = new ArrayList<>();
            for (int i = 1; i <= group; i++) {
                banners.add(banner(r, group * 10 + i));
            }
            return ok(Map.of("banners", banners));
        });
        bolt(server, "/sdk/getInitData.nx", r -> ok(Map.of("endBannerInfo", banner(r, serviceId(r).hashCode() & 0xffff))));
        bolt(server, "/sdk/getPromotion.nx", r -> {
            String placement = StubServer.need(r.json(), "placementId").getAsString();
            if (placement.isEmpty()) {
                throw new IllegalArgumentException("empty placementId");
            }
            return ok(Map.of("placementId", placement, "title", "Promotion " + placement,
                    "url", "https://" + r.host + "/promotion/" + serviceId(r) + "/" + placement));
        });
        bolt(server, "/sdk/getPlate.nx", r -> {
            if (StubServer.need(r.json(), "group").getAsInt() != 1) {
                throw new IllegalArgumentException("no plate in group " + r.json().get("group"));
            }
            return ok(Map.of("title", "Game " + serviceId(r), "grbRating", "12", "grbField", List.of("폭력성"),
                    "company", "Callalin", "companyNo", "svc-" + serviceId(r)));
        });
        server.route("/api/v2/token/register", r -> {
            JsonObject body = r.json();
            StubServer.need(body, "uuid");
            StubServer.need(body, "token");
            return ok(body);
        });
    }

    private static void bolt(StubServer server, String path, StubServer.Handler handler) {
        server.bolt(path, NXToyCryptoType.COMMON, NXToyCryptoType.COMMON, handler);
    }

    private static StubServer.Answer ok(Object result) {
        return StubServer.Answer.ok(Map.of("errorCode", 0, "result", result));
    }

    private static Map<String, Object> banner(StubServer.Received request, int sn) {
        return Map.of("sn", sn, "imgURL", "https://" + request.host + "/images/banner?id=" + sn,
                "buttonText", "Go", "landType", 1);
    }

    private static String serviceId(StubServer.Received request) {
        return JsonParser.parseString(request.headers.get("npparams")).getAsJsonObject().get("svcID").getAsString();
    }
}
