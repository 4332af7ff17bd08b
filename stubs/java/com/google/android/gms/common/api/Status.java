// Stand-in for Google Play services' com.google.android.gms.common.api.Status: a status code
// (GamesStatusCodes) and its message.
package com.google.android.gms.common.api;

import com.google.android.gms.games.GamesStatusCodes;

public final class Status implements Result {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        // This always gives a text from GamesStatusCodes, while the library gives null when no
        // message was set.
        return GamesStatusCodes.getStatusString(statusCode);
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
