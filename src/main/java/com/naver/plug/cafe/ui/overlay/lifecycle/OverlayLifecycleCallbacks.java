/*
 * Ties a host activity's lifecycle to the PlugSdk session. onCreate registers the activity with
 * PlugSdk only when none is current. onResume shows the floating widget again if it was hidden
 * while the SDK is started and its floating layout is showing. onDestroy stops the SDK for that
 * activity. Permission and activity results are re-posted on EventDispatcher as OverlayLauncher
 * events.
 */
package com.naver.plug.cafe.ui.overlay.lifecycle;

import android.app.Activity;
import android.content.Intent;

import com.naver.glink.android.sdk.PlugSdk;
import com.naver.plug.cafe.ui.overlay.request.OverlayLauncher;
import com.naver.plug.cafe.ui.widget.FloatingWidget;
import com.naver.plug.cafe.util.event.EventDispatcher;
import com.naver.plug.ui.dialog.WidgetFloatingLayout;

import java.lang.ref.WeakReference;

/**
 * Overlay Lifecycle Implementation of Activity
 */
public class OverlayLifecycleCallbacks implements LifecycleCallbacks {

    /**
     * Held weakly so these callbacks do not keep the activity reachable; it may read as null after
     * the activity is collected.
     */
    private WeakReference<Activity> activityRef;

    public OverlayLifecycleCallbacks(Activity source) {
        activityRef = new WeakReference<Activity>(source);
    }

    @Override
    public void onCreate() {
        if (PlugSdk.getCurrentActivity() == null)
            PlugSdk.attachActivity(activityRef.get());
    }

    @Override
    public void onTrimMemory(int level) {
    }

    @Override
    public void onResume() {
        if (PlugSdk.getCurrentActivity() != null && WidgetFloatingLayout.isShowing() && PlugSdk.isStarted()
                && FloatingWidget.isHidden()) {
            FloatingWidget.setHidden(false);
        }
    }

    @Override
    public void onPause() {
        if (PlugSdk.getCurrentActivity() == null) {
            return;
        }
    }

    @Override
    public void onDestroy() {
        if (activityRef == null || activityRef.get() == null) return;
        if (PlugSdk.getCurrentActivity() != null && PlugSdk.isStarted()) {
            PlugSdk.stop(activityRef.get(), false);
        }
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The tag is null for results relayed from here.
        EventDispatcher.post(new OverlayLauncher.ActivityResultEvent(requestCode, resultCode, data, null));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        EventDispatcher.post(new OverlayLauncher.PermissionResultEvent(requestCode, permissions, grantResults));
    }
}
