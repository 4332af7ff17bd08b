/*
 * Tests NXPFileChooser.show. It first shows an explanation alert, then asks for camera and storage
 * permissions, then opens a system chooser and reports the picked URI to the callback as a string.
 * The test plays the system's part by calling NXRuntimePermissionManager and
 * NPActivityResultManager with the request codes the chooser used, so those codes are what connect
 * the steps.
 */
package kr.co.callalin.mdev.android.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;

/**
 * The photo chooser: permissions explained and asked through NXRuntimePermissionManager, the chooser
 * result routed back by NPActivityResultManager.
 */
@RunWith(RobolectricTestRunner.class)
public class NXPFileChooserTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> results = new ArrayList<>();
    /**
     * Permissions are requested in this order, and the grant arrays passed back below follow it.
     */
    private final String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ShadowActivity.PermissionsRequest askAndConfirm() {
        // Opens the chooser, then confirms the alert with its positive button. Only after that is
        // the permission request made, and it is returned for checking.
        NXPFileChooser.show(activity, "Photos", results::add);
        Dialog alert = ShadowDialog.getLatestDialog();
        alert.findViewById(R.id.alert_btn_positive).performClick();
        return shadowOf(activity).getLastRequestedPermission();
    }

    @Test
    public void grantedPermissionsOpenTheChooserWhosePickIsReported() {
        ShadowActivity.PermissionsRequest request = askAndConfirm();
        // 10004 is the permission request code and 10011 the chooser's. Answers must come back
        // with these exact codes to reach the chooser.
        assertEquals(10004, request.requestCode);
        assertArrayEquals(asked, request.requestedPermissions);

        NXRuntimePermissionManager.getInstance().onRequestPermissionsResult(10004, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10011, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());

        // The data URI of the chosen item reaches the callback as its string form.
        NPActivityResultManager.getInstance().onActivityResult(10011, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals("[content://media/1]", results.toString());
    }

    @Test
    public void aDeniedPermissionGivesNullWithoutAChooser() {
        askAndConfirm();
        NXRuntimePermissionManager.getInstance().onRequestPermissionsResult(10004, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // The last activity started is still the permission request: no chooser followed.
        assertEquals(10004, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertEquals(1, results.size());
        // The callback is still called exactly once, with null.
        assertNull(results.get(0));
    }
}
