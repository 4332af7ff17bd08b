/*
 * Runs the whole settlement-fund flow, started from NXPPolicyManager.showFundsSettlement, against
 * the recording server that ServerTest provides. The steps are the birth-month dialog, the date
 * picker it opens, an alert, then the consent dialog. Each dialog is a DialogFragment found by its
 * tag. The test waits for each one, because it appears only after earlier steps finish. The
 * session is a guest with npsn 77, set before each test.
 */
package kr.co.callalin.toy.android.ui.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

import kr.co.callalin.android.sns.Screens;
import kr.co.callalin.android.sns.ServerTest;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;

/**
 * The settlement-fund flow for a minor, as the policy manager starts it: birth month from the
 * picker, then the consent step.
 */
public class NPSettlementFundDialogsTest extends ServerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() {
        NXToySessionManager.getInstance().getSession().setNpsn(77L);
        NXToySessionManager.getInstance().getSession().setType(NXToyLoginType.LoginTypeGuest.getValue());
    }

    /**
     * Waits with Screens.waitFor until the activity's fragment manager holds a fragment with this
     * tag; the assertion names the tag if it is still missing.
     */
    private DialogFragment shown(String tag) throws InterruptedException {
        Screens.waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog;
    }

    @Test
    public void minorPicksABirthMonthConfirmsItAndDisagreeingEndsThePurchase() throws Exception {
        // Item name, price and product id, with a callback that keeps the result for the check at
        // the end.
        NXPPolicyManager.getInstance().showFundsSettlement(activity, "Gems", "$1", "gems.1", r -> result = r);
        DialogFragment birth = shown(NPFundsSettlementDialog.TAG);
        // Back on the picker cancels it: no month, so no confirming yet.
        birth.getDialog().findViewById(R.id.settlement_fund_birthday).performClick();
        shown(NXPDatePickerDialog.TAG).getDialog().onBackPressed();
        // Runs tasks posted up to one second ahead, so the picker's cancel has reached the birth
        // dialog before the button is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(birth.getDialog().findViewById(R.id.settlement_fund_confirm_btn).isEnabled());

        birth.getDialog().findViewById(R.id.settlement_fund_birthday).performClick();
        DialogFragment picker = shown(NXPDatePickerDialog.TAG);
        // Ten years before the current year, so the chosen month makes the user a minor.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 10;
        ((NumberPicker) picker.getDialog().findViewById(R.id.date_picker_year)).setValue(year);
        ((NumberPicker) picker.getDialog().findViewById(R.id.date_picker_month)).setValue(3);
        picker.getDialog().findViewById(R.id.date_picker_confirm_btn).performClick();
        birth.getDialog().findViewById(R.id.settlement_fund_confirm_btn).performClick();
        // An alert comes between the birth dialog and the consent dialog; its positive button goes
        // on to consent.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_positive).performClick();

        DialogFragment consent = shown(NPSettlementFundConfirmDialog.TAG);
        String description = ((TextView) consent.getDialog().findViewById(R.id.settlement_fund_desc)).getText().toString();
        assertTrue(description, description.contains("Gems") && description.contains("$1"));
        consent.getDialog().findViewById(R.id.settlement_fund_no_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NXToyErrorCode.SETTLEMENT_FUND_DISAGREE.getCode(), result.errorCode);
        // The birth value is the year followed by the month with no zero padding, so month 3 ends
        // in "3", not "03".
        assertTrue(server.received.stream().anyMatch(r -> r.path.equals("/sdk/putFundsSettlementPolicy.nx") && r.body.contains("\"birth\":\"" + year + "3\"")));
    }
}
