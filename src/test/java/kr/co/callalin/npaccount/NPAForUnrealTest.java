/*
 * Tests NPAForUnreal's static entry points as native code calls them, with its native onResult
 * replaced by a shadow that records each call as "tag code json". The await helper waits for a
 * recorded line with a given prefix, returns the first one and clears the list, so each check sees
 * only results that arrive afterwards. Test methods run in name order, a_ before b_, and a_ begins
 * by calling into the bridge before enterToy.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.Screens;
import kr.co.callalin.android.sns.ServerTest;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Calls typed as Unreal makes them, and what its native onResult receives (tag, code, JSON). */
@Config(shadows = NPAForUnrealTest.ShadowUnreal.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NPAForUnrealTest extends ServerTest {

    @Implements(NPAForUnreal.class)
    public static class ShadowUnreal {
        /**
         * A CopyOnWriteArrayList lets the test thread stream over the list while onResult may be
         * adding to it from elsewhere.
         */
        static final List<String> received = new CopyOnWriteArrayList<>();

        @Implementation
        protected static void onResult(int tag, int errorCode, String resultjson) {
            // Each call becomes one line "tag errorCode json", so a prefix like "102 0 " matches
            // tag 102 with code 0.
            received.add(tag + " " + errorCode + " " + resultjson);
        }
    }

    private Activity game;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String await(String start) throws InterruptedException {
        // Polls until a matching line arrives; an empty prefix matches the first line of any kind.
        Screens.waitFor(() -> ShadowUnreal.received.stream().anyMatch(r -> r.startsWith(start)));
        String result = ShadowUnreal.received.stream().filter(r -> r.startsWith(start)).findFirst()
                .orElseThrow(() -> new AssertionError("no onResult " + start + " in " + ShadowUnreal.received));
        // Clearing drops every recorded line, including the ones that did not match.
        ShadowUnreal.received.clear();
        return result;
    }

    @Test
    public void a_beforeInitThenEnterLoginLogoutAndNotificationsReachUnreal() throws Exception {
        // With no login yet, the login type reads 0.
        assertEquals(0, NPAForUnreal.getLoginType());
        NPAForUnreal.showWeb("");
        // showWeb called before enterToy must answer with tag 607 and code 20002.
        await("607 20002 ");

        NPAForUnreal.enterToy(game);
        // The JSON from enterToy carries a clientId field.
        assertTrue(await("101 0 ").contains("\"clientId\""));
        NPAForUnreal.login(game, NPAccount.LoginTypeGuest);
        // The guest login waits on the terms dialog until all terms are agreed, and only then
        // answers with an npToken.
        Screens.tap(Screens.await(game, "NXPTermsDialog"), R.id.npterms_agree_all);
        assertTrue(await("102 0 ").contains("\"npToken\""));
        assertEquals(NPAccount.LoginTypeGuest, NPAForUnreal.getLoginType());
        NPAForUnreal.logout();
        await("103 0 ");
        assertEquals(0, NPAForUnreal.getLoginType());

        // A remote notification the host receives reaches Unreal as a map.
        NPAForUnreal.sendMessageToUnreal("{\"title\":\"Come back\"}");
        // The JSON string passed in comes back inside the result under the RecvRemoteNotification
        // tag with code 0.
        assertTrue(await(NXToyRequestTag.RecvRemoteNotification.getValue() + " 0 ").contains("{\"title\":\"Come back\"}"));
    }

    @Test
    public void b_permissionResultsTheHostForwardsReachUnreal() throws Exception {
        // init binds the activity without entering.
        NPAForUnreal.init(game);
        // The permission request is JSON: a title plus a map from each permission name to its name
        // and description. Its request code, 7 here, comes back in the result.
        NPAForUnreal.requestPermissions("{\"title\":\"Camera\",\"requestPermissionsHashMap\":"
                + "{\"android.permission.CAMERA\":{\"name\":\"android.permission.CAMERA\",\"description\":\"To scan codes\"}}}", 7);
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        // Confirming the explanation alert lets the request go on; the host then forwards the
        // system's answer with the same code.
        alert.findViewById(R.id.alert_btn_positive).performClick();
        NPAForUnreal.onRequestPermissionsResult(game, 7, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        // The result JSON echoes the request code, the permissions and the grant results, where
        // grant 0 is PERMISSION_GRANTED.
        assertTrue(await("").contains("\"requestCode\":7,\"permissions\":[\"android.permission.CAMERA\"],\"grantResults\":[0]"));
    }
}
