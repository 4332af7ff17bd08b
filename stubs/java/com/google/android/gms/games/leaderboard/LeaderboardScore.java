// Stand-in for Google Play services' com.google.android.gms.games.leaderboard.LeaderboardScore:
// a player's best score on a leaderboard, ranked among every player's best there.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.PlayGamesAccount;
import com.google.android.gms.games.Player;

public final class LeaderboardScore {
    private final String leaderboardId;
    private final Player holder;
    private final long rawScore;
    private final long timestampMillis;

    public LeaderboardScore(String leaderboardId, Player holder, long rawScore, long timestampMillis) {
        this.leaderboardId = leaderboardId;
        this.holder = holder;
        this.rawScore = rawScore;
        this.timestampMillis = timestampMillis;
    }

    public long getRank() {
        return PlayGamesAccount.current().rank(leaderboardId, rawScore);
    }

    public String getDisplayRank() {
        long rank = getRank();
        int last = (int) (rank % 10);
        return rank + (rank % 100 / 10 != 1 && last >= 1 && last <= 3 ? new String[] {"st", "nd", "rd"}[last - 1] : "th");
    }

    public long getRawScore() {
        return rawScore;
    }

    public String getDisplayScore() {
        // Always a US-grouped whole number here (1234567 gives "1,234,567"); Play Games formats it
        // by the leaderboard's setting, such as time or currency.
        return String.format(java.util.Locale.US, "%,d", rawScore);
    }

    public String getScoreHolderDisplayName() {
        return holder.getDisplayName();
    }

    public Player getScoreHolder() {
        return holder;
    }

    public String getScoreTag() {
        return null;
    }

    public long getTimestampMillis() {
        return timestampMillis;
    }
}
