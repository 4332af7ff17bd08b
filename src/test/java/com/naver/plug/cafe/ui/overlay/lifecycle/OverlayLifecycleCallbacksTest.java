/*
 * Checks what OverlayFragment does across its host activity's lifecycle. Adding the fragment
 * attaches the activity to PlugSdk. A resume shows a hidden FloatingWidget again only if a
 * WidgetFloatingLayout is in the content view. Destroying the activity stops the plug. PlugSdk and
 * FloatingWidget are static, so tearDown resets both between tests.
 */
package com.naver.plug.cafe.ui.overlay.lifecycle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.naver.glink.android.sdk.PlugSdk;
import com.naver.plug.cafe.ui.widget.FloatingWidget;
import com.naver.plug.ui.dialog.WidgetFloatingLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OverlayLifecycleCallbacksTest {

    @After
    public void tearDown() {
        PlugSdk.stop(null, false);
        FloatingWidget.setHidden(false);
    }

    /**
     * Starts an activity and attaches the overlay fragment synchronously under the tag
     * "plug.sdk.lifecycle".
     */
    private static ActivityController<Activity> startWithFragment() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.get().getFragmentManager().beginTransaction()
                .add(OverlayFragment.newInstance(), "plug.sdk.lifecycle").commitNow();
        return controller;
    }

    @Test
    public void widgetHiddenOnLaunchShowsAgainOnResumeAndDestroyStopsPlug() {
        ActivityController<Activity> controller = startWithFragment();
        Activity activity = controller.get();
        assertSame(activity, PlugSdk.getCurrentActivity());
        ViewGroup content = activity.findViewById(android.R.id.content);
        WidgetFloatingLayout layout = new WidgetFloatingLayout(activity);
        // With a floating layout in the content view, the next resume brings the hidden widget
        // back.
        content.addView(layout);

        FloatingWidget.hide();
        controller.pause().resume();
        assertFalse(FloatingWidget.isHidden());

        // The layout is removed before destroy, so only the lifecycle decides what happens to the
        // current activity.
        content.removeView(layout);
        controller.pause().stop().destroy();
        assertNull(PlugSdk.getCurrentActivity());
    }

    @Test
    public void resumeKeepsWidgetHiddenWithoutFloatingLayoutAndFirstActivityStaysAttached() {
        Activity first = startWithFragment().get();
        ActivityController<Activity> second = startWithFragment();
        // A second activity with its own fragment does not replace the activity already attached.
        assertSame(first, PlugSdk.getCurrentActivity());

        FloatingWidget.hide();
        // This activity has no floating layout in its content, so resuming it leaves the widget
        // hidden.
        second.pause().resume();
        assertTrue(FloatingWidget.isHidden());
    }
}
