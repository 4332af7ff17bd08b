/*
 * Plain holder for per-player statistics, with float fields for fractional values and int fields
 * for counts, stored as assigned without validation or behaviour.
 */
package kr.co.callalin.android.sns.google;

/**
 * The KEY_PLAYER_STATS JSON of NPGoogleGame.getPlayerStats.
 */
public class NPGooglePlayerStats {
    public float averageSessionLength;
    public float churnProbability;
    public float highSpenderProbability;
    public float sessionPercentile;
    public float spendPercentile;
    public float spendProbability;
    public float totalSpendNext28Days;
    public int daysSinceLastPlayed;
    public int numberOfPurchases;
    public int numberOfSessions;
}
