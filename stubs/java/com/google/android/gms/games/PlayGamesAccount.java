// Stand-in for what the Play Games app keeps for this game on the device: the signed-in player
// (set when the player picks an account on the sign-in screen), the game's achievements as its
// console defines them, and each player's (by player id) sign-ins, progress and scores. In memory.
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.stats.PlayerStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class PlayGamesAccount {
    private static final PlayGamesAccount CURRENT = new PlayGamesAccount();

    private Player player;
    private final Map<String, Achievement> achievements = new LinkedHashMap<>();
    private final Map<String, Map<String, Achievement>> progress = new HashMap<>();
    private final Map<String, Map<String, LeaderboardScore>> scores = new HashMap<>();
    private final Map<String, List<Long>> signIns = new HashMap<>();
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
        if (player != null) {
            signIns.computeIfAbsent(player.playerId, id -> new ArrayList<>()).add(System.currentTimeMillis());
        }
    }

    /** An achievement of the game's console; totalSteps 0 makes a standard one, else incremental. */
    public void defineAchievement(String id, String name, int totalSteps) {
        achievements.put(id, new Achievement(id, name, totalSteps));
    }

    /** The signed-in player's progress on each achievement of the console. */
    public Map<String, Achievement> achievements() {
        Map<String, Achievement> mine = progress.computeIfAbsent(player.playerId, id -> new LinkedHashMap<>());
        for (Achievement defined : achievements.values()) {
            mine.putIfAbsent(defined.getAchievementId(), new Achievement(defined.getAchievementId(), defined.getName(),
                    defined.getType() == Achievement.TYPE_INCREMENTAL ? defined.getTotalSteps() : 0));
        }
        return mine;
    }

    /** The signed-in player's best score per leaderboard. */
    public Map<String, LeaderboardScore> scores() {
        return scores.computeIfAbsent(player.playerId, id -> new LinkedHashMap<>());
    }

    /** A score's rank on a leaderboard: 1 + the players whose best there is higher. */
    public long rank(String leaderboardId, long rawScore) {
        long rank = 1;
        for (Map<String, LeaderboardScore> best : scores.values()) {
            rank += best.containsKey(leaderboardId) && best.get(leaderboardId).getRawScore() > rawScore ? 1 : 0;
        }
        return rank;
    }

    /** The signed-in player's stats from their sign-ins; what it keeps nothing for is unset (-1). */
    public PlayerStats getStats() {
        List<Long> sessions = signIns.get(player.playerId);
        int days = (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - sessions.get(sessions.size() - 1));
        return new PlayerStats(-1, -1, days, -1, -1, sessions.size(), -1, -1, -1, -1);
    }

    public boolean isOverlayVisible() {
        return overlayVisible;
    }

    public void setOverlayVisible(boolean overlayVisible) {
        this.overlayVisible = overlayVisible;
    }
}
