// Stand-in for Google Play services' com.google.android.gms.games.stats.PlayerStats.
package com.google.android.gms.games.stats;

/**
 * A final class of fixed values here; Play services declares PlayerStats as an interface, with an
 * UNSET_VALUE constant for stats it lacks.
 */
public final class PlayerStats {
    private final float averageSessionLength;
    private final float churnProbability;
    private final int daysSinceLastPlayed;
    private final float highSpenderProbability;
    private final int numberOfPurchases;
    private final int numberOfSessions;
    private final float sessionPercentile;
    private final float spendPercentile;
    private final float spendProbability;
    private final float totalSpendNext28Days;

    public PlayerStats(float averageSessionLength, float churnProbability, int daysSinceLastPlayed, float highSpenderProbability,
            int numberOfPurchases, int numberOfSessions, float sessionPercentile, float spendPercentile, float spendProbability,
            float totalSpendNext28Days) {
        this.averageSessionLength = averageSessionLength;
        this.churnProbability = churnProbability;
        this.daysSinceLastPlayed = daysSinceLastPlayed;
        this.highSpenderProbability = highSpenderProbability;
        this.numberOfPurchases = numberOfPurchases;
        this.numberOfSessions = numberOfSessions;
        this.sessionPercentile = sessionPercentile;
        this.spendPercentile = spendPercentile;
        this.spendProbability = spendProbability;
        this.totalSpendNext28Days = totalSpendNext28Days;
    }

    public float getAverageSessionLength() {
        return averageSessionLength;
    }

    public float getChurnProbability() {
        return churnProbability;
    }

    public int getDaysSinceLastPlayed() {
        return daysSinceLastPlayed;
    }

    public float getHighSpenderProbability() {
        return highSpenderProbability;
    }

    public int getNumberOfPurchases() {
        return numberOfPurchases;
    }

    public int getNumberOfSessions() {
        return numberOfSessions;
    }

    public float getSessionPercentile() {
        return sessionPercentile;
    }

    public float getSpendPercentile() {
        return spendPercentile;
    }

    public float getSpendProbability() {
        return spendProbability;
    }

    public float getTotalSpendNext28Days() {
        return totalSpendNext28Days;
    }
}
