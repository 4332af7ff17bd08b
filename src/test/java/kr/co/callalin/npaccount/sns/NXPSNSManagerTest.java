/*
 * Links a Facebook account to an npsn through NXPSNSManager, then reads back what the link
 * provides: connection status, user info, tokens and friends. connectToNpsn starts a login screen
 * for a result. The test answers that screen through NPActivityResultManager with an access token,
 * a user id and a JSON "me" profile as extras. Because a link goes to the npsn that is in the
 * session at that moment, changing the npsn between links ties each Facebook id to a different
 * account.
 */
package kr.co.callalin.npaccount.sns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import kr.co.callalin.android.sns.ServerTest;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXAuthConnectionStatusListResult;
import kr.co.callalin.npaccount.auth.result.NXAuthTokenResult;
import kr.co.callalin.npaccount.auth.result.NXToyFriendsResult;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult;
import kr.co.callalin.npaccount.auth.result.model.NXAuthConnectionStatus;

/**
 * SNS links through the SNS manager: a Facebook account is linked to the npsn on the stand-in server.
 */
public class NXPSNSManagerTest extends ServerTest {
    private Activity activity;

    @Before
    public void setUp() {
        // Each test runs as npsn 41 with the email login type, and the provider manager is
        // initialized with the activity before any SNS call.
        NXToySessionManager.getInstance().getSession().setNpsn(41L);
        NXToySessionManager.getInstance().getSession().setType(NXToyLoginType.LoginTypeEmail.getValue());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NXPProviderManager.getInstance().init(activity);
    }

    /**
     * Returns isConnect for the Facebook entry among all the connection statuses. The test expects
     * 0 before linking and 1 after. If no Facebook entry is present, an AssertionError is thrown.
     */
    private int facebookConnected() throws InterruptedException {
        NXPSNSManager.getInstance().queryAllConnectionStatus(activity, r -> result = r);
        for (NXAuthConnectionStatus status : ((NXAuthConnectionStatusListResult) await()).result.list) {
            if (status.type == NXToyLoginType.LoginTypeFaceBook.getValue()) {
                return status.isConnect;
            }
        }
        throw new AssertionError("no facebook status");
    }

    /** Links the Facebook account the login screen answers with to the session's npsn. */
    private NXToyResult connectFacebook(String id, String me) throws InterruptedException {
        NXPSNSManager.getInstance().connectToNpsn(activity, NXToyLoginType.LoginTypeFaceBook.getValue(), r -> result = r);
        // This is the login screen that connectToNpsn started. Its request code sends the answer
        // below back to the manager.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        NPActivityResultManager.getInstance().onActivityResult(login.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "fb-token-" + id).putExtra("user_id", id).putExtra("me", me));
        return await();
    }

    @Test
    public void userInfoTokensAndFriendsWithTheirNpsns() throws Exception {
        int facebook = NXToyLoginType.LoginTypeFaceBook.getValue();
        NXToyCommonPreferenceController pref = NXToyCommonPreferenceController.getInstance();
        // Signs in user "f2" with a Facebook sign-in request, which gives f2 an npsn without any
        // connectToNpsn link. That npsn is kept to compare with the friend entry below.
        long f2 = ((NXToyLoginResult) post(new NXToySignInRequest("0", "f2", null, pref.getUUID(), pref.getUUID2(), facebook,
                new NXToySignInRequestOptionalBody(activity, null, null)))).result.npSN;
        // f1 is linked while the session holds npsn 40. The npsn is then set back to 41, so that
        // the next link, Kim's, goes to the test's own account.
        NXToySessionManager.getInstance().getSession().setNpsn(40L);
        connectFacebook("f1", "{\"id\":\"f1\"}");
        NXToySessionManager.getInstance().getSession().setNpsn(41L);
        connectFacebook("9", "{\"id\":\"9\",\"name\":\"Kim\",\"friends\":[{\"id\":\"f1\"},{\"id\":\"f2\"}]}");

        NXPSNSManager.getInstance().getUserInfo(facebook, activity, r -> result = r);
        assertEquals("Kim", ((NXToyUserInfoResult) await()).result.npsnUserInfo.name);
        NXPSNSManager.getInstance().getTokenList(activity, r -> result = r);
        // Takes the first token whose sns is "facebook". If there is none, get() throws.
        assertEquals("fb-token-9", ((NXAuthTokenResult) await()).result.list.stream()
                .filter(token -> "facebook".equals(token.sns)).findFirst().get().accessToken);
        NXPSNSManager.getInstance().getFriends(activity, facebook, 0, NXPSNSManager.FRIEND_FILTER_TYPE_FRIENDS, r -> result = r);
        NXToyFriendsResult friends = (NXToyFriendsResult) await();
        // The friends come back in the order of the "me" friends list, each with the npsn its
        // Facebook id belongs to: 40 for f1, which was linked, and the signed-in npsn for f2.
        assertEquals(2, friends.result.friends.size());
        assertEquals("f1", friends.result.friends.get(0).memID);
        assertEquals(40L, friends.result.friends.get(0).npsn);
        assertEquals("f2", friends.result.friends.get(1).memID);
        assertEquals(f2, friends.result.friends.get(1).npsn);
    }

    @Test
    public void facebookAccountLinkedToNpsnShowsAsConnected() throws Exception {
        int facebook = NXToyLoginType.LoginTypeFaceBook.getValue();
        assertEquals(0, facebookConnected());
        NXPSNSManager.getInstance().connectToNpsn(activity, facebook, r -> result = r);
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        NPActivityResultManager.getInstance().onActivityResult(login.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "fb-token-9").putExtra("user_id", "9").putExtra("me", "{\"id\":\"9\"}"));
        assertEquals(0, await().errorCode);
        assertEquals(1, facebookConnected());
    }
}
