// Stand-in for the Play Games leaderboards screen that Leaderboards' intents start.
package com.google.android.gms.games.leaderboard;

import com.callalin.stubs.OneFieldScreen;
import com.google.android.gms.games.PlayGamesAccount;

import java.util.Map;

/** The asked leaderboard's scores, or every leaderboard's; back leaves it (RESULT_CANCELED), as Play Games does. */
public class LeaderboardsActivity extends OneFieldScreen {
    public LeaderboardsActivity() {
        super("Leaderboards", null, null);
    }

    @Override
    protected String shows() {
        String asked = getIntent().getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID);
        StringBuilder shown = new StringBuilder();
        // Lists only this account's one best per board, while the Play Games screen lists other
        // players' scores as well.
        for (Map.Entry<String, LeaderboardScore> board : PlayGamesAccount.current().scores().entrySet()) {
            if (asked == null || asked.equals(board.getKey())) {
                LeaderboardScore score = board.getValue();
                shown.append(board.getKey()).append(": ").append(score.getDisplayRank()).append(' ').append(score.getScoreHolderDisplayName())
                        .append(' ').append(score.getDisplayScore()).append('\n');
            }
        }
        return shown.length() == 0 ? "No scores yet" : shown.toString().trim();
    }
}
