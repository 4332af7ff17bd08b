// Stand-in for Google Play services' com.google.android.gms.games.achievement.Achievements: the
// player's progress kept in PlayGamesAccount; an id the game's console does not define is
// STATUS_ACHIEVEMENT_UNKNOWN.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.PlayGamesAccount;

import java.util.ArrayList;

public final class Achievements {
    public interface UpdateAchievementResult extends Result {
    }

    public interface LoadAchievementsResult extends Result {
        AchievementBuffer getAchievements();
    }

    public Achievements() {
    }

    public void unlock(GoogleApiClient client, String id) {
        unlockImmediate(client, id);
    }

    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
        client.checkConnected();
        Achievement achievement = PlayGamesAccount.current().achievements().get(id);
        if (achievement == null) {
            return update(GamesStatusCodes.STATUS_ACHIEVEMENT_UNKNOWN);
        }
        achievement.state = Achievement.STATE_UNLOCKED;
        if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
            achievement.currentSteps = achievement.getTotalSteps();
        }
        return update(GamesStatusCodes.STATUS_OK);
    }

    public void increment(GoogleApiClient client, String id, int steps) {
        incrementImmediate(client, id, steps);
    }

    public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int steps) {
        Achievement achievement = incremental(client, id);
        return achievement == null ? update(status(client, id)) : steps(achievement, achievement.currentSteps + steps);
    }

    public void setSteps(GoogleApiClient client, String id, int steps) {
        setStepsImmediate(client, id, steps);
    }

    /** Steps never go down. */
    public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int steps) {
        Achievement achievement = incremental(client, id);
        return achievement == null ? update(status(client, id))
                : steps(achievement, Math.max(achievement.currentSteps, steps));
    }

    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        client.checkConnected();
        // forceReload is ignored. The buffer holds the live Achievement objects, so later unlocks
        // and steps show in a buffer already loaded, unlike the library's buffer, which is a
        // snapshot.
        final AchievementBuffer buffer = new AchievementBuffer(new ArrayList<>(PlayGamesAccount.current().achievements().values()));
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
            @Override
            public AchievementBuffer getAchievements() {
                return buffer;
            }

            @Override
            public Status getStatus() {
                return new Status(GamesStatusCodes.STATUS_OK);
            }
        });
    }

    /** The Play Games achievements screen. */
    public Intent getAchievementsIntent(GoogleApiClient client) {
        client.checkConnected();
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").setPackage("com.google.android.gms");
    }

    private static Achievement incremental(GoogleApiClient client, String id) {
        client.checkConnected();
        Achievement achievement = PlayGamesAccount.current().achievements().get(id);
        return achievement != null && achievement.getType() == Achievement.TYPE_INCREMENTAL ? achievement : null;
    }

    private static int status(GoogleApiClient client, String id) {
        return PlayGamesAccount.current().achievements().get(id) == null
                ? GamesStatusCodes.STATUS_ACHIEVEMENT_UNKNOWN : GamesStatusCodes.STATUS_ACHIEVEMENT_NOT_INCREMENTAL;
    }

    private static PendingResult<UpdateAchievementResult> steps(Achievement achievement, int steps) {
        achievement.currentSteps = Math.min(steps, achievement.getTotalSteps());
        if (achievement.currentSteps == achievement.getTotalSteps()) {
            achievement.state = Achievement.STATE_UNLOCKED;
            return update(GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED);
        }
        return update(GamesStatusCodes.STATUS_OK);
    }

    private static PendingResult<UpdateAchievementResult> update(final int statusCode) {
        return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult() {
            @Override
            public Status getStatus() {
                return new Status(statusCode);
            }
        });
    }
}
