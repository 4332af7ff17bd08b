/*
 * Checks that the install-referrer receiver passes an incoming referrer broadcast on to each
 * receiver class listed in its own meta-data. The test registers receiver info with two entries,
 * one naming a class that cannot be loaded. It then calls onReceive directly and reads what the
 * nested GameReceiver recorded.
 */
package com.callalin.platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NXPInstallReferrerReceiverTest {
    /**
     * Shared by every GameReceiver instance and never cleared, so the assertion relies on this
     * being the only test that appends to it.
     */
    static final StringBuilder received = new StringBuilder();

    public static class GameReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.append(intent.getStringExtra("referrer"));
        }
    }

    @Test
    public void referrerReachesEveryReceiverNamedInTheMetaData() {
        Application application = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(application, NXPInstallReferrerReceiver.class);
        ActivityInfo receiverInfo = new ActivityInfo();
        receiverInfo.packageName = application.getPackageName();
        receiverInfo.name = component.getClassName();
        receiverInfo.metaData = new Bundle();
        receiverInfo.metaData.putString("game", GameReceiver.class.getName());
        // A class name that cannot be loaded must not stop delivery to the other entries, and it
        // must not add anything to the record.
        receiverInfo.metaData.putString("absent", "com.example.NoSuchReceiver");
        // The receiver reads its meta-data from the package manager, so the info has to be
        // registered there before onReceive runs.
        shadowOf(application.getPackageManager()).addOrUpdateReceiver(receiverInfo);

        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").setComponent(component).putExtra("referrer", "utm_source=test");
        new NXPInstallReferrerReceiver().onReceive(application, intent);

        // Exactly one copy of the referrer shows that GameReceiver ran once and that the
        // unloadable entry added nothing.
        assertEquals("utm_source=test", received.toString());
    }
}
