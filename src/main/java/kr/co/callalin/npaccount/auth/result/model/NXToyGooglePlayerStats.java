/*
 * Player statistics as parsed: the probabilities, percentiles and averages are floats, while the
 * day, purchase and session counts are ints.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * The Google Play Games player stats, parsed from the JSON the Google game provider makes of them,
 * so the names are those of its fields.
 */
public class NXToyGooglePlayerStats extends NXClassInfo {
    public float averageSessionLength;
    public float churnProbability;
    public int daysSinceLastPlayed;
    public float highSpenderProbability;
    public int numberOfPurchases;
    public int numberOfSessions;
    public float sessionPercentile;
    public float spendPercentile;
    public float spendProbability;
    public float totalSpendNext28Days;
}
