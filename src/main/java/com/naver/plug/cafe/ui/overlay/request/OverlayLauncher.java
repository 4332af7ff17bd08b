/*
 * Starts an intent for a result in one of two ways. In overlay mode it raises the OverlayState
 * flag, starts OverlayPermissionActivity in a new task wrapping the intent and request code, then
 * hides the floating widget. Otherwise it starts the intent through the activity's fragment tagged
 * plug.sdk.lifecycle, so the result comes back to that fragment. The nested events carry
 * permission and activity results to EventDispatcher subscribers.
 */
package com.naver.plug.cafe.ui.overlay.request;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.naver.glink.android.sdk.PlugSdk;
import com.naver.plug.cafe.ui.overlay.lifecycle.OverlayState;
import com.naver.plug.cafe.ui.widget.FloatingWidget;

/**
 * 요청 Intent 를 결과와 함께 실행해주는 Helper
 */
public class OverlayLauncher {

    public static void launch(final Context context,
                              Intent intent,
                              int requestCode) {
        if (PlugSdk.isOverlayMode(context)) {
            OverlayState.setOverlayRequested(true);
            context.startActivity(buildIntent(context, intent, requestCode));
            FloatingWidget.hide();
        } else {
            // Here context must be an Activity, or the cast throws; if no fragment has the tag,
            // the request is silently dropped.
            Fragment fragment = findLifecycleFragment((Activity) context);
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            }
        }
    }

    private static Fragment findLifecycleFragment(Activity activity) {
        return activity.getFragmentManager().findFragmentByTag("plug.sdk.lifecycle");
    }

    private static Intent buildIntent(
            Context context,
            Intent intent,
            int requestCode) {
        if (intent == null) return null;
        Intent req = new Intent(context, OverlayPermissionActivity.class);
        // The copied action selects OverlayPermissionActivity's branch; an action it has no branch
        // for becomes ACTION_PICK, which launches the wrapped intent for a result.
        String action = intent.getAction();
        req.setAction(OverlayPermissionActivity.ACTION_OVERLAY_PERMISSION.equals(action)
                || OverlayPermissionActivity.ACTION_REQUEST_PERMISSION.equals(action) ? action : Intent.ACTION_PICK);
        req.putExtra(OverlayPermissionActivity.EXTRA_INTENT, intent);
        req.putExtra(OverlayPermissionActivity.EXTRA_REQUEST_CODE, requestCode);
        // NEW_TASK is needed because the context may not be an Activity; the other flags keep the
        // helper activity out of recents and tie it to task resets.
        req.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        req.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        req.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        req.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return req;
    }

    public static class PermissionResultEvent {
        public int requestCode;
        public String[] permissions;
        public int[] grantResults;

        public PermissionResultEvent(int requestCode, String[] permissions, int[] grantResults) {
            this.requestCode = requestCode;
            this.permissions = permissions;
            this.grantResults = grantResults;
        }
    }

    public static class ActivityResultEvent {
        public int requestCode;
        public int resultCode;
        public Intent data;
        /**
         * Package-private, and null when the event is posted by OverlayLifecycleCallbacks.
         */
        String tag;

        public ActivityResultEvent(int requestCode, int resultCode, Intent data, String tag) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
            this.tag = tag;
        }
    }
}
