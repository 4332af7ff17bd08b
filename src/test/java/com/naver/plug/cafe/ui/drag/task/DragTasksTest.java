/*
 * Checks the drag tasks as seen through the OverlayController fields they change. The view and tag
 * tasks store their values on the controller when run, and the end task clears both.
 */
package com.naver.plug.cafe.ui.drag.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.naver.plug.ui.base.FragmentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DragTasksTest {

    @Test
    public void tasksApplyViewAndTagThenEndReleasesThem() {
        OverlayController host = new OverlayController();
        FragmentView view = new FragmentView(RuntimeEnvironment.getApplication());
        // Created before the other tasks but run after them, so it acts on the controller's state
        // at run time, not at creation.
        Runnable end = DragEndTask.create(host);

        DragViewTask.create(host, view).run();
        DragTagTask.create(host, "home").run();
        assertSame(view, host.view);
        assertEquals("home", host.tag);

        end.run();
        assertNull(host.view);
        assertNull(host.tag);
    }
}
