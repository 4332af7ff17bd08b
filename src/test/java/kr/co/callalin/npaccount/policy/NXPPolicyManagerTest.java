package kr.co.callalin.npaccount.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.callalin.npaccount.auth.result.NXToyEmailPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;
import kr.co.callalin.npaccount.push.NXPPushPolicies;

/**
 * Policies through the policy manager against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NXPPolicyManagerTest {
    private StubServer server;
    private NXToyResult result;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        NXToySessionManager.getInstance().getSession().setNpsn(52L);
        NXToySessionManager.getInstance().getSession().setType(NXToyLoginType.LoginTypeGuest.getValue());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private NXToyResult await() throws InterruptedException {
        for (int i = 0; i < 200 && result == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result);
        NXToyResult got = result;
        result = null;
        return got;
    }

    @Test
    public void emailPolicyIsPutReadAndDeleted() throws Exception {
        NXPPolicyManager manager = NXPPolicyManager.getInstance();
        manager.putEmailPolicy("player@example.com", r -> result = r);
        assertEquals(NXToyRequestTag.PutEmailPolicy.getValue(), await().requestTag);
        manager.getEmailPolicy(r -> result = r);
        assertEquals(1, ((NXToyEmailPolicyResult) await()).result.isSubscription);
        manager.deleteEmailPolicy("player@example.com", r -> result = r);
        await();
        manager.getEmailPolicy(r -> result = r);
        assertEquals(2, ((NXToyEmailPolicyResult) await()).result.isSubscription);
    }

    @Test
    public void pushPolicyIsOffUntilSetThenReadBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NXPPolicyManager manager = NXPPolicyManager.getInstance();
        manager.getPushPolicy(activity, r -> result = r);
        NXToyGetPushPolicyResult none = (NXToyGetPushPolicyResult) await();
        assertEquals(0, none.errorCode);
        assertFalse(none.result.policies.isEnableAdPolicy());

        NXPPushPolicies policies = new NXPPushPolicies();
        policies.setEnableAdPolicy(true);
        manager.setPushPolicy(activity, policies, r -> result = r);
        assertEquals(0, await().errorCode);
        manager.getPushPolicy(activity, r -> result = r);
        NXToyGetPushPolicyResult read = (NXToyGetPushPolicyResult) await();
        assertTrue(read.result.policies.isEnableAdPolicy());
        assertFalse(read.result.policies.isEnableNightPolicy());
    }

    @Test
    public void fundsSettlementAsksTheBirthDateUntilOneIsPut() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NXPPolicyManager manager = NXPPolicyManager.getInstance();
        manager.putFundsSettlementPolicy(activity, "19903", r -> result = r);
        assertEquals(1, ((NXToyFundsSettlementPolicyResult) await()).result.isSubscription);
        manager.showFundsSettlement(activity, "Gems", "$1", "gems.1", r -> result = r);
        for (int i = 0; i < 200 && activity.getFragmentManager().findFragmentByTag("NPFundsSettlementItemConfirmDialog") == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(activity.getFragmentManager().findFragmentByTag("NPFundsSettlementItemConfirmDialog"));
    }
}
