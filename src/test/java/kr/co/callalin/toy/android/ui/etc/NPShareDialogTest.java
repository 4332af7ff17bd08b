/*
 * Opens NPShareDialog on a plain activity, taps one row of its list, then checks the Intent the
 * game activity started and the NXToyShareResult sent to the listener. Each call to choose builds
 * and shows a new dialog, so results gathers one entry per choice, in order.
 */
package kr.co.callalin.toy.android.ui.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.NXToyShareResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The share dialog's choices: each opens its app with the message and reports the choice; an app
 * that is not installed opens its store page instead.
 */
@RunWith(RobolectricTestRunner.class)
public class NPShareDialogTest {

    /**
     * Depth-first search for the first AdapterView in the tree. It gives null when there is none,
     * including when view is not a ViewGroup.
     */
    private static AdapterView<?> list(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdapterView<?> found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void choose(Activity game, int position, List<NXToyResult> results) {
        NPShareDialog dialog = NPShareDialog.newInstance(game, "Toy", "Come play", "https://game.example");
        dialog.setResultListener(results::add);
        dialog.showDialog(game, NPShareDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> choices = list(dialog.getView());
        // Clicks a freshly built row rather than the AdapterView item, so it only works if the
        // adapter puts a click listener on each row view.
        choices.getAdapter().getView(position, null, choices).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void choicesOpenTheirAppOrStoreAndReportTheChoice() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        List<NXToyResult> results = new ArrayList<>();

        // Sorted by type: Facebook, Twitter, Line, Band, SMS, e-mail.
        choose(game, 5, results);
        // Position 5 is e-mail, reported with shareAppNo 5. Its text is the title in brackets, the
        // message and the URL, one per line.
        Intent mail = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("[Toy]\nCome play\nhttps://game.example", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(5, ((NXToyShareResult) results.get(0)).result.shareAppNo);

        choose(game, 2, results);
        // Position 2 is Line, which Robolectric's package manager does not have installed, so the
        // store page opens instead.
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://details?id="));
        assertEquals(2, ((NXToyShareResult) results.get(1)).result.shareAppNo);
    }
}
