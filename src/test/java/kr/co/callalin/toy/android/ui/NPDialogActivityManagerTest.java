/*
 * Shows a dialog through NPDialogActivityManager and checks that a separate NPDialogActivity hosts
 * it, rather than the calling activity. Robolectric only records the started intent. The test
 * therefore builds the host from that intent itself and idles the main looper so the dialog
 * attaches. It also checks that a result the host receives reaches the callback registered for its
 * request code, and that dismissing the dialog finishes the host.
 */
package kr.co.callalin.toy.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A dialog shown through the manager runs in its own NPDialogActivity, which closes with it.
 */
@RunWith(RobolectricTestRunner.class)
public class NPDialogActivityManagerTest {

    /**
     * A minimal dialog whose content is a single TextView, enough to confirm that its view was
     * built inside the host.
     */
    public static class TextDialog extends NPDialogBase {
        @Override
        public View createView() {
            TextView view = new TextView(getActivity());
            view.setText("hosted");
            return view;
        }
    }

    @Test
    public void dialogIsHostedByItsOwnActivityThatFinishesWhenItCloses() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        TextDialog dialog = new TextDialog();
        Bundle args = new Bundle();
        // The theme is passed under "android:theme" and taken from NPDialogBase's default for the
        // calling activity.
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(game));
        dialog.setArguments(args);

        NPDialogActivityManager.getInstance().showDialog(game, dialog, "text");
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(NPDialogActivity.class.getName(), started.getComponent().getClassName());
        // Building the activity from the recorded intent is what creates the host. Without this
        // step the dialog would have no activity.
        NPDialogActivity host = Robolectric.buildActivity(NPDialogActivity.class, started).setup().get();
        // Idling lets the pending work run, so the dialog is attached and showing before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(host, dialog.getActivity());
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("hosted", ((TextView) dialog.getView()).getText().toString());

        // A result the host receives reaches the callback registered for its request code.
        final int[] resultCode = {0};
        // A one-element array lets the lambda record the result code it receives.
        NPActivityResultManager.getInstance().registerActivityResultCallback(7, (rc, res, data) -> resultCode[0] = res);
        Intent picker = new Intent(Intent.ACTION_GET_CONTENT);
        host.startActivityForResult(picker, 7);
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, resultCode[0]);

        assertFalse(host.isFinishing());
        dialog.dismiss();
        // The host is not finishing before dismiss and is finishing after it, so closing the
        // dialog closes its activity too.
        assertTrue(host.isFinishing());
    }
}
