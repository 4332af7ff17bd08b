// Stand-in for Google Play services' com.google.android.gms.games.Players.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * A final class here; the public Players is an interface.
 */
public final class Players {
    Players() {
    }

    public String getCurrentPlayerId(GoogleApiClient client) {
        return getCurrentPlayer(client).playerId;
    }

    public Player getCurrentPlayer(GoogleApiClient client) {
        client.checkConnected();
        return PlayGamesAccount.current().getPlayer();
    }
}
