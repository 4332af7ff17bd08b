// Stand-in for Google Play services' com.google.android.gms.games.Player: the signed-in player.
package com.google.android.gms.games;

import android.net.Uri;

public final class Player {
    final String playerId;
    private final String displayName;
    private final long lastPlayedWithTimestamp;

    public Player(String playerId, String displayName, long lastPlayedWithTimestamp) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.lastPlayedWithTimestamp = lastPlayedWithTimestamp;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Always builds a URI from the player id; Play services gives null when the player has no
     * icon.
     */
    public Uri getIconImageUri() {
        return Uri.parse("content://com.google.android.gms.games/images/" + playerId + "/icon");
    }

    public Uri getHiResImageUri() {
        return Uri.parse("content://com.google.android.gms.games/images/" + playerId + "/hires");
    }

    public long getLastPlayedWithTimestamp() {
        return lastPlayedWithTimestamp;
    }
}
