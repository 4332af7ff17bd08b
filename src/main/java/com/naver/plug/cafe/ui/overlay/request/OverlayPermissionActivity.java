/*
 * Performs one request chosen by the intent action that OverlayLauncher builds, then finishes.
 * ACTION_OVERLAY_PERMISSION opens the system settings screen for this package when drawing over
 * apps is not yet allowed. ACTION_REQUEST_PERMISSION asks for runtime permissions, and ACTION_PICK
 * starts the wrapped intent for a result. Whatever comes back is passed to
 * OverlayLifecycleCallbacks, which posts it on EventDispatcher, and the activity finishes right
 * after.
 */
package com.naver.plug.cafe.ui.overlay.request;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.overlay.lifecycle.LifecycleCallbacks;
import com.naver.plug.cafe.ui.overlay.lifecycle.OverlayLifecycleCallbacks;

/**
 * 오버레이 권한, 런타임 권한, 결과 요청을 처리한 뒤 종료하는 Activity
 */
public class OverlayPermissionActivity extends Activity {

    public static final String ACTION_OVERLAY_PERMISSION = "OVERLAY_PERMISSION";
    /**
     * Request code of the settings screen; subscribers to the relayed result can recognise the
     * overlay outcome by it.
     */
    public static final int REQUEST_OVERLAY_CODE = 10001;
    /**
     * This value is both an action and the extra key under which the permission bundle travels.
     */
    public static final String ACTION_REQUEST_PERMISSION = "REQ_PERMISSON";
    public static final String EXTRA_PERMISSIONS = "BUNDLE_REQ_PERMISSION";
    public static final String EXTRA_REQUEST_CODE = "BUNDLE_REQ_CODE";
    public static final String EXTRA_INTENT = "BUNDLE_INTENT";
    /**
     * Only its result hooks are used here, to turn results into events.
     */
    private LifecycleCallbacks callbacks;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbacks = new OverlayLifecycleCallbacks(this);
        Intent i = getIntent();
        if (i != null) {
            setContentView(R.layout.activity_request);
            String action = i.getAction();
            // A missing or unknown action has nothing to do, so the activity closes at once.
            if (action == null) {
                finish();
            } else {
                switch (action) {
                    case ACTION_OVERLAY_PERMISSION:
                        requestOverlayPermission();
                        break;
                    case ACTION_REQUEST_PERMISSION:
                        requestRuntimePermissions(i);
                        break;
                    case Intent.ACTION_PICK:
                        // The request code defaults to 0 when the extra is absent.
                        launchForResult(i.getParcelableExtra(EXTRA_INTENT), i.getIntExtra(EXTRA_REQUEST_CODE, 0));
                        break;
                    default:
                        finish();
                        break;
                }
            }
        }
    }

    private void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When permission is already granted the activity finishes without posting any result.
            if (!Settings.canDrawOverlays(this)) {
                int requestCode = REQUEST_OVERLAY_CODE;
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, requestCode);
            } else finish();
        } else {
            // Before Marshmallow
            finish();
        }
    }

    private void launchForResult(Intent requested, int requestCode) {
        if (requested == null) return;
        requested.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityForResult(requested, requestCode);
    }

    private void requestRuntimePermissions(Intent i) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = null;
            if (i != null) {
                // The bundle must be present; getInt returns 0 if it lacks the request code.
                Bundle bundle = i.getBundleExtra(ACTION_REQUEST_PERMISSION);
                perms = bundle.getStringArray(EXTRA_PERMISSIONS);
                int requestCode = bundle.getInt(EXTRA_REQUEST_CODE);
                if (perms != null) {
                    requestPermissions(perms, requestCode);
                }
            }
        } else {
            // Before API 23 permissions are granted at install time, so the activity finishes
            // without posting a result.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbacks != null)
            callbacks.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // finish runs after forwarding, so each request ends the activity.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (callbacks != null)
            callbacks.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }

}
