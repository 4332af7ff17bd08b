// Stand-in for Google Play services' com.google.android.gms.games.leaderboard.Leaderboards: keeps
// each player's best (highest) score per leaderboard in PlayGamesAccount.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.PlayGamesAccount;

import java.util.Map;

public final class Leaderboards {
    static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    public interface SubmitScoreResult extends Result {
    }

    public interface LoadPlayerScoreResult extends Result {
        LeaderboardScore getScore();
    }

    public Leaderboards() {
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        submitScoreImmediate(client, leaderboardId, score);
    }

    public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
        Map<String, LeaderboardScore> scores = PlayGamesAccount.current().scores();
        LeaderboardScore best = scores.get(leaderboardId);
        // Only a higher score replaces the kept best here, even for a Play Games leaderboard
        // ordered lower-is-better, and no daily or weekly best is kept.
        if (best == null || best.getRawScore() < score) {
            scores.put(leaderboardId, new LeaderboardScore(leaderboardId, Games.Players.getCurrentPlayer(client), score, System.currentTimeMillis()));
        }
        return new PendingResult<SubmitScoreResult>(new SubmitScoreResult() {
            @Override
            public Status getStatus() {
                return new Status(GamesStatusCodes.STATUS_OK);
            }
        });
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return getAllLeaderboardsIntent(client).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        client.checkConnected();
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS").setPackage("com.google.android.gms");
    }

    /** No score yet gives a null score with STATUS_OK. */
    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId,
            int timeSpan, int collection) {
        client.checkConnected();
        // timeSpan and collection are ignored; the one kept best comes back for any span or
        // collection.
        final LeaderboardScore score = PlayGamesAccount.current().scores().get(leaderboardId);
        return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
            @Override
            public LeaderboardScore getScore() {
                return score;
            }

            @Override
            public Status getStatus() {
                return new Status(GamesStatusCodes.STATUS_OK);
            }
        });
    }
}
