// Stand-in for Google Play services' com.google.android.gms.games.leaderboard.LeaderboardScore:
// the player's best score on a leaderboard.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public final class LeaderboardScore {
    private final Player holder;
    private final long rawScore;
    private final long timestampMillis;

    public LeaderboardScore(Player holder, long rawScore, long timestampMillis) {
        this.holder = holder;
        this.rawScore = rawScore;
        this.timestampMillis = timestampMillis;
    }

    /** Only this device's player is known to the stand-in, so the rank is 1. */
    public long getRank() {
        return 1;
    }

    public String getDisplayRank() {
        return "1st";
    }

    public long getRawScore() {
        return rawScore;
    }

    public String getDisplayScore() {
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
