package com.callalin.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics servers: the region host's time sync and config, and the log
 * collector the sender posts JSON arrays to. Every request stays in {@link StubServer#received}.
 */
final class AnalyticsApi {
    private AnalyticsApi() {
    }

    static void register(StubServer server) {
        server.route("/timesync", AnalyticsApi::timeSync);
        server.route("/config", AnalyticsApi::config);
        server.route("/client.all", AnalyticsApi::logs);
    }

    /** Logging is on, logs go to the host asked, the time is this machine's, the address the loopback the server binds. */
    private static StubServer.Answer timeSync(StubServer.Received request) {
        service(request);
        return StubServer.Answer.ok(Map.of("nxlogFlag", true, "logServer", request.host,
                "syncedTime", String.valueOf(System.currentTimeMillis()),
                "ipAddress", InetAddress.getLoopbackAddress().getHostAddress()));
    }

    /** Config and logs stay on the host asked; the periods are the service's. */
    private static StubServer.Answer config(StubServer.Received request) {
        service(request);
        Map<String, Object> server = Map.of("protocol", "https", "addressList", List.of(request.host));
        return StubServer.Answer.ok(Map.of("configServer", server, "logServer", server,
                "environment", Map.of("logPeriod", "60s", "reloadPeriod", "24h", "snapshotPeriod", "10m")));
    }

    /** A JSON array of logs, each with its type and a body under that type. */
    private static StubServer.Answer logs(StubServer.Received request) {
        JsonArray logs = JsonParser.parseString(request.body).getAsJsonArray();
        for (JsonElement log : logs) {
            String type = StubServer.need(log.getAsJsonObject(), "type").getAsString();
            StubServer.need(log.getAsJsonObject(), type);
        }
        return new StubServer.Answer(200, "");
    }

    private static void service(StubServer.Received request) {
        if (request.headers.get("serviceid") == null) {
            throw new IllegalArgumentException("missing header serviceid");
        }
    }
}
