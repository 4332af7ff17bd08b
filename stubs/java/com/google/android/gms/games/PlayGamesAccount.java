// Stand-in for what the Play Games app keeps for this game on the device: the signed-in player
// (set when the player picks an account on the sign-in screen), the game's achievements and
// leaderboards as its console defines them, and the player's progress, scores and stats. In memory.
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.stats.PlayerStats;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PlayGamesAccount {
    private static final PlayGamesAccount CURRENT = new PlayGamesAccount();

    private Player player;
    private final Map<String, Achievement> achievements = new LinkedHashMap<>();
    private final Map<String, LeaderboardScore> scores = new LinkedHashMap<>();
    private PlayerStats stats;
    private boolean overlayVisible;

    public static PlayGamesAccount current() {
        return CURRENT;
    }

    public Player getPlayer() {
        return player;
    }

    /** What the sign-in screen does when the player picks an account; null signs out. */
    public void signIn(Player player) {
        this.player = player;
    }

    /** An achievement of the game's console; totalSteps 0 makes a standard one, else incremental. */
    public void defineAchievement(String id, String name, int totalSteps) {
        achievements.put(id, new Achievement(id, name, totalSteps));
    }

    public Map<String, Achievement> achievements() {
        return achievements;
    }

    public Map<String, LeaderboardScore> scores() {
        return scores;
    }

    public PlayerStats getStats() {
        return stats;
    }

    public void setStats(PlayerStats stats) {
        this.stats = stats;
    }

    public boolean isOverlayVisible() {
        return overlayVisible;
    }

    public void setOverlayVisible(boolean overlayVisible) {
        this.overlayVisible = overlayVisible;
    }
}
