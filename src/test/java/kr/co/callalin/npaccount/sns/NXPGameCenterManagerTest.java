package kr.co.callalin.npaccount.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayGamesAccount;
import com.google.android.gms.games.stats.PlayerStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import kr.co.callalin.android.sns.Screens;
import kr.co.callalin.android.sns.google.NPGoogleGame;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.result.NXToyAchievementsResult;
import kr.co.callalin.npaccount.auth.result.NXToyGooglePlayerStatsResult;
import kr.co.callalin.npaccount.auth.result.NXToyLeaderboardScoreResult;

/**
 * The game platform as the game reaches it through NPAccount, on the stand-in Play Games account.
 */
@RunWith(RobolectricTestRunner.class)
public class NXPGameCenterManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private NXToyResult result;

    private NXToyResult await() throws InterruptedException {
        NXToyResult got = Screens.await(() -> result);
        result = null;
        return got;
    }

    @Test
    public void connectThenAchievementsScoreStatsAndLogout() throws Exception {
        NPAccount account = NPAccount.getInstance(activity);
        account.connectGamePlatform(activity, r -> result = r);
        assertEquals(90200, await().errorCode);

        NXPProviderManager.getInstance().init(activity);
        PlayGamesAccount games = PlayGamesAccount.current();
        games.defineAchievement("hundred", "Hundred wins", 100);
        account.loadAchievementData(activity, true, r -> result = r);
        assertEquals(90611, await().errorCode);

        account.connectGamePlatform(activity, r -> result = r);
        shadowOf(Looper.getMainLooper()).idle();
        games.signIn(new Player("g-1", "Alice", 1700000000000L));
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ConnectionResult.ACTION_SIGN_IN, signIn.intent.getAction());
        NPActivityResultManager.getInstance().onActivityResult(signIn.requestCode, Activity.RESULT_OK, new Intent());
        assertEquals(0, await().errorCode);
        assertTrue(account.isEnableGamePlatform());

        account.incrementAchievementImmediate(activity, "hundred", 30, r -> result = r);
        assertEquals(0, await().errorCode);
        account.loadAchievementData(activity, true, r -> result = r);
        NXToyAchievementsResult achievements = (NXToyAchievementsResult) await();
        assertEquals("hundred", achievements.result.achievements.get(0).achievementID);
        assertEquals(30, achievements.result.achievements.get(0).currentSteps);

        account.submitScore(activity, "board", 500);
        account.loadCurrentPlayerLeaderboardScore(activity, "board", 2, 0, r -> result = r);
        assertEquals(500, ((NXToyLeaderboardScoreResult) await()).result.score.rawScore);
        games.setStats(new PlayerStats(12.5f, 0.1f, 2, 0.3f, 4, 40, 0.5f, 0.6f, 0.7f, 9.9f));
        account.getPlayerStats(true, r -> result = r);
        assertEquals(40, ((NXToyGooglePlayerStatsResult) await()).result.googlePlayerStats.numberOfSessions);

        account.logoutGamePlatform(r -> result = r);
        assertEquals(0, await().errorCode);
        assertFalse(account.isEnableGamePlatform());
    }
}
