/*
 * Score data as parsed: rank, raw score and timestamp are longs, the display forms are ready-made
 * strings, and the holder's name and image addresses come with them.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * The current player's leaderboard score, parsed from the "score" the Google game provider makes
 * of it, so the names are those of its fields.
 */
public class NXToyLeaderboardScore extends NXClassInfo {
    public String displayRank;
    public String displayScore;
    public long rank;
    public long rawScore;
    public String scoreHolderDisplayName;
    public String scoreHolderHiResImageUrl;
    public String scoreHolderIconImageUrl;
    public String scoreTag;
    public long timestampMillis;
}
