/*
 * Drives NPAccount's game platform calls against a PlayGamesAccount. Each call stores its answer
 * in result, and the local await() reads that answer and then clears it. connect() walks through
 * sign-in: it asks to connect, idles the looper so the sign-in screen starts, chooses a player on
 * the account, and feeds RESULT_OK back through NPActivityResultManager under the screen's request
 * code. Achievements, scores and session counts are kept per player, so logging out and connecting
 * as someone else shows that player's own data.
 */
package kr.co.callalin.npaccount.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayGamesAccount;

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
import kr.co.callalin.npaccount.auth.result.model.NXToyLeaderboardScore;

/**
 * The game platform as the game reaches it through NPAccount, on the stand-in Play Games account.
 */
@RunWith(RobolectricTestRunner.class)
public class NXPGameCenterManagerTest {
    /**
     * A fresh activity is built with each test instance.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final PlayGamesAccount games = PlayGamesAccount.current();
    /**
     * Written by every callback and read only through await().
     */
    private NXToyResult result;

    private NXToyResult await() throws InterruptedException {
        NXToyResult got = Screens.await(() -> result);
        // Clearing the field after reading it makes the next await wait for a new answer instead
        // of returning this one again.
        result = null;
        return got;
    }

    /** The player picks this account on the Play Games sign-in screen that connecting started. */
    private void connect(NPAccount account, Player player) throws InterruptedException {
        account.connectGamePlatform(activity, r -> result = r);
        // Idling runs the posted work that starts the sign-in activity, so
        // getNextStartedActivityForResult can find it.
        shadowOf(Looper.getMainLooper()).idle();
        // The player is chosen before the result is delivered, so the connection completes as that
        // player.
        games.signIn(player);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ConnectionResult.ACTION_SIGN_IN, signIn.intent.getAction());
        // The request code the sign-in screen was started with sends this result to the callback
        // that connectGamePlatform registered.
        NPActivityResultManager.getInstance().onActivityResult(signIn.requestCode, Activity.RESULT_OK, new Intent());
        assertEquals(0, await().errorCode);
    }

    private NXToyLeaderboardScore score(NPAccount account) throws InterruptedException {
        account.loadCurrentPlayerLeaderboardScore(activity, "board", 2, 0, r -> result = r);
        // The returned score is null when the player has nothing on "board", as Bob shows before
        // he submits.
        return ((NXToyLeaderboardScoreResult) await()).result.score;
    }

    private NXToyGooglePlayerStatsResult stats(NPAccount account) throws InterruptedException {
        account.getPlayerStats(true, r -> result = r);
        return (NXToyGooglePlayerStatsResult) await();
    }

    @Test
    public void connectThenAchievementsScoreStatsAndLogoutThenAnotherPlayerHasTheirOwnAndIsRanked() throws Exception {
        NPAccount account = NPAccount.getInstance(activity);
        account.connectGamePlatform(activity, r -> result = r);
        // Before the provider manager is initialized, connecting answers with error code 90200
        // instead of starting sign-in.
        assertEquals(90200, await().errorCode);

        NXPProviderManager.getInstance().init(activity);
        games.defineAchievement("hundred", "Hundred wins", 100);
        account.loadAchievementData(activity, true, r -> result = r);
        // After init but before any sign-in, loading achievements answers with error code 90611.
        assertEquals(90611, await().errorCode);

        connect(account, new Player("g-1", "Alice", 1700000000000L));
        assertTrue(account.isEnableGamePlatform());

        // Adding 30 steps to "hundred" makes the next load report currentSteps 30.
        account.incrementAchievementImmediate(activity, "hundred", 30, r -> result = r);
        assertEquals(0, await().errorCode);
        account.loadAchievementData(activity, true, r -> result = r);
        NXToyAchievementsResult achievements = (NXToyAchievementsResult) await();
        assertEquals("hundred", achievements.result.achievements.get(0).achievementID);
        assertEquals(30, achievements.result.achievements.get(0).currentSteps);

        account.submitScore(activity, "board", 500);
        assertEquals(500, score(account).rawScore);
        NXToyGooglePlayerStatsResult played = stats(account);
        assertEquals(NXToyRequestTag.GetPlayerStats.getValue(), played.requestTag);
        assertEquals(0, played.errorCode);
        // The whole map is compared as one string, so the order of its keys and every value must
        // match. After the first connect it shows one session and 0 days since the last play.
        assertEquals("{averageSessionLength=-1.0, churnProbability=-1.0, daysSinceLastPlayed=0.0, highSpenderProbability=-1.0, "
                + "numberOfPurchases=-1.0, numberOfSessions=1.0, sessionPercentile=-1.0, spendPercentile=-1.0, spendProbability=-1.0, "
                + "totalSpendNext28Days=-1.0}", played.result.googlePlayerStats.toMap().toString());

        account.logoutGamePlatform(r -> result = r);
        assertEquals(0, await().errorCode);
        assertFalse(account.isEnableGamePlatform());

        // Bob starts with nothing: 0 steps on the same achievement and no score.
        connect(account, new Player("g-2", "Bob", 0L));
        account.loadAchievementData(activity, true, r -> result = r);
        assertEquals(0, ((NXToyAchievementsResult) await()).result.achievements.get(0).currentSteps);
        assertNull(score(account));
        account.submitScore(activity, "board", 300);
        // Bob's 300 is below Alice's 500, so he ranks second, shown as "2nd". His 900 then moves
        // him to rank 1.
        assertEquals("2nd", score(account).displayRank);
        account.submitScore(activity, "board", 900);
        assertEquals(1, score(account).rank);
        account.logoutGamePlatform(r -> result = r);
        await();
        // Alice's data survives the logout: her 30 steps are still there, she is now second behind
        // Bob's 900, and this reconnect counts as her second session.
        connect(account, new Player("g-1", "Alice", 0L));
        account.loadAchievementData(activity, true, r -> result = r);
        assertEquals(30, ((NXToyAchievementsResult) await()).result.achievements.get(0).currentSteps);
        assertEquals(2, score(account).rank);
        assertEquals(2, stats(account).result.googlePlayerStats.numberOfSessions);
    }
}
