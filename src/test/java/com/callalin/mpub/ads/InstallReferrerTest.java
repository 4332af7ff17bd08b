/*
 * Delivers one install-referrer broadcast to two new NXPInstallReferrerReceiver instances and
 * checks that the referrer is relayed only once. The receiver marks the intent with a
 * handledInsRef extra and leaves the referrer text in place. Each SDK relay logs its not-found
 * line once, and the second delivery only logs that the referrer was already handled.
 */
package com.callalin.mpub.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.callalin.platform.NXPInstallReferrerReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    private static long count(String message) {
        // Counts exact matches among the lines logged under Constants.TAG, so a message logged
        // twice counts as 2.
        return ShadowLog.getLogsForTag(Constants.TAG).stream().filter(l -> l.msg.equals(message)).count();
    }

    @Test
    public void theManifestRelayHandsTheReferrerOnOnce() {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER")
                .setComponent(new ComponentName(application, NXPInstallReferrerReceiver.class))
                .putExtra("referrer", "utm_source=test");

        new NXPInstallReferrerReceiver().onReceive(application, intent);
        // The same Intent object is passed again, so any extra the first call wrote into it is
        // visible to the second call.
        new NXPInstallReferrerReceiver().onReceive(application, intent);

        assertTrue(intent.getBooleanExtra("handledInsRef", false));
        assertEquals("utm_source=test", intent.getStringExtra("referrer"));
        assertEquals(1, count("Adjust SDK is not found"));
        assertEquals(1, count("Tnk SDK is not found"));
        assertEquals(1, count("Adwords SDK is not found"));
        assertEquals(1, count("Install referrer is already called"));
    }
}
