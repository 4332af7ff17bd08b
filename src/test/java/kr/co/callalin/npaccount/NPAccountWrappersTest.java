/*
 * Calls NPAccount members the way a game does, with one StubServer started for the whole class. It
 * checks the results, the requests the server received and the activities that were started.
 * Callback results land in the shared result field; awaitResult polls for it through Screens.await
 * and then clears it. Before each test, signIn puts npsn 77 and the email login type into the
 * session, so requests go out for a signed-in user. The tests cover a canceled store payment, log
 * sending, the share picker, and connecting then disconnecting an SNS account.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Constants;
import com.callalin.stubs.PlayBilling;
import com.callalin.stubs.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import kr.co.callalin.android.sns.Screens;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.result.NXAuthConnectionStatusListResult;
import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.model.NXAuthConnectionStatus;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.stats.NXLog;
import kr.co.callalin.toy.android.ui.NPDialogActivity;
import kr.co.callalin.toy.android.ui.etc.NPShareDialog;

/**
 * NPAccount's members as the game calls them, against the stand-ins. The server is up before the
 * Application starts, so the analytics start reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class NPAccountWrappersTest {
    /**
     * Static so that a single server serves every test; it is started before the first test and
     * stopped after the last.
     */
    private static StubServer server;
    /**
     * Set by each test's callbacks and read, then reset, by awaitResult.
     */
    private NXToyResult result;

    /** A game Activity that hands its results to the SDK, as hosts must. */
    public static class Game extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Hands every activity result, with its request code, to the NPAccount for this
            // activity, so answers from screens the SDK started reach it.
            NPAccount.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signIn() {
        NXToySessionManager.getInstance().getSession().setNpsn(77L);
        NXToySessionManager.getInstance().getSession().setType(NXToyLoginType.LoginTypeEmail.getValue());
    }

    private NXToyResult awaitResult() throws InterruptedException {
        NXToyResult got = Screens.await(() -> result);
        // Clearing the field stops an old result from ending the next wait early.
        result = null;
        return got;
    }

    @Test
    public void paymentLeftUnpaidIsCanceledForTheSignedInNpsn() throws Exception {
        PlayBilling play = PlayBilling.install().addProduct("gem.10", "10 gems", 1_990_000L, "USD");
        Game game = Robolectric.buildActivity(Game.class).setup().get();
        // The callback sets a result whatever the error, so awaitResult here only waits for
        // initialization to finish.
        NexonStore.initialize("client-1", RuntimeEnvironment.getApplication(), error -> result = new NXToyResult());
        awaitResult();

        // The gem.10 id asked for here is the product PlayBilling.install put in place above.
        NPAccount.getInstance(game).billingPayment(new NXPPaymentInfo("gem.10"), game, r -> result = r);
        // The purchase screen has to have been launched through an IntentSender before the test
        // closes it as the user would.
        Screens.await(() -> shadowOf(game).getLastIntentSenderRequest());
        play.closePurchaseScreen(game);
        NXToyBillingResult payment = (NXToyBillingResult) awaitResult();
        assertEquals(NXToyRequestTag.BillingPayment.getValue(), payment.requestTag);
        assertEquals(Constants.ErrorCode.BillingVendorPurchaseUserCancel.getValue(), payment.errorCode);
        assertEquals(NXToyBillingTransaction.State.Canceled, payment.result.transaction.state);
        // Even though the payment was canceled, an issue request went to the server with
        // user_id=77, the npsn set by signIn.
        assertTrue(server.received.stream().anyMatch(r -> r.path.endsWith("/sdk/v1/issue") && r.body.contains("user_id=77")));
        // Releases the store that initialize set up in this test.
        NexonStore.dispose();
    }

    @Test
    public void sentLogReachesTheLogCollector() throws Exception {
        // sendLog returns true when it accepts the entry; restartLogSender is called so the entry
        // is sent out.
        assertTrue(NPAccount.getInstance(null).sendLog("Quest", "{\"id\":\"q-5\"}"));
        NXLog.getInstance().restartLogSender();
        // Mapping false to null makes Screens.await keep polling, as it does for awaitResult,
        // where null means no result yet.
        Screens.await(() -> server.received.stream().anyMatch(r -> r.path.endsWith("/client.all") && r.body.contains("q-5")) ? true : null);
    }

    @Test
    public void commonShareOpensThePickerInItsOwnActivity() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // commonShare does not show the picker in the game; it starts NPDialogActivity, and the
        // test builds that activity from the captured intent and idles it until NPShareDialog is
        // there.
        NPAccount.getInstance(game).commonShare(game, "Toy", "Come play", "https://game.example");
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(NPDialogActivity.class.getName(), started.getComponent().getClassName());
        NPDialogActivity host = Robolectric.buildActivity(NPDialogActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(host.getFragmentManager().findFragmentByTag(NPShareDialog.TAG));
    }

    /**
     * Fetches the SNS connection list and returns isConnect for the FaceBook login type; if no
     * such entry is present, the test fails.
     */
    private int facebookConnected(Activity game) throws InterruptedException {
        NPAccount.getInstance(game).getSnsConnectionStatus(game, r -> result = r);
        for (NXAuthConnectionStatus status : ((NXAuthConnectionStatusListResult) awaitResult()).result.list) {
            if (status.type == NXToyLoginType.LoginTypeFaceBook.getValue()) {
                return status.isConnect;
            }
        }
        throw new AssertionError("no facebook status");
    }

    @Test
    public void snsConnectThenDisconnectThroughNPAccount() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        NXPProviderManager.getInstance().init(game);
        int facebook = NXToyLoginType.LoginTypeFaceBook.getValue();
        NPAccount.getInstance(game).snsConnect(game, facebook, r -> result = r);
        ShadowActivity.IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
        // The login screen's answer is fed to NPActivityResultManager under the request code the
        // screen was started with, carrying a token, a user id and a profile JSON.
        NPActivityResultManager.getInstance().onActivityResult(login.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "fb-token-3").putExtra("user_id", "3").putExtra("me", "{\"id\":\"3\"}"));
        assertEquals(NXToyRequestTag.SNSConnectFacebook.getValue(), awaitResult().requestTag);
        // isConnect reads 1 after the connect and 0 after the disconnect, each read through a
        // fresh status request.
        assertEquals(1, facebookConnected(game));

        NPAccount.getInstance(game).snsDisconnect(game, facebook, r -> result = r);
        assertEquals(0, awaitResult().errorCode);
        assertEquals(0, facebookConnected(game));
    }
}
