package kr.co.callalin.android.sns;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Test side: the screens the SDK shows on an Activity, as a player sees them.
 */
public final class Screens {
    private Screens() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The showing dialog fragment of this tag, or null. */
    public static DialogFragment dialog(Activity activity, String tag) {
        idle();
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing() ? null : dialog;
    }

    public static View view(Activity activity, String tag) {
        return dialog(activity, tag).getDialog().getWindow().getDecorView();
    }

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
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** A player's tap, a moment after the last one (taps in quick succession are swallowed). */
    public static void tap(View root, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        root.findViewById(id).performClick();
        idle();
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id).findViewById(com.callalin.npaccount.R.id.common_edit_text)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
