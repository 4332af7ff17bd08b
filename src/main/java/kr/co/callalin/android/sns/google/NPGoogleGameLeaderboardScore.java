/*
 * Plain holder for one leaderboard entry: the display strings are kept exactly as given, and rank,
 * rawScore and timestampMillis hold the numeric values.
 */
package kr.co.callalin.android.sns.google;

/**
 * The player's score in the KEY_PLAYER_SCORE JSON of NPGoogleGame.loadCurrentPlayerLeaderboardScore.
 */
public class NPGoogleGameLeaderboardScore {
    public String displayRank;
    public String displayScore;
    public String scoreHolderDisplayName;
    public String scoreHolderHiResImageUrl;
    public String scoreHolderIconImageUrl;
    public String scoreTag;
    public long rank;
    public long rawScore;
    public long timestampMillis;
}
