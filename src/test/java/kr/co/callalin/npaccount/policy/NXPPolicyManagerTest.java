/*
 * Exercises NXPPolicyManager's push, email, SMS and funds-settlement policies and its settings
 * screens against the StubServer. Before each test, setUp puts npsn 52 and the guest login type
 * into the session. Each listener writes the result field, which await returns; both come from
 * ServerTest. awaitRequest instead waits until a path reaches the server, for writes the manager
 * sends apart from its listener answer. Most tests write a policy and then read it back through
 * the matching getter, so they rely on the server keeping what was put.
 */
package kr.co.callalin.npaccount.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kr.co.callalin.android.sns.Screens;
import kr.co.callalin.android.sns.ServerTest;
import kr.co.callalin.npaccount.auth.result.NXToyEmailPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetSmsEnabledResult;
import kr.co.callalin.npaccount.push.NXPPushPolicies;

/**
 * Policies through the policy manager against the stand-in server.
 */
public class NXPPolicyManagerTest extends ServerTest {
    @Before
    public void setUp() {
        NXToySessionManager.getInstance().getSession().setNpsn(52L);
        NXToySessionManager.getInstance().getSession().setType(NXToyLoginType.LoginTypeGuest.getValue());
    }

    private void awaitRequest(String path) throws InterruptedException {
        Screens.waitFor(() -> server.received.stream().anyMatch(r -> r.path.endsWith(path)));
        // Seeing the request arrive does not mean its reply was handled, so the helper also sleeps
        // 200 ms and idles before the caller reads state.
        Thread.sleep(200);
        Screens.idle();
    }

    private NXToyGetPushPolicyResult pushPolicy(Activity activity) throws InterruptedException {
        NXPPolicyManager.getInstance().getPushPolicy(activity, r -> result = r);
        return (NXToyGetPushPolicyResult) await();
    }

    @Test
    public void termsAgreedAtSignUpSetThePushAndEmailPoliciesAndReportThePhoneStep() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With an email in the session, agreeing to the terms leads to a putEmailPolicy request,
        // which the test waits for below.
        NXToySessionManager.getInstance().getSession().setEmailId("player@example.com");
        List<NXToyTerm> terms = new ArrayList<>();
        // Terms 1 to 3, each with isAgree 1, are passed as both term lists.
        for (int id = 1; id <= 3; id++) {
            NXToyTerm term = new NXToyTerm();
            term.termID = id;
            term.isAgree = 1;
            terms.add(term);
        }
        NXPPolicyManager.getInstance().setAllEnabledPolicy(activity, terms, terms, r -> result = r);
        // no phone number can be read, so none is collected
        assertEquals(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), await().errorCode);
        // The push and email writes go out apart from the listener's answer, so both requests are
        // awaited before either policy is read back.
        awaitRequest("/api/v2/policy/set");
        awaitRequest("/sdk/putEmailPolicy.nx");
        // After the agreed terms, the push read-back shows the night policy on and the email
        // read-back shows isSubscription 1.
        assertTrue(pushPolicy(activity).result.policies.isEnableNightPolicy());
        NXPPolicyManager.getInstance().getEmailPolicy(r -> result = r);
        assertEquals(1, ((NXToyEmailPolicyResult) await()).result.isSubscription);
    }

    @Test
    public void smsIsEnabledInKoreaOnceThePhoneNumberIsPut() throws Exception {
        // The Korea locale, the phone-state permission and a line-1 number let a phone number be
        // read; the default locale is set back to US at the end.
        Locale.setDefault(Locale.KOREA);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01012345678");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NXPPolicyManager manager = NXPPolicyManager.getInstance();
        manager.getSmsEnabled(activity, r -> result = r);
        // getSmsEnabled answers false before putPhoneNumberPolicy and true after it.
        assertFalse(((NXToyGetSmsEnabledResult) await()).result.isEnable);
        manager.putPhoneNumberPolicy("01012345678", r -> result = r);
        assertEquals(0, await().errorCode);
        manager.getSmsEnabled(activity, r -> result = r);
        assertTrue(((NXToyGetSmsEnabledResult) await()).result.isEnable);
        Locale.setDefault(Locale.US);
    }

    @Test
    public void pushSettingsScreenWritesASwitchedPolicyAndAnswersOnClose() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NXPPolicyManager.getInstance().showPolicySettings(activity, r -> result = r);
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) shadowOf(dialog).getView();
        // a finger on the ad row's switch, through the dialog's window
        View toggle = list.getChildAt(0).findViewById(R.id.simple_listview_right_switch_icon);
        // The switch is touched at its centre in window coordinates through the root view, so the
        // touch passes the dialog's own event dispatch instead of calling performClick.
        int[] at = new int[2];
        toggle.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            toggle.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + toggle.getWidth() / 2f, at[1] + toggle.getHeight() / 2f, 0));
        }
        // The switch's write reaches /api/v2/policy/set while the dialog is still open; the
        // listener answers only after dismiss, with the ShowPushMenu tag.
        awaitRequest("/api/v2/policy/set");
        dialog.dismiss();
        assertEquals(NXToyRequestTag.ShowPushMenu.getValue(), await().requestTag);
        // Reading the push policy back shows the ad policy on after the single touch.
        assertTrue(pushPolicy(activity).result.policies.isEnableAdPolicy());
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
        // The email policy's isSubscription reads 1 after a put and 2 after a delete.
        assertEquals(2, ((NXToyEmailPolicyResult) await()).result.isSubscription);
    }

    @Test
    public void pushPolicyIsOffUntilSetThenReadBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NXPPolicyManager manager = NXPPolicyManager.getInstance();
        manager.getPushPolicy(activity, r -> result = r);
        // A user with nothing set still gets error 0, with the ad policy off.
        NXToyGetPushPolicyResult none = (NXToyGetPushPolicyResult) await();
        assertEquals(0, none.errorCode);
        assertFalse(none.result.policies.isEnableAdPolicy());

        NXPPushPolicies policies = new NXPPushPolicies();
        // Only the ad policy is switched on, so night stays off in the read-back.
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
        // Once the funds-settlement policy has been put, this call opens a fragment tagged
        // NPFundsSettlementItemConfirmDialog, which the test polls for.
        manager.showFundsSettlement(activity, "Gems", "$1", "gems.1", r -> result = r);
        Screens.waitFor(() -> activity.getFragmentManager().findFragmentByTag("NPFundsSettlementItemConfirmDialog") != null);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("NPFundsSettlementItemConfirmDialog"));
    }
}
