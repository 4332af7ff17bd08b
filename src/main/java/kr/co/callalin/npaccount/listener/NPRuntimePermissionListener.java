/*
 * One callback that carries the request code, so each answer can be matched to the request that
 * asked for it.
 */
package kr.co.callalin.npaccount.listener;

/**
 * Told the outcome of NPAccount.requestPermissions: the permissions asked for and their grant
 * results (PackageManager.PERMISSION_*), index by index.
 */
public interface NPRuntimePermissionListener {
    void onResult(int requestCode, String[] permissions, int[] grantResults);
}
