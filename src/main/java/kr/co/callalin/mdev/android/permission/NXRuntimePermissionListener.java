/*
 * Callback for one runtime permission request, matched by the request code the caller chose.
 */
package kr.co.callalin.mdev.android.permission;

/**
 * The permissions asked for and their grant results (PackageManager.PERMISSION_*), index by index.
 */
public interface NXRuntimePermissionListener {
    void onResult(int requestCode, String[] permissions, int[] grantResults);
}
