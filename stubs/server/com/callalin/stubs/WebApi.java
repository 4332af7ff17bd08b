package com.callalin.stubs;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the page and web shop servers: the board pages (notice, FAQ, item probability,
 * event, customer centre, the forum's sign-in), the offerwall and its help, and the web shop, each a
 * small HTML page naming what the request asked for; and the Bolt customer-service info the game
 * info screen shows, made from the service id.
 */
final class WebApi {
    private WebApi() {
    }

    static void register(StubServer server) {
        for (String path : List.of("/notice", "/faq", "/probability", "/event", "/cc", "/auth", "/offerwall", "/offerwall/help", "/webshop")) {
            server.route(path, WebApi::page);
        }
        server.bolt("/sdk/getSvcInfoForCS.nx", NXToyCryptoType.COMMON, NXToyCryptoType.COMMON, WebApi::serviceInfo);
    }

    /** The page's title is its path; its body lists the query's parameters, the token left out. */
    private static StubServer.Answer page(StubServer.Received request) {
        StringBuilder html = new StringBuilder("<html><head><title>").append(escape(request.path))
                .append("</title></head><body><h1>").append(escape(request.host + request.path)).append("</h1><ul>");
        for (String pair : request.query == null ? new String[0] : request.query.split("&")) {
            String[] nameAndValue = pair.split("=", 2);
            if (!nameAndValue[0].equals("np_token")) {
                html.append("<li>").append(escape(nameAndValue[0])).append(": ")
                        .append(escape(nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8) : "")).append("</li>");
            }
        }
        html.append("</ul></body></html>");
        return StubServer.Answer.raw(200, html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The rating and its content labels (Korean, as the game info screen reads them) follow from the service id (npparams' svcID). */
    private static StubServer.Answer serviceInfo(StubServer.Received request) {
        String serviceId = StubServer.need(JsonParser.parseString(request.headers.get("npparams")).getAsJsonObject(), "svcID").getAsString();
        int kind = (serviceId.hashCode() & 0x7fffffff) % 4;
        Map<String, Object> result = Map.of("title", "Game " + serviceId, "grbRating", List.of("0", "12", "15", "18").get(kind),
                "grbField", List.of("폭력성", "언어의 부적절성", "공포", "약물").subList(0, kind + 1),
                "company", "Studio " + serviceId, "companyNo", "CN-" + serviceId, "tel", "000-" + serviceId);
        return StubServer.Answer.ok(Map.of("errorCode", 0, "result", result));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
