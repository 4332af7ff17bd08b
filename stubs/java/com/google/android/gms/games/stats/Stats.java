// Stand-in for Google Play services' com.google.android.gms.games.stats.Stats: the signed-in
// player's stats as PlayGamesAccount works them out.
package com.google.android.gms.games.stats;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.PlayGamesAccount;

public final class Stats {
    public interface LoadPlayerStatsResult extends Result {
        PlayerStats getPlayerStats();
    }

    public Stats() {
    }

    public PendingResult<LoadPlayerStatsResult> loadPlayerStats(GoogleApiClient client, boolean forceReload) {
        client.checkConnected();
        // forceReload is ignored; the stats are always read from the current account, so there is
        // no cache to bypass.
        final PlayerStats stats = PlayGamesAccount.current().getStats();
        return new PendingResult<LoadPlayerStatsResult>(new LoadPlayerStatsResult() {
            @Override
            public PlayerStats getPlayerStats() {
                return stats;
            }

            @Override
            public Status getStatus() {
                return new Status(GamesStatusCodes.STATUS_OK);
            }
        });
    }
}
