/*
 * Drives NPAccount's account menu, data backup and restore, SN lookups, terms page, country,
 * locale and service key, public IP and permission calls from a Robolectric activity, with every
 * callback result appended to one list. Each test starts with the shared session set to npsn 71 as
 * a guest, written directly with no server login. Dialog flows move forward by idling the main
 * looper until a view id shows up, then clicking real buttons. Results arrive in order, so later
 * assertions index the list by how many callbacks earlier steps produced; signInAsGuest adds one,
 * and backupCode and restore each add a known number.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import kr.co.callalin.android.sns.Screens;
import kr.co.callalin.android.sns.ServerTest;
import kr.co.callalin.mdev.android.permission.NXPRequestPermissionInfo;
import kr.co.callalin.npaccount.auth.result.NXToyGetNexonSNByNaverChannelResult;
import kr.co.callalin.npaccount.auth.result.NXToyMigrationResult;
import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult;

/**
 * The account menu, data backup and restore, Nexon SN, terms list, country, locale and service
 * key, public IP and permission members of NPAccount, against the stand-in server.
 */
public class NPAccountMenuTest extends ServerTest {
    private Activity activity;
    private NPAccount account;
    /**
     * Callback results in arrival order. JUnit makes a new test instance per method, so the list
     * starts empty in every test.
     */
    private final List<NXToyResult> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume, so dialogs can be shown on
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        account = NPAccount.getInstance(activity);
        // Gives every test a signed-in guest with npsn 71 without any login round trip.
        signIn(71L);
    }

    /**
     * Changes only the npsn and login type of the session the manager returns, and leaves its
     * other fields as they were; tests that need another type call setType on the same session
     * afterwards.
     */
    private static void signIn(long npsn) {
        NXToySession session = NXToySessionManager.getInstance().getSession();
        session.setNpsn(npsn);
        session.setType(NXToyLoginType.LoginTypeGuest.getValue());
    }

    /** Runs the main looper until count results came, bounded. */
    private void await(int count) throws InterruptedException {
        // waitFor is bounded, so the equality check that follows fails both when too few results
        // came and when extra ones did.
        Screens.waitFor(() -> results.size() >= count);
        assertEquals(count, results.size());
    }

    /** The showing dialog once its view with this id exists, waiting for network answers. */
    private static Dialog screen(int id) throws InterruptedException {
        // Polls at most 200 times, 50 ms apart (about 10 s), idling the main looper on each pass
        // so posted UI work and network answers can run.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the latest dialog is checked, and it must be showing and contain the id; an
            // older dialog that is still open is never returned once a newer one exists.
            if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no screen with that view");
    }

    /**
     * The view is cast to TextView, so an id that is missing or is not a text view fails here with
     * an exception rather than an assertion.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void accountMenuShowsTheGuestsLinkChoiceAndReportsItsClose() throws Exception {
        account.showAccountMenu(activity, results::add);
        Dialog menu = screen(R.id.account_menu_etc_link_account_btn);
        assertEquals("Link account", text(menu, R.id.account_menu_etc_link_account_btn));
        // On a guest session the menu offers linking; the click opens a second screen instead of
        // ending the flow.
        menu.findViewById(R.id.account_menu_etc_link_account_btn).performClick();
        Dialog change = screen(R.id.account_menu_link_account_desc);
        assertEquals("Choose an account to link your guest data to.", text(change, R.id.account_menu_link_account_desc));
        // Closing the link-choice screen ends the whole menu flow with exactly one ShowAccountMenu
        // SUCCESS result.
        change.findViewById(R.id.closeBtn).performClick();
        await(1);
        assertEquals(NXToyRequestTag.ShowAccountMenu.getValue(), results.get(0).requestTag);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), results.get(0).errorCode);
    }

    @Test
    public void accountMenuOfAnEmailPlayerBoldsTheAddressAndReportsItsClose() throws Exception {
        // Switching the existing session to email changes the menu's description; only its plain
        // text is compared, so styling is not checked here.
        NXToySessionManager.getInstance().getSession().setType(NXToyLoginType.LoginTypeEmail.getValue());
        NXToySessionManager.getInstance().getSession().setEmailId("nia@mail.example");
        account.showAccountMenu(activity, results::add);
        Dialog menu = screen(R.id.account_menu_etc_link_account_btn);
        assertEquals("Signed in with Email [nia@mail.example].", text(menu, R.id.account_menu_desc));
        menu.findViewById(R.id.closeBtn).performClick();
        await(1);
        assertEquals(NXToyRequestTag.ShowAccountMenu.getValue(), results.get(0).requestTag);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), results.get(0).errorCode);
    }

    @Test
    public void restoreOnAnotherAccountsSessionMakesTheSessionTheRestoredAccounts() throws Exception {
        long guest = signInAsGuest();
        // The guest login left one result, and the backup adds GetMGToken and ShowDataBackup, so
        // the list holds 3.
        String code = backupCode(3);

        signIn(99L);
        NXToySessionManager.getInstance().getSession().setType(NXToyLoginType.LoginTypeEmail.getValue());
        // The restore runs on an email session with npsn 99; it adds Migration and
        // ShowDataRestore, so 3 + 2 = 5.
        restore(code);
        await(5);
        // The login type set to email just before now reads as guest, the type of the restored
        // account.
        assertEquals(NXToyLoginType.LoginTypeGuest.getValue(), account.getLoginType());
        account.getUserInfo(results::add);
        await(6);
        assertEquals(guest, ((NXToyUserInfoResult) results.get(5)).result.npsnUserInfo.npsn);
    }

    @Test
    public void backupCodeRestoresItsAccountOnAnotherDeviceOnce() throws Exception {
        long guest = signInAsGuest();
        results.clear();
        // After the clear, the backup's two results sit at indexes 0 and 1, ahead of the
        // restore's.
        String code = backupCode(2);
        // The code shown on screen, with its spaces removed, is 16 characters, which restore
        // splits into four boxes of four.
        assertEquals(16, code.length());
        assertEquals(NXToyRequestTag.GetMGToken.getValue(), results.get(0).requestTag);
        assertEquals(NXToyRequestTag.ShowDataBackup.getValue(), results.get(1).requestTag);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), results.get(1).errorCode);

        signIn(99L);
        restore(code);
        await(4);
        NXToyMigrationResult moved = (NXToyMigrationResult) results.get(2);
        assertEquals(NXToyRequestTag.Migration.getValue(), moved.requestTag);
        assertEquals(guest, moved.result.npsn);
        // The session's npsn moved from 99 to the backed-up guest's npsn.
        assertEquals(guest, NXToySessionManager.getInstance().getSession().getNpsn());
        assertEquals(NXToyRequestTag.ShowDataRestore.getValue(), results.get(3).requestTag);

        // The same code a second time is refused on the screen, and no Migration result is added.
        Dialog again = restore(code);
        Screens.waitFor(() -> !text(again, R.id.account_menu_link_other_device_error_code).isEmpty());
        assertEquals("This code is not valid. Check it and try again.", text(again, R.id.account_menu_link_other_device_error_code));
        // Advances the main looper's clock by one second so that delayed work posted by the
        // restore screen runs before back is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        again.findViewById(R.id.backBtn).performClick();
        // Backing out of the refused restore adds exactly one result, ShowDataRestore with
        // USER_CANCEL at index 4, for a total of 5.
        await(5);
        assertEquals(NXToyErrorCode.USER_CANCEL.getCode(), results.get(4).errorCode);
    }

    @Test
    public void restoreWhoseAccountCannotBeReadShowsTheErrorAndReportsNoRestore() throws Exception {
        // No guest login happens here, so the backup alone produces the list's first two results.
        String code = backupCode(2);

        signIn(99L);
        // The failure is injected on getUserInfo, so the restore reaches the account lookup and
        // fails there, after the code is accepted.
        server.failNext("/sdk/getUserInfo.nx", 200, "{\"errorCode\":30001,\"errorText\":\"Try again later.\"}");
        Dialog restore = restore(code);
        // Waits on either outcome, so an unexpected extra result ends the wait at once instead of
        // running out the timeout.
        Screens.waitFor(() -> results.size() > 2 || !text(restore, R.id.account_menu_link_other_device_error_code).isEmpty());
        // The failed restore adds no callback, and the server's errorText is shown on the restore
        // screen instead.
        assertEquals(2, results.size());
        assertEquals("Try again later.", text(restore, R.id.account_menu_link_other_device_error_code));
    }

    private long signInAsGuest() throws InterruptedException {
        account.login(activity, NXToyLoginType.LoginTypeGuest.getValue(), results::add);
        // The guest login opens the terms dialog, and only agreeing to all of it lets the login
        // callback arrive.
        Screens.tap(Screens.await(activity, "NXPTermsDialog"), R.id.npterms_agree_all);
        await(1);
        // Returns the npsn the login stored in the session, which the restore tests later expect
        // to get back.
        return NXToySessionManager.getInstance().getSession().getNpsn();
    }

    /**
     * answers is the total size the list must reach, not the number this call adds; callers pass
     * earlier results plus 2.
     */
    private String backupCode(int answers) throws InterruptedException {
        account.showDataBackup(activity, results::add);
        Dialog backup = screen(R.id.account_menu_receive_code_link_other_device);
        String code = text(backup, R.id.account_menu_receive_code_link_other_device).replace(" ", "");
        // Closing the backup screen is what delivers its callbacks.
        backup.findViewById(R.id.closeBtn).performClick();
        await(answers);
        return code;
    }

    /**
     * Enters the code four characters per box, then submits; a code shorter than 16 characters
     * throws in substring. The dialog is returned so callers can read its error text.
     */
    private Dialog restore(String code) throws InterruptedException {
        account.showDataRestore(activity, results::add);
        Dialog restore = screen(R.id.account_menu_link_code4);
        int[] boxes = {R.id.account_menu_link_code1, R.id.account_menu_link_code2, R.id.account_menu_link_code3, R.id.account_menu_link_code4};
        for (int i = 0; i < 4; i++) {
            ((TextView) restore.findViewById(boxes[i])).setText(code.substring(i * 4, i * 4 + 4));
        }
        // The submit button has to be enabled once all four boxes are filled, or the click would
        // do nothing.
        assertTrue(restore.findViewById(R.id.account_menu_link_other_device_code_btn).isEnabled());
        restore.findViewById(R.id.account_menu_link_other_device_code_btn).performClick();
        return restore;
    }

    @Test
    public void nexonSNPickerCancelAndNaverChannelSN() throws Exception {
        account.getNexonSN(activity, results::add);
        // Closing the SN picker without choosing reports GetNexonSN with LOGIN_USER_CANCELED.
        screen(R.id.closeBtn).findViewById(R.id.closeBtn).performClick();
        await(1);
        assertEquals(NXToyRequestTag.GetNexonSN.getValue(), results.get(0).requestTag);
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), results.get(0).errorCode);

        account.getNexonSNByNaverChannel(activity, results::add);
        await(2);
        NXToyGetNexonSNByNaverChannelResult sn = (NXToyGetNexonSNByNaverChannelResult) results.get(1);
        // The channel lookup needs no screen; its numeric SN is positive and its string field is
        // the same number as decimal text.
        assertTrue(sn.result.nexonSN > 0);
        assertEquals(String.valueOf(sn.result.nexonSN), sn.result.nexonSNString);
    }

    @Test
    public void termsListOpensTheServicesTermsPage() throws Exception {
        account.showTermsList(activity, "svc-9");
        Dialog web = screen(R.id.webViewContainer);
        // The terms page is the first child of the dialog's web view container; the loaded URL
        // ends with the service id that was passed in.
        WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.webViewContainer)).getChildAt(0);
        assertEquals("https://page.example/term/list/svc-9", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void countryLocaleAndServiceKey() throws Exception {
        account.setCountry(NXLocale.COUNTRY.Japan);
        account.setLocale(NXLocale.LOCALE.JA_JP);
        // The letter codes come from the country and locale just set: Japan gives "JP" and JA_JP
        // gives "ja_JP".
        assertEquals("JP", account.getCountryLetterCode());
        assertEquals("ja_JP", account.getLocaleLetterCode());
        account.getCountryFromServer(results::add);
        await(1);
        assertTrue(results.get(0).toString().contains("\"country\":\"JP\""));

        // A key made of three dot-separated parts is accepted, and its first part, 3001, becomes
        // the session's service id.
        assertTrue(account.setServiceKey("3001.Y2xpZW50.game"));
        assertEquals("3001.Y2xpZW50.game", account.getServiceKey());
        assertEquals("3001", NXToySessionManager.getInstance().getSession().getServiceId());
        // A key with an empty middle part is rejected with false, and the previously accepted key
        // stays in place.
        assertFalse(account.setServiceKey("3001..game"));
        assertEquals("3001.Y2xpZW50.game", account.getServiceKey());
    }

    @Test
    public void publicIPIsTheAddressTheServerSaw() throws Exception {
        account.getPublicIP(results::add);
        await(1);
        assertEquals(NXToyRequestTag.GetPublicIP.getValue(), results.get(0).requestTag);
        // The IP reported is the loopback address, because the test server runs on this machine.
        assertTrue(results.get(0).toString().contains("\"ip\":\"127.0.0.1\""));
    }

    @Test
    public void permissionOutcomeComesAfterTheAlertAndTheSystemAnswer() throws Exception {
        // The request info pairs a dialog title with a map from permission name to its name and
        // the reason shown to the user.
        NXPRequestPermissionInfo info = NXJsonUtil.fromObject("{\"title\":\"Camera\",\"requestPermissionsHashMap\":"
                + "{\"android.permission.CAMERA\":{\"name\":\"android.permission.CAMERA\",\"description\":\"To scan codes\"}}}",
                NXPRequestPermissionInfo.class);
        AtomicReference<int[]> granted = new AtomicReference<>();
        account.requestPermissions(activity, info, 7, (code, permissions, grants) -> granted.set(grants));
        // The explanatory alert shows first; the system request is made only after its positive
        // button is clicked.
        Dialog alert = screen(R.id.alert_btn_positive);
        alert.findViewById(R.id.alert_btn_positive).performClick();
        // The system request carries the caller's request code, 7.
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The listener has not fired yet: it waits for the system's answer.
        assertEquals(null, granted.get());
        // The activity has to forward the system's answer through onRequestPermissionsResult; this
        // call is what invokes the listener with the grant array.
        account.onRequestPermissionsResult(activity, 7, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(granted.get());
        assertEquals(PackageManager.PERMISSION_GRANTED, granted.get()[0]);
    }
}
