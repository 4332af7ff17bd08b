/*
 * Checks how OverlayLauncher starts OverlayPermissionActivity as a proxy and what the proxy then
 * does. For the overlay-permission action, the proxy finishes at once if overlays are allowed.
 * Otherwise it opens the system settings screen and, once that returns, finishes and posts an
 * ActivityResultEvent through EventDispatcher. For any other action, it starts the wrapped intent
 * for the caller's request code. Launching also hides FloatingWidget, which tearDown shows again.
 */
package com.naver.plug.cafe.ui.overlay.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.naver.plug.cafe.ui.widget.FloatingWidget;
import com.naver.plug.cafe.util.event.EventDispatcher;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class OverlayLauncherTest {

    /**
     * Every event the subscriber receives, in order; the subscriber is only registered in the test
     * that reads these events.
     */
    private final List<Object> events = new ArrayList<Object>();
    private final EventDispatcher.Subscriber subscriber = events::add;

    @After
    public void tearDown() {
        EventDispatcher.unregister(subscriber);
        FloatingWidget.setHidden(false);
    }

    /**
     * Launches from the application context and returns the intent that was actually started, so
     * the proxy can be built from it.
     */
    private Intent launch(Intent request, int requestCode) {
        Application app = RuntimeEnvironment.getApplication();
        OverlayLauncher.launch(app, request, requestCode);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void overlayPermissionFinishesWhenGrantedAndAsksOtherwise() {
        EventDispatcher.register(subscriber);
        // The request code 7 passed here is not the one in the final event; the proxy reports
        // REQUEST_OVERLAY_CODE for its settings request.
        Intent started = launch(new Intent(OverlayPermissionActivity.ACTION_OVERLAY_PERMISSION), 7);
        assertEquals(OverlayPermissionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(OverlayPermissionActivity.ACTION_OVERLAY_PERMISSION,
                ((Intent) started.getParcelableExtra(OverlayPermissionActivity.EXTRA_INTENT)).getAction());
        // Launching hides the floating widget.
        assertTrue(FloatingWidget.isHidden());

        ShadowSettings.setCanDrawOverlays(true);
        // With overlays already allowed, the proxy finishes in onCreate without asking.
        assertTrue(Robolectric.buildActivity(OverlayPermissionActivity.class, started).create().get().isFinishing());

        ShadowSettings.setCanDrawOverlays(false);
        Activity asking = Robolectric.buildActivity(OverlayPermissionActivity.class, started).create().get();
        ShadowActivity.IntentForResult ask = shadowOf(asking).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertFalse(asking.isFinishing());

        // Any result from the settings screen finishes the proxy and posts the event carrying the
        // settings request code.
        shadowOf(asking).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertTrue(asking.isFinishing());
        assertEquals(OverlayPermissionActivity.REQUEST_OVERLAY_CODE,
                ((OverlayLauncher.ActivityResultEvent) events.get(0)).requestCode);
    }

    @Test
    public void pickRunsWrappedIntentForCallersRequestCode() {
        Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
        // The proxy reruns the wrapped pick intent with the caller's request code, 42, rather than
        // a code of its own.
        Activity proxy = Robolectric.buildActivity(OverlayPermissionActivity.class, launch(pick, 42)).create().get();

        ShadowActivity.IntentForResult run = shadowOf(proxy).getNextStartedActivityForResult();
        assertEquals("image/*", run.intent.getType());
        assertEquals(42, run.requestCode);
        // The started intent must carry FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS.
        assertTrue((run.intent.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0);
    }

    @Test
    public void otherActionRunsWrappedIntentForCallersRequestCode() {
        // Any action other than the overlay permission is passed through the same way, here with
        // request code 43.
        Intent content = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        Activity proxy = Robolectric.buildActivity(OverlayPermissionActivity.class, launch(content, 43)).create().get();

        ShadowActivity.IntentForResult run = shadowOf(proxy).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, run.intent.getAction());
        assertEquals(43, run.requestCode);
    }
}
