/*
 * Helpers for tests that drive the SDK's screens on a Robolectric activity. They find showing
 * dialog fragments and the WebViews inside them, tap and type by view id, confirm alerts, and wait
 * for later results. Every wait runs the main looper between checks, so work posted to it can
 * complete while the test thread sleeps.
 */
package kr.co.callalin.android.sns;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.shadows.ShadowDialog;

/**
 * Test side: the screens the SDK shows on an Activity, as a player sees them, and the waits for
 * what comes later.
 */
public final class Screens {
    private Screens() {
    }

    /**
     * Runs every task already due on the main looper without moving its clock.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done, bounded. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 2000 rounds of 10 ms each, about 20 seconds of sleep, and then it returns
        // whether or not the condition holds; callers check afterwards.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** The value, once there. */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        // Assertion fails if the value is still null after the bounded wait.
        waitFor(() -> value.get() != null);
        assertNotNull(value.get());
        return value.get();
    }

    /** The showing dialog fragment of this tag, or null. */
    public static DialogFragment dialog(Activity activity, String tag) {
        // Pending fragment transactions are run first, so a dialog shown just before is found by
        // its tag.
        idle();
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // Null when the fragment is missing, has no dialog, or its dialog is not showing, so
        // callers can poll on it.
        return dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing() ? null : dialog;
    }

    public static View view(Activity activity, String tag) {
        // Expects the dialog of this tag to be showing.
        return dialog(activity, tag).getDialog().getWindow().getDecorView();
    }

    /**
     * Searches depth first and returns the first WebView found, or null if the tree has none.
     */
    public static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Hands a page's redirect to the showing WebView's client, as the page would. */
    public static boolean redirect(View view, String url) {
        WebView web = webView(view);
        // Returns the client's answer, true when it handles the URL itself instead of loading it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** A player's tap, a moment after the last one (taps in quick succession are swallowed). */
    public static void tap(View root, int id) {
        // Moving the main looper's clock one second forward before each tap keeps it clear of that
        // gap.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        root.findViewById(id).performClick();
        idle();
    }

    /** Types into an input field (a plain or a right-button one). */
    public static void type(View root, int id, String text) {
        View field = root.findViewById(id);
        // Input fields hold their EditText under one of two ids; the first is tried, then the
        // second.
        View edit = field.findViewById(com.callalin.npaccount.R.id.common_edit_text);
        ((TextView) (edit != null ? edit : field.findViewById(com.callalin.npaccount.R.id.nxp_common_edit_text))).setText(text);
    }

    /** Taps the positive button of the alert showing last. */
    public static void confirmAlert() throws InterruptedException {
        // The clock is moved forward first for the same reason as in tap, then the wait lasts
        // until the latest dialog shows with a positive button.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(com.callalin.npaccount.R.id.alert_btn_positive) != null);
        ShadowDialog.getLatestDialog().findViewById(com.callalin.npaccount.R.id.alert_btn_positive).performClick();
        idle();
    }

    /** Waits, bounded, until the dialog of this tag shows. */
    public static View await(Activity activity, String tag) throws InterruptedException {
        // Returns the dialog's decor view once it shows.
        waitFor(() -> dialog(activity, tag) != null);
        return view(activity, tag);
    }

    /** The dialog shown last, once it shows. */
    public static Dialog shownDialog() throws InterruptedException {
        // Returns the latest dialog after the bounded wait even if it never showed, so it may be
        // null or hidden.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
