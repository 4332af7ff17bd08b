/*
 * Opens the community screen. It asks the server for community data with the stored client id and
 * the locale's country code. It then either reports the failure to a listener or starts
 * NXPCommunityActivity with the result serialized into the intent. The banner-click and close
 * listeners cannot travel in an intent, so a lifecycle callback hands them to the activity when it
 * is created. The same callback unregisters itself when that activity is destroyed. The single
 * shared callback field also acts as a guard: while one is registered, a later successful request
 * opens no second screen.
 */
package kr.co.callalin.npaccount.board;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter;
import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.board.request.NXToyGetCommunityRequest;
import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;
import kr.co.callalin.npaccount.listener.NPBannerClickListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.board.NXPCommunityActivity;
import kr.co.callalin.toy.listener.NPListener;

public class NXPCommunityManager {

    /**
     * Holder idiom: the instance is created on first getInstance call, and the JVM's class
     * initialization makes that creation happen once.
     */
    private static class Singleton{
        public static final NXPCommunityManager instance = new NXPCommunityManager();
    }

    public static NXPCommunityManager getInstance(){ return Singleton.instance; }

    /**
     * Non-null from the moment a community screen is about to open until an NXPCommunityActivity
     * is destroyed. While it is set, showCommunity does not start another activity.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = null;

    /**
     * 커뮤니티 메인을 보여준다.
     * @param activity
     * @param bannerClickListener
     * @param closeListener
     * @param failedListener
     */
    public void showCommunity(final Activity activity, final NPBannerClickListener bannerClickListener, final NPCloseListener closeListener, final NPListener failedListener){

        // The request is keyed by the stored service client id and the current locale's country
        // code.
        String clientId = NXToyCommonPreferenceController.getInstance().getServiceClientId();
        String countryCode = NXToyLocaleManager.getInstance(activity.getApplicationContext()).getCountry().getCountryCode();
        NXToyGetCommunityRequest request = new NXToyGetCommunityRequest(clientId, countryCode);
        // The response arrives asynchronously in onComplete. All branching on the result happens
        // there.
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {

                // Relies on the postman returning an NXToyGetCommunityResult for this request
                // type.
                NXToyGetCommunityResult getCommunityResult = (NXToyGetCommunityResult) result;
                // These server codes are shifted into the community-unavailable range: a code of 7
                // becomes 7 plus COMMUNITY_NOT_AVAILABLE's code. Any other code passes through
                // unchanged.
                switch(getCommunityResult.errorCode){
                    case 1:
                    case 4:
                    case 7:
                    case 8:
                    case 14:
                    case 99:
                        getCommunityResult.errorCode += NXToyErrorCode.COMMUNITY_NOT_AVAILABLE.getCode();
                        break;
                }

                // Maintenance is handled like success: the screen still opens, with
                // maintenanceMode telling it which case applies.
                boolean maintenanceMode = (getCommunityResult.errorCode == NXToyErrorCode.COMMUNITY_MAINTENANCE.getCode());
                // Any other non-success code goes only to failedListener. Without that listener
                // the failure is dropped silently.
                if(getCommunityResult.errorCode != NXToyErrorCode.SUCCESS.getCode() && maintenanceMode == false){

                    if(failedListener != null) {
                        // A fresh NXToyResult is built so the caller gets the error fields tagged
                        // as a ShowCommunity request rather than the raw community result.
                        NXToyResult getCommunityFailedResult = new NXToyResult();
                        getCommunityFailedResult.errorCode = getCommunityResult.errorCode;
                        getCommunityFailedResult.errorText = getCommunityResult.errorText;
                        getCommunityFailedResult.errorDetail = getCommunityResult.errorDetail;
                        getCommunityFailedResult.requestTag = NXToyRequestTag.ShowCommunity.getValue();
                        failedListener.onResult(getCommunityFailedResult);
                    }

                } else {

                    // If a previous community screen's callbacks are still registered, nothing is
                    // started and no listener is called.
                    if(NXPCommunityManager.this.addActivityLifecycleCallbacks(bannerClickListener, closeListener)) {
                        NXPCommunityManager.this.startCommunityActivity(activity, getCommunityResult, maintenanceMode);
                    }

                }

            }
        });

    }

    /**
     * Returns false and changes nothing when callbacks are already registered. Otherwise it
     * registers a new adapter that captures these listeners and returns true. Either listener may
     * be null and is handed on as is.
     */
    private boolean addActivityLifecycleCallbacks(@Nullable final NPBannerClickListener bannerClickListener, @Nullable final NPCloseListener closeListener){

        if(activityLifecycleCallbacks != null){
            return false;
        }else{

            activityLifecycleCallbacks = new NXPActivityLifecycleCallbackAdapter(){

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    super.onActivityCreated(activity, savedInstanceState);

                    // Compares exact class names, so a subclass of NXPCommunityActivity would not
                    // receive the listeners.
                    if(NXPCommunityActivity.class.getName().equals(activity.getClass().getName())){
                        NXPCommunityActivity nxpCommunityActivity = (NXPCommunityActivity) activity;
                        nxpCommunityActivity.setBannerClickListener(bannerClickListener);
                        nxpCommunityActivity.setCloseListener(closeListener);
                    }

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    super.onActivityDestroyed(activity);

                    // Destroying the community activity clears the guard field, which lets the
                    // next showCommunity call open a screen again.
                    if(NXPCommunityActivity.class.getName().equals(activity.getClass().getName())){
                        removeActivityLifecycleCallbacks();
                    }

                }

            };

            NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(activityLifecycleCallbacks);
            return true;

        }

    }

    /**
     * Idempotent: a second call finds the field null and does nothing.
     */
    private void removeActivityLifecycleCallbacks(){

        if(activityLifecycleCallbacks != null){
            NXPActivityLifecycleCallbackManager.getInstance().removeActivityLifecycleCallbacks(activityLifecycleCallbacks);
            activityLifecycleCallbacks = null;
        }

    }

    /**
     * The whole community result goes to the activity as one JSON string. If serialization throws,
     * the exception is logged and the activity is still started, with a null communityInfo extra.
     */
    private void startCommunityActivity(@NonNull Activity activity, @NonNull NXToyGetCommunityResult getCommunityResult, boolean maintenanceMode){

        String communityInfo = null;
        try {
            communityInfo = NXJsonUtil.toJsonString(getCommunityResult);
        }catch(Exception e){
            ToyLog.d("Failed toJsonString communityInfo. Exception : " + e.toString());
            e.printStackTrace();
        }

        Intent intent = new Intent(activity, NXPCommunityActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an instance already running in the task is brought to the
        // top and given the new intent instead of being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("communityInfo", communityInfo);
        intent.putExtra("maintenanceMode", maintenanceMode);

        activity.startActivity(intent);

    }

}
