/*
 * Drives DialogDragListener with synthetic touch events on a view inside a showing dialog, then
 * checks the dialog window's position and whether the click listener fired. A move counts as a
 * drag only after the press has been held long enough. Going by these tests, that point falls
 * after 100 ms and by 300 ms. Dragged positions are kept inside the screen, minus the margin.
 */
package com.naver.plug.cafe.ui.drag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.naver.glink.android.sdk.PlugSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogDragListenerTest {

    private Dialog dialog;
    private View target;
    private boolean clicked;

    /**
     * Returns the touch listener that attach installed on the view, so the tests can feed it
     * events directly.
     */
    private View.OnTouchListener attach(int margin) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        dialog = new Dialog(activity);
        target = new View(activity);
        dialog.setContentView(target);
        dialog.show();
        DialogDragListener.builderFor(dialog).setMargin(margin).setClickListener(v -> clicked = true).attach(target);
        return shadowOf(target).getOnTouchListener();
    }

    private void touch(View.OnTouchListener listener, int action, long time, float x, float y) {
        // The down time is 0 for every event, so each event's time is also how long the press has
        // lasted.
        listener.onTouch(target, MotionEvent.obtain(0, time, action, x, y, 0));
    }

    @Test
    public void longPressDragMovesWindowKeepingItInsideScreen() {
        View.OnTouchListener listener = attach(20);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.x = 100;
        lp.y = 100;
        touch(listener, MotionEvent.ACTION_DOWN, 0, 150, 150);
        // This move comes 300 ms after the press, so it drags: the finger moved by (10, 20),
        // taking the window from (100, 100) to (110, 120).
        touch(listener, MotionEvent.ACTION_MOVE, 300, 160, 170);
        assertEquals(110, lp.x);
        assertEquals(120, lp.y);

        // The finger goes far off screen, so the window is clamped. x stops at the screen width
        // minus the view width minus the margin of 20, and y stops at the margin.
        touch(listener, MotionEvent.ACTION_MOVE, 400, 10000, -500);
        touch(listener, MotionEvent.ACTION_UP, 500, 10000, -500);
        Point screen = PlugSdk.getDisplayInfo().getScreenSize();
        assertEquals(screen.x - target.getWidth() - 20, lp.x);
        assertEquals(20, lp.y);
        // Releasing after a drag does not count as a click.
        assertFalse(clicked);
    }

    @Test
    public void moveWithinHoldTimeDoesNotDragAndReleaseClicks() {
        View.OnTouchListener listener = attach(0);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        touch(listener, MotionEvent.ACTION_DOWN, 0, 50, 50);
        // This move comes only 100 ms after the press, so the window stays at x = 0 and the
        // release that follows counts as a click.
        touch(listener, MotionEvent.ACTION_MOVE, 100, 90, 90);
        touch(listener, MotionEvent.ACTION_UP, 150, 90, 90);
        assertEquals(0, lp.x);
        assertTrue(clicked);
    }
}
