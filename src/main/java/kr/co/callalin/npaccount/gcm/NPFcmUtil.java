/*
 * Registers the device for Firebase Cloud Messaging and caches the token in private
 * SharedPreferences, keyed together with the app version code. initializeFCM checks Google Play
 * services and the store package, then reuses a cached token if its stored version code matches
 * the running app. Otherwise it fetches a new token on a background thread and saves it through
 * storeRegistrationToken. Outcomes reach the caller through NPGCMListener codes, while the boolean
 * return only says whether a token was present or a fetch was started. getValidNotificationCount
 * separately counts active notifications.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXPackageUtil;
import com.callalin.core.util.NXStringUtil;

import java.io.IOException;

import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.npaccount.listener.NPGCMListener;

public class NPFcmUtil {
	
	/**
	 * The version code is saved next to the token so that getRegistrationToken can discard a token
	 * written by a different build.
	 */
	private final String PROPERTY_REG_TOKEN = "registration_id";
	private final String PROPERTY_APP_VERSION = "appVersion";
		
	public boolean initializeFCM(final Activity activity, final NPGCMListener NPGCMListener, boolean isSkipGoogleErrorDialog, final String senderID) {
		//FCM register flow
		// 1. Check GooglePlayService is available // check current device GooglePlayService
		// 2. Check cached registration token is valid // if current version of app is not updated, old token could be valid
		// 3. Get Registration Token // get new registration token.
		// 4. Store the new registration token in the cache.
		
		boolean result = false;
		
		int googlePlayServiceAvailable = NPGoogleSignIn.isAvailable(activity, false);
		
		// The store package is looked up only when Play services report SUCCESS. If the package is
		// missing, the listener gets 1 and false is returned before any token work.
		if (googlePlayServiceAvailable == ConnectionResult.SUCCESS) {
			try {
				activity.getPackageManager().getApplicationInfo("com.android.vending", 0);
			} catch (PackageManager.NameNotFoundException e) {
				ToyLog.d("Google init fail, Android market is not installed.");
				if(NPGCMListener != null){
					NPGCMListener.onResult(1);
				}
				return result;
			}
		}
		
		if( googlePlayServiceAvailable != ConnectionResult.SUCCESS) {
			ToyLog.d("Google sign-in not available.");
			// This second check's return value is ignored. The listener receives the status from
			// the first check, and false is returned.
			NPGoogleSignIn.isAvailable(activity, isSkipGoogleErrorDialog ? false : true);
			if(NPGCMListener != null) {
				NPGCMListener.onResult(googlePlayServiceAvailable);
			}
		} else {
			final Context context = activity.getApplicationContext();
			
			// An empty string here means no token or a version mismatch, for example a token
			// stored at version 5 and read by version 6. That leads to a new fetch.
			String registrationID = getRegistrationToken(context);	
			
			if(NXStringUtil.isNotNull(registrationID)){
				if(NPGCMListener != null) {
					NPGCMListener.onResult(0);
				}
				result = true;
			} else {
				//Make token
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							ToyLog.d("Try to make registration Token");
							// getToken blocks, so it runs off the calling thread. The listener is
							// called after the attempt whether the fetch succeeded or threw, and
							// in both cases with NXToyErrorCode.SUCCESS.
							String registrationToken = FirebaseInstanceId.getInstance().getToken(senderID, "FCM");
							storeRegistrationToken(context, registrationToken); // save token
							ToyLog.d("Success to make registration token");
						} catch (IOException e){
							ToyLog.d("Fail to make registration Token, Error :" + e.getMessage());
						} catch (IllegalStateException e){
							ToyLog.e(e.toString());
						}
						if(NPGCMListener != null) {
							NPGCMListener.onResult(NXToyErrorCode.SUCCESS.getCode());
						}
					}
				}).start();
				// true is returned at once, before the token exists, so a caller that needs the
				// token must wait for the listener.
				result = true;
			}
		}
		
		return result;
	}
	
	public String getRegistrationToken(Context context) {
		SharedPreferences prefs = getFcmPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_TOKEN, "");
		
		if (NXStringUtil.isNull(registrationId)) {
			ToyLog.d("Registration Token is empty.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = NXPackageUtil.getAppVersionCode(context);
		
		// A missing stored version reads as Integer.MIN_VALUE, which differs from any ordinary
		// version code, so a token saved without a version is ignored.
		if (registeredVersion != currentVersion) {
			ToyLog.d("App version changed.");
			return "";
		}		
		
		return registrationId;
	}

	public void storeRegistrationToken(Context context, String registrationID){
		int appVersion = NXPackageUtil.getAppVersionCode(context);
		ToyLog.d("Store registrationToken, app version " + appVersion);
		
		SharedPreferences prefs = getFcmPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_TOKEN, registrationID);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously, and here it runs on the background thread started by
		// initializeFCM. The version stored is the one running at the time.
		editor.commit();
	}
	
	private SharedPreferences getFcmPreferences(Context context) {
		return context.getSharedPreferences("NPAccountGCMPref",
				Context.MODE_PRIVATE);
	}

	/**
	 * Returns -1 on SDK levels up to M, where the active list is not read, and also when the list
	 * is null. Otherwise it counts every active notification and subtracts one if any has id
	 * groupId; for example, 4 active notifications including that id give 3.
	 */
	public int getValidNotificationCount(NotificationManager notificationManager, int groupId) {
		int currentAllNotiCnt = -1;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
			StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
			if (null == activeNotifications) {
				return currentAllNotiCnt;
			}
			currentAllNotiCnt = activeNotifications.length;
			for(StatusBarNotification statusBarNotification : activeNotifications){
				if (statusBarNotification.getId() == groupId) {
					currentAllNotiCnt--;
					// Only the first matching id is subtracted.
					break;
				}
			}
		}
		return currentAllNotiCnt;
	}
}
