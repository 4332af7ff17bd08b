/*
 * Tests the Facebook provider by answering each screen it starts for a result. The helper checks
 * the next started intent's action and passes a reply to NPActivityResultManager, which routes it
 * back to the provider. The login reply carries the token, the user id and a me JSON. The later
 * user-info and friends calls read from that JSON, so they depend on the earlier login. The second
 * test builds the provider directly and shows that a partial grant passes login but fails
 * addPermission.
 */
package kr.co.callalin.android.sns.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.android.sns.AuthAnswer;
import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthUser;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;

/**
 * Facebook through the provider the manager hands out; the player answers the login and share screens.
 */
@RunWith(RobolectricTestRunner.class)
public class NPFacebookTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Answers the Facebook screen the provider just started; null leaves it. */
    private Intent answer(String action, Intent answer) {
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, screen.intent.getAction());
        NPActivityResultManager.getInstance().onActivityResult(screen.requestCode,
                answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        return screen.intent;
    }

    @Test
    public void loginReadsUserAndAllFriendPagesThenSharesAndLogs() throws Exception {
        NXPProviderManager.getInstance().init(activity);
        NPFacebook facebook = NXPProviderManager.getInstance().getFacebookProvider();
        AuthAnswer cancel = new AuthAnswer();
        facebook.login(activity, cancel);
        // Cancelling the login screen reports the Facebook user-cancel code.
        answer(LoginManager.LOGIN_ACTION, null);
        assertEquals(NXToyErrorCode.FACEBOOK_USER_CANCEL.getCode(), cancel.await().code);

        JSONArray friends = new JSONArray();
        // Builds 130 friends, and all of them must come back through getFriendsAll, with the last
        // one keeping its gender.
        for (int i = 0; i < 130; i++) {
            friends.put(new JSONObject().put("id", "f" + i).put("gender", "female"));
        }
        JSONObject me = new JSONObject().put("id", "77").put("name", "Bob").put("email", "bob@mail.example")
                .put("token_for_business", "biz-77").put("friends", friends);
        AuthAnswer login = new AuthAnswer();
        facebook.login(activity, login);
        answer(LoginManager.LOGIN_ACTION, new Intent().putExtra("access_token", "fb-token-77")
                .putExtra("user_id", "77").putExtra("me", me.toString()));
        // The access token returned is the one from the login reply.
        assertEquals("fb-token-77", login.await().data.getString("KEY_ACCESSTOKEN"));

        AuthAnswer info = new AuthAnswer();
        facebook.getUserInfo(activity, info);
        // token_for_business and email from the me JSON come back under their own keys.
        assertEquals("biz-77", info.await().data.getString("KEY_FB_BIZ_TOKEN"));
        assertEquals("bob@mail.example", info.data.getString("KEY_EMAIL"));

        final List<NPAuthUser> all = new ArrayList<>();
        facebook.getFriendsAll(activity, new NPAuthFriendsListener() {
            @Override
            public void onResult(int code, String detail, boolean hasNext, List<NPAuthUser> list) {
                // The listener can be called once per page, so adding every list gathers the full
                // set.
                all.addAll(list);
            }
        });
        // Runs the queued main-thread work so every page callback has arrived before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(130, all.size());
        // The gender string "female" is turned into the provider's constant.
        assertEquals(NPFacebook.GENDER_FEMALE, all.get(129).gender);

        AuthAnswer share = new AuthAnswer();
        facebook.share(activity, null, "Title", "Desc", "https://game.example/event", null, share);
        // The share screen receives the link as an extra, and the postId from its reply comes back
        // as KEY_POST_ID.
        Intent screen = answer(ShareDialog.SHARE_ACTION, new Intent().putExtra("postId", "77_1"));
        assertEquals("https://game.example/event", screen.getStringExtra("link"));
        assertEquals("77_1", share.await().data.getString("KEY_POST_ID"));

        facebook.setIsDebugEnabled(true);
        facebook.logEvent("level_up", 3.0, "{\"level\":\"5\"}");
        // With debug on, the event is logged under AppEvents as the name, then _valueToSum, then
        // each parameter as key=value.
        assertEquals("level_up _valueToSum=3.0 level=5", ShadowLog.getLogsForTag("AppEvents").get(0).msg);

        facebook.logout(activity, null);
        // Logout with a null listener still disconnects.
        assertFalse(facebook.isConnected());
    }

    @Test
    public void declinedPermissionKeepsTheLoginButFailsAddPermission() throws Exception {
        NPFacebook facebook = new NPFacebook(activity);
        Intent declined = new Intent().putExtra("access_token", "t").putExtra("user_id", "5")
                .putExtra("me", "{\"id\":\"5\"}").putExtra("granted", new String[]{"public_profile"});
        AuthAnswer login = new AuthAnswer();
        facebook.login(activity, login);
        answer(LoginManager.LOGIN_ACTION, declined);
        assertEquals(0, login.await().code);

        AuthAnswer more = new AuthAnswer();
        facebook.addPermission(activity, Arrays.asList("public_profile", "user_birthday"), NPFacebook.PERMISSION_TYPE_READ, more);
        answer(LoginManager.LOGIN_ACTION, declined);
        // Asking for user_birthday and getting the same partial grant back fails with the cancel
        // code.
        assertEquals(NXToyErrorCode.FACEBOOK_USER_CANCEL.getCode(), more.await().code);
    }
}
