/*
 * Checks under Robolectric that starting the manifest's NXPToyApplication fills the config
 * manager, preferences and session. It also checks that activity lifecycle events fan out to
 * callbacks added to NXPActivityLifecycleCallbackManager. The other tests read the service id from
 * the application's meta-data and swap the config through NXPApplicationConfigManager, then
 * restore it so later tests see the start-up values.
 */
package com.callalin.core.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXToyApplicationInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The Application as the manifest names it sets the SDK up.
 */
@RunWith(RobolectricTestRunner.class)
public class NXPToyApplicationTest {

    @Test
    public void startSetsUpConfigPreferencesSessionAndActivityFanOut() {
        Application application = RuntimeEnvironment.getApplication();
        // Robolectric builds the application class the manifest names, so this fails if the
        // manifest names another class.
        assertTrue(application instanceof NXPToyApplication);

        NXPApplicationConfigManager config = NXPApplicationConfigManager.getInstance();
        // These are the start-up config values; the last test expects 2003 again after it clears
        // its own config.
        assertEquals("2003", config.getServiceId());
        assertEquals("Y2xpZW50SWQ", config.getClientId());
        assertEquals("toy", config.getGameId());
        assertEquals("101", config.getAnalyticsServiceID());
        assertTrue(config.isSupportSnsConnectWithGuest());
        // Start-up must have stored a non-empty UUID and created a session.
        assertFalse(NXToyCommonPreferenceController.getInstance().getUUID().isEmpty());
        assertNotNull(NXToySessionManager.getInstance().getSession());

        // Activity events reach the callbacks added to the manager, through the one forwarder it
        // registered with this Application.
        final List<String> events = new ArrayList<>();
        NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(new NXPActivityLifecycleCallbackAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                events.add("created");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                events.add("resumed");
            }
        });
        // setup drives the activity through create, start and resume. Only the created and resumed
        // hooks are overridden, so the list holds exactly those two, in order.
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals("[created, resumed]", events.toString());
    }

    @Test
    public void missingServiceKeyIsReported() {
        Application application = RuntimeEnvironment.getApplication();
        // The shadow hands back the package's stored meta-data itself, so removing the key here
        // changes what the next getServiceID reads.
        Bundle metaData = shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).applicationInfo.metaData;
        metaData.remove("com.callalin.platform.ServiceKey");
        try {
            NXToyApplicationInfoUtil.getServiceID(application);
            // Reaching fail means no exception was thrown; the expected exception names the
            // missing key.
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("com.callalin.platform.ServiceKey"));
        }
        // With only the NPAServiceID key present, its "NPA_" prefix is dropped, so "NPA_1003"
        // gives "1003".
        metaData.putString("NPAServiceID", "NPA_1003");
        assertEquals("1003", NXToyApplicationInfoUtil.getServiceID(application));
    }

    @Test
    public void storedConfigIsUsedOnTheNextStart() {
        NXPApplicationConfigManager config = NXPApplicationConfigManager.getInstance();
        // Only getServiceId is overridden; other values, such as the Bolt server URL, come from
        // NXPDefaultApplicationConfig.
        config.setApplicationConfig(new NXPDefaultApplicationConfig(NXPApplicationManager.getInstance()) {
            @Override
            public String getServiceId() {
                return "3001";
            }
        });
        // The test calls initialize after each setApplicationConfig, before reading values back.
        config.initialize(NXPApplicationManager.getInstance());
        assertEquals("3001", config.getServiceId());
        assertEquals("https://api.example", config.getServerURL(NXPApplicationConfigInterface.ServerType.Bolt).getUrl());

        // Clearing the stored config and initializing again restores the start-up service id,
        // which also keeps this change out of other tests.
        config.setApplicationConfig(null);
        config.initialize(NXPApplicationManager.getInstance());
        assertEquals("2003", config.getServiceId());
    }
}
