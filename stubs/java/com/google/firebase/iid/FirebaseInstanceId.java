// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId: the app instance gets an id
// once per process, and a token per sender id is made from it locally, as the device would get one.
package com.google.firebase.iid;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    /**
     * New each process start; Firebase keeps the instance id across restarts until deleted.
     */
    private final String id = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Fails as Firebase does for a missing sender id. */
    public String getToken(String senderId, String scope) throws IOException {
        if (senderId == null || senderId.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        return id + ":" + UUID.nameUUIDFromBytes((id + senderId + scope).getBytes(StandardCharsets.UTF_8));
    }
}
