package com.callalin.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StubServerTest {
    private final NXCrypto crypto = new NXCrypto();
    private StubServer server;

    @Before
    public void setUp() throws IOException {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private HttpURLConnection postSignIn(byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.example/sdk/signIn.nx").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        return connection;
    }

    private JsonObject signIn(String json) throws IOException {
        HttpURLConnection connection = postSignIn(crypto.encrypt(json.getBytes(StandardCharsets.UTF_8), NXToyCryptoType.COMMON, 0L));
        assertEquals(200, connection.getResponseCode());
        byte[] answer = crypto.decrypt(connection.getInputStream().readAllBytes(), NXToyCryptoType.COMMON, 0L);
        return JsonParser.parseString(new String(answer, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("result");
    }

    @Test
    public void signInThroughLocalRouteGivesAStableNpsnAndFreshToken() throws IOException {
        JsonObject first = signIn("{\"uuid\":\"device-1\",\"memType\":1}");
        JsonObject again = signIn("{\"uuid\":\"device-1\",\"memType\":1}");

        assertEquals(first.get("npSN").getAsLong(), again.get("npSN").getAsLong());
        assertTrue(!first.get("npToken").equals(again.get("npToken")));
        assertEquals(1, first.get("isNewUser").getAsInt());
        assertEquals(0, again.get("isNewUser").getAsInt());
        StubServer.Received received = server.received.get(0);
        assertEquals("api.example/sdk/signIn.nx", received.host + received.path);
        assertEquals("{\"uuid\":\"device-1\",\"memType\":1}", received.body);
    }

    @Test
    public void bodyThatDoesNotDecryptAnswersBoltError() throws IOException {
        HttpURLConnection connection = postSignIn("{\"uuid\":\"device-1\"}".getBytes(StandardCharsets.UTF_8));

        assertEquals(400, connection.getResponseCode());
        JsonObject error = JsonParser.parseString(new String(connection.getErrorStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(400, error.get("errorCode").getAsInt());
        assertTrue(error.has("errorText") && error.has("errorDetail"));
    }
}
