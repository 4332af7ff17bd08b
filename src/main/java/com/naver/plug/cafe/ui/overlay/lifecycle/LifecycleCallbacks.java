/*
 * Hooks that OverlayFragment and OverlayPermissionActivity call with their own lifecycle and
 * result events; OverlayLifecycleCallbacks is the implementation both of them create.
 */
package com.naver.plug.cafe.ui.overlay.lifecycle;

import android.content.Intent;

/**
 * Lifecycle callbacks forwarded from a host fragment or activity
 */
public interface LifecycleCallbacks {
    void onCreate();

    void onTrimMemory(int level);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onResume();

    void onPause();

    void onDestroy();

    void onLowMemory();
}
