/*
 * Defines the base for social-login plugins. Subclasses implement login, logout, user info, paged
 * friends, token and connection checks, and each reports its outcome through a listener callback.
 * The base keeps the context given to the constructor and an optional extra data string, and adds
 * shared helpers on top. getFriendsAll builds on the subclass's paged getFriends to collect every
 * page into one list. getPref lazily opens one preferences file with a fixed name, so all plugin
 * instances in the app share that store.
 */
package kr.co.callalin.android.sns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;

import java.util.ArrayList;
import java.util.List;

public abstract class NPAuthPlugin {
	
    /**
     * The KEY_ constants name entries in result Bundles; in this document the Apple plugin fills
     * KEY_ID, KEY_ACCESSTOKEN and KEY_EMAIL.
     */
    public static final String KEY_TOY_SESSION = "toysession";
    
    public static final String KEY_TOY_RESULT = "toyresult";
    
    public static final String KEY_ID = "KEY_ID";
	
	public static final String KEY_NAME = "KEY_PERSON_NAME";
	
	public static final String KEY_FIRSTNAME = "KEY_FIRSTNAME";
	
	public static final String KEY_LASTNAME = "KEY_LASTNAME";
	
	public static final String KEY_MIDDLENAME = "KEY_MIDDLENAME";
	
	public static final String KEY_URL = "KEY_URL";
	
	public static final String KEY_PICTURE_URL = "KEY_PICTURE_URL";
	
	public static final String KEY_ACCESSTOKEN = "KEY_ACCESSTOKEN";
	
	public static final String KEY_SECRETTOKEN = "KEY_SECRETTOKEN";

	public static final String KEY_EMAIL = "KEY_EMAIL";
	
	public static final String KEY_ACCOUNTNAME = "KEY_ACCOUNTNAME";
	
	public static final String KEY_FB_BIZ_TOKEN = "KEY_FB_BIZ_TOKEN";
	
	public static final String KEY_BIRTHDAY = "KEY_BIRTHDAY";
	
	public static final String KEY_POST_ID = "KEY_POST_ID";
	
	public static final String KEY_AGERANGE_MIN = "KEY_AGERANGE_MIN";
	
	public static final String KEY_AGERANGE_MAX = "KEY_AGERANGE_MAX";
	
	public static final String KEY_GENDER = "KEY_GENDER";
	
	public static final String KEY_FRIENDS_IDS_JSON = "KEY_FRIENDS_IDS_JSON";
	
	public static final String KEY_FRIENDS_JSON = "KEY_FRIENDS_JSON";
	
	public static final String KEY_HAS_NEXT = "KEY_HAS_NEXT";
	
	public static final String KEY_ACH_LIST = "KEY_ACH_LIST";
	
	public static final String KEY_ACH_ID = "KEY_ACH_ID";
	
	public static final String KEY_ACH_NAME = "KEY_ACH_NAME";
	
	public static final String KEY_SNS_NAME = "KEY_SNS_NAME";
	
	public static final String KEY_ACH_TYPE = "KEY_ACH_TYPE";
	
	public static final String KEY_ACH_STATE = "KEY_ACH_STATE";
	
	public static final String KEY_ACH_CUR_STEP = "KEY_ACH_CUR_STEP";
	
	public static final String KEY_ACH_TOTAL_STEP = "KEY_ACH_TOTAL_STEP";
	
	public static final String KEY_PLAYER_STATS = "KEY_PLAYER_STATS";
	
	public static final String KEY_PLAYER_SCORE = "KEY_PLAYER_SCORE";
	
	public static final int GENDER_MALE = 0;
	
	public static final int GENDER_FEMALE = 1;
	
	public static final int GENDER_OTHER = 2;
	
	public static final int GENDER_NONE = 3;
	
	/**
	 * Plugin-level result codes; the Apple plugin's getFriends returns CODE_NOT_SUPPORT.
	 */
	public static final int CODE_NOT_SUPPORT = 90200;
	
	public static final int CODE_USER_CANCEL = 90201;
	
	public static final int CODE_UNKNOWN_ERROR = 90202;
	
	public static final int CODE_INVITE_FAIL = 90203;
	
	protected String extraData;
	
	protected Context applicationContext;
	
	/**
	 * Created on first getPref call and then reused for the life of this instance.
	 */
	private SharedPreferences pref;

	public abstract void login(Activity activity, NPAuthListener listener);
	
	public abstract void logout(Context context, NPAuthListener listener);
	
	public abstract void getUserInfo(Context context, NPAuthListener listener);
	
	public abstract void getFriends(Context context, boolean nextPage, NPAuthFriendsListener listener);
	
	public abstract void getAccessToken(Context context, NPAuthListener listener);
	
	public abstract void isConnect(Context context, NPAuthListener listener);
	
	public abstract boolean isConnected();
	
	public abstract String getServiceName();
	
	public NPAuthPlugin(Context context) {
		// The context is stored as given; getPref and getFriendLimitCount call methods on it, so
		// it must be non-null by then.
		applicationContext = context;
	}
	
	public void setExtraData(String data) {
		extraData = data;
	}
	
	/**
	 * The first page is requested with nextPage false, and the same anonymous listener is passed
	 * back in with nextPage true for each later page. For example, pages of 3 and then 2 friends,
	 * with hasNext true and then false, end in one callback with a list of 5.
	 */
	public void getFriendsAll(final Context context, final NPAuthFriendsListener listener) {
		
		final List<NPAuthUser> userList = new ArrayList<NPAuthUser>();
		
		this.getFriends(context, false, new NPAuthFriendsListener() {

			@Override
			public void onResult(int resultCode,
					String detailInfo, boolean hasNext,
					List<NPAuthUser> friendsList) {
				
				// On any failed page the accumulated friends are dropped, and the caller gets the
				// error with a null list.
				if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
					listener.onResult(resultCode, detailInfo, false, null);
					return;
				}
				
				if (friendsList != null && friendsList.size() > 0) {
					userList.addAll(friendsList);
				}
				
				if (hasNext) {
					NPAuthPlugin.this.getFriends(context, true, this);
				}
				else {
					// The final callback reports code 0 with an empty message, not a value read
					// from NXToyErrorCode.
					listener.onResult(0, "", false, userList);
				}
			}
		});
	}
	
	protected SharedPreferences getPref() {
		if (pref == null) {
			// The field is checked again inside the lock so that only the first caller to get past
			// the outer check opens the preferences.
			synchronized (NPAuthPlugin.class) {
				if (pref == null) {
					pref = applicationContext.getSharedPreferences("NPSNSPref",
							Context.MODE_PRIVATE);
				}
			}
		}
		
		return pref;
	}	
	
	protected SharedPreferences.Editor getEditor() {
		// Each call returns a new Editor, and changes take effect only when the caller commits or
		// applies it.
		return getPref().edit();
	}
	
	protected int getFriendLimitCount() {
		
		final String test = "com.callalin.platform.sdk.sample";
		
		// Returns 10 only when the app's package name equals the string above; every other package
		// gets 100.
		if(test.equals(applicationContext.getPackageName())) {
			return 10;
		}
		
		return 100;
	}
	
}
