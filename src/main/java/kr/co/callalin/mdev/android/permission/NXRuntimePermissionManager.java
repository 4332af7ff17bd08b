/*
 * One shared instance keeps, per request code, the request that waits between the system dialog
 * and the activity's result callback. Both request methods first record each permission's current
 * grant state. If nothing is missing, the listener is answered at once, before the method returns,
 * and nothing is kept; otherwise the request is parked and only the missing permissions go to the
 * system. When the system answers, the stored states are updated and the listener hears the whole
 * request, earlier grants included.
 */
package kr.co.callalin.mdev.android.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;

import com.callalin.platform.NXPFinalizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

/**
 * Asks the user for runtime permissions. Permissions not yet granted are first explained in an
 * alert (title, one line per permission, caution text); the system request follows its confirm
 * button. The activity's onRequestPermissionsResult must be handed to onRequestPermissionsResult,
 * which answers the listener with every permission of the request in the order it was built.
 */
public class NXRuntimePermissionManager {
    private static NXRuntimePermissionManager instance;
    /**
     * When the finalizer runs the instance is dropped, and any pending request goes with it; the
     * next getInstance starts empty.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    /**
     * One entry per request code; a later request with the same code takes the place of the
     * earlier one.
     */
    private final SparseArray<PendingRequest> pendingRequests = new SparseArray<>();

    /**
     * Ties a request's permission info, whose grant states are updated in place, to the listener
     * that gets the final answer.
     */
    private static class PendingRequest {
        final NXPRequestPermissionInfo info;
        final NXRuntimePermissionListener listener;

        PendingRequest(NXPRequestPermissionInfo info, NXRuntimePermissionListener listener) {
            this.info = info;
            this.listener = listener;
        }
    }

    public static synchronized NXRuntimePermissionManager getInstance() {
        if (instance == null) {
            instance = new NXRuntimePermissionManager();
        }
        return instance;
    }

    /**
     * An empty array counts as all granted.
     */
    public static boolean isGrantsAllPermission(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissionsInternal(final Activity activity, NXPRequestPermissionInfo info, final int requestCode,
                                           NXRuntimePermissionListener listener) {
        final List<String> notGranted = new ArrayList<>();
        StringBuilder message = new StringBuilder();
        for (NXPPermission permission : info.getRequestPermissionsHashMap().values()) {
            // Below API 23 (Android 6.0) permissions are granted at install, so each one counts as
            // granted without a check.
            boolean granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || activity.checkSelfPermission(permission.getName()) == PackageManager.PERMISSION_GRANTED;
            // Every permission gets a state now, so an answer built without the system dialog
            // still lists a result for each.
            permission.setGrantResult(granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (!granted) {
                notGranted.add(permission.getName());
                if (permission.getDescription() != null) {
                    // Only missing permissions add a line, one per line; a missing permission with
                    // no description adds nothing.
                    message.append(message.length() > 0 ? "\n" : "").append(permission.getDescription());
                }
            }
        }
        PendingRequest request = new PendingRequest(info, listener);
        if (notGranted.isEmpty()) {
            answer(requestCode, request);
            return;
        }
        // Parked before the alert so the result callback can find it; the system is asked only
        // once the confirm button is pressed.
        pendingRequests.put(requestCode, request);
        NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity)
                .setTitle(info.getTitle())
                .setMessage(info.getCautionText() == null ? message.toString() : message + "\n\n" + info.getCautionText())
                .setPositiveButton(null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.requestPermissions(notGranted.toArray(new String[0]), requestCode);
                    }
                });
        // Not cancelable, so the alert can close only through its confirm button.
        builder.setCancelable(false);
        builder.show();
    }

    public boolean checkGrantedPermission(Activity activity, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Tells whether the app's manifest declares the permission; requestedPermissions is null when
     * the manifest declares none, and a failed lookup of the app's own package also gives false.
     */
    public boolean isPermissionFromManifest(Activity activity, String permission) {
        try {
            String[] requested = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            return requested != null && Arrays.asList(requested).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Asks the system for the permissions with no alert before; granted ones answer at once.
     */
    public void requestPermissionsWithoutExplanation(Activity activity, String[] permissions, int requestCode,
                                                     NXRuntimePermissionListener listener) {
        // An info with no title or caution, filled below with one entry per name.
        NXPRequestPermissionInfo info = new NXPRequestPermissionInfo(new NXPRequestPermissionInfo.Builder());
        List<String> notGranted = new ArrayList<>();
        for (String name : permissions) {
            NXPPermission permission = new NXPPermission(name);
            boolean granted = checkGrantedPermission(activity, name);
            permission.setGrantResult(granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            info.getRequestPermissionsHashMap().put(name, permission);
            if (!granted) {
                notGranted.add(name);
            }
        }
        PendingRequest request = new PendingRequest(info, listener);
        if (notGranted.isEmpty()) {
            answer(requestCode, request);
            return;
        }
        pendingRequests.put(requestCode, request);
        // Only missing permissions are asked for; granted ones keep PERMISSION_GRANTED in the info
        // and still appear in the answer.
        activity.requestPermissions(notGranted.toArray(new String[0]), requestCode);
    }

    /** A message alert whose confirm button runs the listener. */
    public void showPermissionAlert(Activity activity, String message, View.OnClickListener listener) {
        NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(null, listener);
        builder.setCancelable(false);
        builder.show();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An unknown code, such as one from other code in the activity or one already answered, is
        // ignored.
        PendingRequest request = pendingRequests.get(requestCode);
        if (request == null) {
            return;
        }
        // Removed before the listener runs, so a new request with the same code made from inside
        // the listener is kept.
        pendingRequests.remove(requestCode);
        // Pairs names with results up to the shorter of the two arrays; a name not in this
        // request's info is skipped, and permissions the system did not report keep their earlier
        // state.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            NXPPermission permission = request.info.getRequestPermissionsHashMap().get(permissions[i]);
            if (permission != null) {
                permission.setGrantResult(grantResults[i]);
            }
        }
        answer(requestCode, request);
    }

    private void answer(int requestCode, PendingRequest request) {
        if (request.listener != null) {
            // Permissions and results both come from the info in matching order, so index i of
            // both arrays is the same permission.
            request.listener.onResult(requestCode, request.info.toArrayRequestPermissions(), request.info.toArrayRequestPermissionResults());
        }
    }
}
