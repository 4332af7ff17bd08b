package com.callalin.stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the community server: a game's community (by client id) for a country, as plain
 * JSON, and the images of its banners. The community's home is a full banner over a banner list
 * (TYPE2); its id, banners and links are made from the client id and the country.
 */
final class CommunityApi {
    private CommunityApi() {
    }

    static void register(StubServer server) {
        server.route("/api/v1/community", CommunityApi::community);
        server.route("/images/banner", CommunityApi::bannerImage);
    }

    private static StubServer.Answer community(StubServer.Received request) {
        Map<String, String> query = query(request, "clientId", "countryCode");
        String clientId = query.get("clientId");
        long communityId = (clientId + ":" + query.get("countryCode")).hashCode() & 0x7fffffffL;
        Map<String, Object> home = Map.of("communityId", communityId, "communityHomeType", "TYPE2",
                "place1", Map.of("banners", List.of(banner(request, communityId, 1), banner(request, communityId, 2))),
                "place2", Map.of("banners", List.of(banner(request, communityId, 3))));
        return StubServer.Answer.ok(Map.of("errorCode", 0, "communityId", communityId, "alias", clientId,
                "countryCodes", List.of(query.get("countryCode")), "communityHome", home));
    }

    private static Map<String, Object> banner(StubServer.Received request, long communityId, int number) {
        long bannerId = communityId * 10 + number;
        String image = "https://" + request.host + "/images/banner?id=" + bannerId;
        return Map.of("bannerId", bannerId, "title", "Banner " + number, "linkType", "WEB_LINK",
                "linkValue", "https://" + request.host + "/community/" + communityId + "/banner/" + number,
                "verticalImageUrl", image, "horizontalImageUrl", image);
    }

    /** A PNG in a colour of the banner's own. */
    private static StubServer.Answer bannerImage(StubServer.Received request) {
        long id = Long.parseLong(query(request, "id").get("id"));
        BufferedImage image = new BufferedImage(940, 470, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor(id % 7 / 7f, 0.5f, 0.9f));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return StubServer.Answer.raw(200, png.toByteArray());
    }

    /** The query's parameters; each one named must be there. */
    private static Map<String, String> query(StubServer.Received request, String... names) {
        Map<String, String> values = new HashMap<>();
        for (String pair : request.query == null ? new String[0] : request.query.split("&")) {
            String[] nameAndValue = pair.split("=", 2);
            values.put(nameAndValue[0], nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8) : "");
        }
        for (String name : names) {
            if (!values.containsKey(name)) {
                throw new IllegalArgumentException("missing parameter " + name);
            }
        }
        return values;
    }
}
