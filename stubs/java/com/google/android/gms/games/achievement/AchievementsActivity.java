// Stand-in for the Play Games achievements screen that Achievements.getAchievementsIntent starts.
package com.google.android.gms.games.achievement;

import com.callalin.stubs.OneFieldScreen;
import com.google.android.gms.games.PlayGamesAccount;

/** The game's achievements with the player's state on each; back leaves it (RESULT_CANCELED), as Play Games does. */
public class AchievementsActivity extends OneFieldScreen {
    public AchievementsActivity() {
        super("Achievements", null, null);
    }

    @Override
    protected String shows() {
        StringBuilder shown = new StringBuilder();
        for (Achievement achievement : PlayGamesAccount.current().achievements().values()) {
            shown.append(achievement.getName()).append(": ").append(achievement.state == Achievement.STATE_UNLOCKED ? "unlocked"
                    : achievement.getType() == Achievement.TYPE_INCREMENTAL ? achievement.currentSteps + "/" + achievement.getTotalSteps() : "locked")
                    .append('\n');
        }
        return shown.toString().trim();
    }
}
