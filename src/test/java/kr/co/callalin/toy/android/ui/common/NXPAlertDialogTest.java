/*
 * Shows NXPAlertDialog, NXPScrollableAlertDialog and NPLoadingDialog on a plain Activity, then
 * checks their text, which buttons they show and how they close. Button listeners record their
 * names in events, so one list shows both which button fired and in what order.
 */
package kr.co.callalin.toy.android.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;

/**
 * Alerts and the loading spinner, opened on an Activity.
 */
@RunWith(RobolectricTestRunner.class)
public class NXPAlertDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    /**
     * Gives each button a listener that only records its name, so events show which one fired.
     */
    private View.OnClickListener record(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                events.add(name);
            }
        };
    }

    @Test
    public void alertShowsTitleMessageButtonsAndReportsTheTappedOne() {
        NXPAlertDialog dialog = new NXPAlertDialog.Builder(activity).setTitle("Title").setMessage("Message")
                .setPositiveButton("Go", record("positive")).setNegativeButton("Stop", record("negative")).show();

        assertEquals("Title", ((TextView) dialog.findViewById(R.id.alert_dialog_title)).getText().toString());
        assertEquals("Message", ((TextView) dialog.findViewById(R.id.alert_text_contents)).getText().toString());
        Button negative = (Button) dialog.findViewById(R.id.alert_btn_negative);
        assertEquals("Stop", negative.getText().toString());
        assertEquals(View.VISIBLE, negative.getVisibility());

        dialog.findViewById(R.id.alert_btn_positive).performClick();
        assertEquals("[positive]", events.toString());
        // Tapping the positive button both runs its listener and dismisses the alert.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void scrollableAlertDefaultsToConfirmAndReportsBackAsCancel() {
        NXPScrollableAlertDialog dialog = new NXPScrollableAlertDialog.Builder(activity).setHeader("Header").setMessage("Message")
                .setFooter("Footer").setOnCancelListener(dialogInterface -> events.add("cancel")).show();

        // With no buttons set, the positive button reads OK under Robolectric's default locale,
        // and the title and negative button are hidden; setHeader does not fill the title view.
        assertEquals("OK", ((Button) dialog.findViewById(R.id.alert_btn_positive)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.alert_dialog_title).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.alert_btn_negative).getVisibility());
        assertEquals("Footer", ((TextView) dialog.findViewById(R.id.alert_text_footer)).getText().toString());

        dialog.onBackPressed();
        // Dialog.cancel sends its cancel message through the main looper, so the listener runs
        // only after idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[cancel]", events.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingSpinnerShowsAndDismisses() {
        NPLoadingDialog loading = new NPLoadingDialog(activity);
        loading.show();
        assertTrue(loading.isShowing());
        // Back does not close the spinner; only dismiss does.
        loading.onBackPressed();
        assertTrue(loading.isShowing());
        loading.dismiss();
        assertFalse(loading.isShowing());
    }

    @Test
    public void loadingSpinnerShownFromAnotherThreadAndDismissedBeforeItRunsStaysClosed() throws Exception {
        NPLoadingDialog loading = new NPLoadingDialog(activity);
        // show runs off the main thread and returns before anything is drawn. The dismiss on the
        // main thread comes before the looper runs whatever show left for it, and the dialog must
        // still end closed and detached.
        Thread request = new Thread(loading::show);
        request.start();
        request.join();
        loading.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        assertFalse(loading.getWindow().getDecorView().isAttachedToWindow());
    }
}
