/*
 * Drives the Play Games provider on the current PlayGamesAccount. The test defines achievements,
 * signs a player in, then calls achievements, leaderboards, stats and screen capture against that
 * account. Every screen the SDK starts is answered only after its request code and action are
 * checked. All calls share one signed-in session, so their order matters: everything after the
 * login assumes a connected player. The final logout must clear both the provider and the account.
 */
package kr.co.callalin.android.sns.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayGamesAccount;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import kr.co.callalin.android.sns.AuthAnswer;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;

/**
 * Play Games through the provider the manager hands out, on the stand-in Play Games account.
 */
@RunWith(RobolectricTestRunner.class)
public class NPGoogleGameTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** The player answers the screen the SDK started, and the host hands the result on. */
    private void answer(int expectedRequest, String expectedAction, int resultCode) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(expectedRequest, started.requestCode);
        assertEquals(expectedAction, started.intent.getAction());
        NPActivityResultManager.getInstance().onActivityResult(started.requestCode, resultCode, new Intent());
    }

    @Test
    public void loginSignsInOnTheScreenThenAchievementsLeaderboardsStatsAndCapture() throws Exception {
        NXPProviderManager.getInstance().init(activity);
        NPGoogleGame game = NXPProviderManager.getInstance().getGoogleGameProvider();
        // The Play Games provider is also the one handed out for the game-center login type.
        assertEquals(game, NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeGameCenter.getValue()));
        PlayGamesAccount account = PlayGamesAccount.current();
        account.defineAchievement("first", "First win", 0);
        // A total of 0 makes a plain achievement and a total of 100 an incremental one, which is
        // why the loaded list shows types 0 and 1.
        account.defineAchievement("hundred", "Hundred wins", 100);

        AuthAnswer cancelled = new AuthAnswer();
        game.login(activity, cancelled);
        // Login posts its sign-in screen to the main looper, so the looper is idled before the
        // screen is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        answer(NPGoogleGame.RC_SIGN_IN, ConnectionResult.ACTION_SIGN_IN, Activity.RESULT_CANCELED);
        // A cancelled sign-in reports 90201. code is read without await, so the answer must
        // already be set by the time onActivityResult returns.
        assertEquals(90201, cancelled.code);

        AuthAnswer login = new AuthAnswer();
        game.login(activity, login);
        shadowOf(Looper.getMainLooper()).idle();
        // The player is signed in on the account before the screen returns OK, so the provider
        // finds a player when it handles the result.
        account.signIn(new Player("g-1", "Alice", 1700000000000L));
        answer(NPGoogleGame.RC_SIGN_IN, ConnectionResult.ACTION_SIGN_IN, Activity.RESULT_OK);
        assertEquals(0, login.await().code);

        AuthAnswer user = new AuthAnswer();
        game.getUserInfo(activity, user);
        assertEquals("g-1", user.data.getString("KEY_ID"));
        assertEquals("Alice", user.data.getString("KEY_PERSON_NAME"));

        game.unlockAchievement(activity, "first");
        AuthAnswer steps = new AuthAnswer();
        game.incrementAchievementImmediate(activity, "hundred", 30, steps);
        assertEquals(GamesStatusCodes.STATUS_OK, steps.await().code);
        // Setting 20 steps after 30 were already added leaves the count at 30, as the loaded list
        // shows.
        game.setStepsAchievement(activity, "hundred", 20);
        AuthAnswer unknown = new AuthAnswer();
        game.unlockAchievementImmediate(activity, "nope", unknown);
        assertEquals(GamesStatusCodes.STATUS_ACHIEVEMENT_UNKNOWN, unknown.await().code);
        AuthAnswer loaded = new AuthAnswer();
        game.loadAchievementData(activity, true, loaded);
        // Entries come in definition order, and the unknown id nope adds nothing to the list.
        assertEquals("{\"achievements\":[{\"achievementID\":\"first\",\"name\":\"First win\",\"type\":0,\"state\":0,\"currentSteps\":0,\"totalSteps\":0},"
                + "{\"achievementID\":\"hundred\",\"name\":\"Hundred wins\",\"type\":1,\"state\":1,\"currentSteps\":30,\"totalSteps\":100}]}",
                loaded.await().data.getString("KEY_ACH_LIST"));
        AuthAnswer shown = new AuthAnswer();
        game.showAchievement(activity, shown);
        answer(NPGoogleGame.REQUEST_ACHIEVEMENTS, "com.google.android.gms.games.VIEW_ACHIEVEMENTS", Activity.RESULT_OK);
        assertEquals(0, shown.await().code);

        game.submitScore(activity, "board", 500);
        // The lower second score does not replace the best one, so the loaded score is 500.
        game.submitScore(activity, "board", 200);
        AuthAnswer score = new AuthAnswer();
        game.loadCurrentPlayerLeaderboardScore(activity, "board", 2, 0, score);
        JSONObject best = new JSONObject(score.await().data.getString("KEY_PLAYER_SCORE")).getJSONObject("score");
        assertEquals(500, best.getLong("rawScore"));
        assertEquals("Alice", best.getString("scoreHolderDisplayName"));
        AuthAnswer boards = new AuthAnswer();
        game.showAllLeaderBoard(activity, boards);
        answer(NPGoogleGame.REQUEST_LEADERBOARD, "com.google.android.gms.games.VIEW_LEADERBOARDS", Activity.RESULT_OK);
        assertEquals(0, boards.await().code);

        AuthAnswer stats = new AuthAnswer();
        game.getPlayerStats(true, stats);
        // This one sign-in counts as a single session.
        assertEquals(1, new JSONObject(stats.await().data.getString("KEY_PLAYER_STATS")).getInt("numberOfSessions"));

        AuthAnswer capture = new AuthAnswer();
        game.screenCapture(activity, capture);
        // Capture also posts to the main looper before its screen starts.
        shadowOf(Looper.getMainLooper()).idle();
        answer(NPGoogleGame.REQUEST_SCREEN_CAPTURE, "com.google.android.gms.games.SHOW_CAPTURE_OVERLAY", Activity.RESULT_OK);
        assertEquals(0, capture.await().code);

        AuthAnswer logout = new AuthAnswer();
        game.logout(activity, logout);
        assertEquals(0, logout.await().code);
        // Logout must end both the provider's connection and the account's current player.
        assertTrue(!game.isConnected() && account.getPlayer() == null);
    }
}
