// Stand-in for Google Play services' com.google.android.gms.games.achievement.Achievement: one
// achievement of the game and the player's progress on it.
package com.google.android.gms.games.achievement;

public final class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String achievementId;
    private final String name;
    private final int totalSteps;
    int currentSteps;
    /**
     * Every achievement starts revealed. There is no STATE_HIDDEN, a state the library's
     * achievements can start in.
     */
    int state = STATE_REVEALED;

    public Achievement(String achievementId, String name, int totalSteps) {
        this.achievementId = achievementId;
        this.name = name;
        this.totalSteps = totalSteps;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return totalSteps > 0 ? TYPE_INCREMENTAL : TYPE_STANDARD;
    }

    public int getState() {
        return state;
    }

    /** Only for an incremental achievement, as in Play Games. */
    public int getCurrentSteps() {
        if (getType() != TYPE_INCREMENTAL) {
            throw new IllegalStateException("not an incremental achievement");
        }
        return currentSteps;
    }

    public int getTotalSteps() {
        if (getType() != TYPE_INCREMENTAL) {
            throw new IllegalStateException("not an incremental achievement");
        }
        return totalSteps;
    }
}
