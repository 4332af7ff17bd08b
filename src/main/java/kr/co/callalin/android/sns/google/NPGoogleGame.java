/*
 * Wraps the Google Play Games client behind the NPAuthPlugin contract, giving the program sign-in,
 * sign-out, player profile, achievements, leaderboards, screen capture and player stats. One
 * GoogleApiClient is built in the constructor and rebuilt by createApiClient after exceptions, and
 * every call shares it. Most operations first check isConnected or a configured game app ID before
 * touching the client. Results go back to callers through NPAuthListener.onResult as a code, a
 * message and an optional Bundle, often holding a JSON string. Screens opened for a result report
 * back through callbacks registered on NPActivityResultManager under this class's request codes,
 * and login also depends on the connection callbacks this class implements.
 */
package kr.co.callalin.android.sns.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.games.stats.Stats;
import com.google.android.gms.games.video.Videos;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;

/**
 * createApiClient registers this object on the client, so onConnected, onConnectionSuspended and
 * onConnectionFailed run for every connect attempt. That includes attempts started by login, by
 * reconnection after suspension and by sign-in resolution.
 */
public class NPGoogleGame extends NPAuthPlugin implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    /**
     * Holder for one converted leaderboard entry. loadCurrentPlayerLeaderboardScore fills it and
     * serializes it with NXJsonUtil into the KEY_PLAYER_SCORE string.
     */
    public class NPGPlusLeaderboardScoreResult{
        public NPGoogleGameLeaderboardScore score;
    }

    /**
     * Holder for the converted achievement list. loadAchievementData serializes it with NXJsonUtil
     * into the KEY_ACH_LIST string.
     */
    public class NPGPlusAcheivementResult{
        public List<NPGoogleGameAchievement> achievements;
    }

    /**
     * Returned by getServiceName and placed under KEY_SNS_NAME by getAccessToken.
     */
    public static final String SERVICE_NAME         = "googlegame";

    private static final String KEY_CONNECTION_RESULT = "connectionResult";

    /**
     * Bundle key under which getUserInfo stores the last-played-with timestamp as decimal text.
     */
    private static final String LAST_PLAYED_WITH_TIMESTAMP = "lastPlayedWithTimeStamp`";

    /**
     * Request codes passed to startActivityForResult or startResolutionForResult, and also used as
     * keys in NPActivityResultManager. They must stay distinct so each screen's result reaches the
     * callback registered for it.
     */
    public static final int RC_SIGN_IN = 9011;
    public static final int REQUEST_PLAY_SERVICES_RESOLUTION = 9012;
    public static final int REQUEST_ACHIEVEMENTS = 9013;
    public static final int REQUEST_LEADERBOARD = 9014;
    public static final int REQUEST_SCREEN_CAPTURE = 9015;

    public static final int SERVICE_MISSING = 1;
    /**
     * Code handed to listeners on success. onConnected, getAccessToken and loadAchievementData
     * pass the literal 0 instead, which is the same value.
     */
    public static final int SUCCESS = 0;
    //Google Play Games activity result codes
    public static final int CODE_GOOGLEGAME_RECONNECT_REQUIRED = 10001;
    /**
     * The activity result codes in this group are matched against resultCode in the sign-in,
     * achievement and leaderboard callbacks. Those callbacks treat any code of 10001 or more as a
     * Games result, so every value here must stay at or above CODE_GOOGLEGAME_RECONNECT_REQUIRED.
     */
    public static final int CODE_GOOGLEGAME_SIGN_IN_FAILED = 10002;
    public static final int CODE_GOOGLEGAME_LICENSE_FAILED = 10003;
    public static final int CODE_GOOGLEGAME_APP_MISCONFIGURED = 10004;
    public static final int CODE_GOOGLEGAME_LEFT_ROOM = 10005;
    public static final int CODE_GOOGLEGAME_NETWORK_FAILURE = 10006;
    public static final int CODE_GOOGLEGAME_SEND_REQUEST_FAILED = 10007;
    public static final int CODE_GOOGLEGAME_INVALID_ROOM = 10008;

    //Plugin error codes
    public static final int CODE_GOOGLEGAME_GET_PERSON_FAILED = 90601;
    /**
     * Plugin error codes that this class hands to NPAuthListener. They run from 90601 to 90618,
     * well apart from the activity result group above.
     */
    public static final int CODE_GOOGLEGAME_GET_TOKEN_FAILED = 90602;
    public static final int CODE_GOOGLEGAME_GET_USERINFO_CONNECT_FAILED = 90603;
    public static final int CODE_GOOGLEGAME_GET_FRIENDS_CONNECT_FAILED = 90604;
    public static final int CODE_GOOGLEGAME_GAME_LOAD_ACHEIVE_FAIL = 90605;
    public static final int CODE_GOOGLEGAME_GET_FRIENDS_LOAD_DATA_FAILED = 90606;
    public static final int CODE_GOOGLEGAME_EXPIRE_TOKEN = 90607;
    public static final int CODE_GOOGLEGAME_LOGIN_GET_USERINFO_FAIL = 90608;
    public static final int CODE_GOOGLEGAME_GET_USERINFO_FAIL = 90609;
    public static final int CODE_GOOGLEGAME_LOGIN_FAIL = 90610;
    public static final int CODE_GOOGLEGAME_NOT_CONNECTED = 90611;
    public static final int CODE_GOOGLEGAME_RECOVERABLE_ERROR = 90612;
    public static final int CODE_GOOGLEGAME_NOT_SUPPORT_DEVICE = 90613;
    public static final int CODE_GOOGLEGAME_LOAD_CURRENT_PLAYER_SCORE_FAIL = 90614;
    public static final int CODE_GOOGLEGAME_CAPTURE_STATE_ALREADY_START = 90615;
    public static final int CODE_GOOGLEGAME_PLAYER_STATS_FAIL = 90616;
    public static final int CODE_GOOGLEGAME_PLAYER_STATS_NULL = 90617;
    public static final int CODE_GOOGLEGAME_LOGIN_USER_CANCEL = 90618;


    /**
     * Fixed messages paired with the matching codes. They report a missing connection, a missing
     * app ID, missing player stats and a capture overlay that is already showing.
     */
    public static final String STR_GOOGLEGAME_NOT_CONNECTED = "Not connected to google play game service.";
    public static final String STR_GOOGLEGAME_NOT_SUPPORTED = "Google play game service is not supported.";
    public static final String STR_GOOGLEGAME_PLAYER_STATS_NULL = "There is no google player stats data.";

    public static final String STR_GOOGLEGAME_ALREADY_SCREEN_CAPTURE = "Google screen capture function is already running.";

    /**
     * Activity used for sign-in resolution, popups and rebuilding the client. The constructor sets
     * it and login replaces it, so later resolutions and rebuilds use the activity from the most
     * recent login that started a connect.
     */
    private Activity activity;

    /**
     * Shared client for every Games call. It is never null after construction, but createApiClient
     * replaces it with a fresh, unconnected client whenever it runs after an exception.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Listener from the latest login that reached the connect path. onConnected and an
     * unresolvable onConnectionFailed report to it. It stays set afterwards, so later
     * reconnections report to it again.
     */
    private NPAuthListener loginListener;
    private NPActivityResultManager onActivityResultManager;
    /**
     * Game app ID read from the manifest meta-data. When it is null or empty the service is
     * treated as unsupported and many public methods return early.
     */
    private String gplusAppID;

    /**
     * True while a sign-in resolution screen is open. onConnectionFailed ignores failures until
     * the RC_SIGN_IN callback, a failed intent send or an unresolvable result clears it.
     */
    private boolean mResolvingConnectionFailure = false;
    /**
     * Starts true, so the first connection failure starts a resolution even without a login
     * request. onConnectionFailed clears it on first use, and nothing sets it again.
     */
    private boolean mAutoStartSignInflow = true;
    /**
     * Set by login and cleared by logout, the RC_SIGN_IN callback and onConnectionFailed. Together
     * with mAutoStartSignInflow it decides whether a failure opens the resolution screen.
     */
    private boolean mSignInClicked = false;

    /**
     * Reads the app ID, then builds the client without connecting it. Connecting happens only in
     * login, the sign-in callback, reconnection and failure handling.
     */
    public NPGoogleGame(final Activity activity) {
        super(activity.getApplicationContext());
        this.activity = activity;
        onActivityResultManager = NPActivityResultManager.getInstance();

        // The field has no initializer, so it is null here and the manifest is read on every
        // construction.
        if(gplusAppID == null){
            try {
                ApplicationInfo ai = applicationContext.getPackageManager()
                        .getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                // A manifest with no meta-data bundle, or without this entry, leaves the ID null,
                // which hasGplusAppID treats as unsupported.
                gplusAppID = bundle != null ? bundle.getString("com.google.android.gms.games.APP_ID") : null;
                ToyLog.it(NXToyIntegrationTestCode.ActivateGoogleSignIn, "Save google game key.", "gplusAppID", gplusAppID);
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown package also leaves the ID null instead of throwing out of the
                // constructor.
                gplusAppID = null;
            }
        }
        createApiClient(activity);
    }

    /**
     * Builds, but does not connect, a client on the application context with the Games API and the
     * games scope, using this object as both connection and failure listener. Popups are anchored
     * to the content view of the given activity. The field is replaced, so anything that later
     * reads mGoogleApiClient sees a client that stays unconnected until connect is called.
     */
    private void createApiClient(Activity activity) {
        this.mGoogleApiClient = new GoogleApiClient.Builder(activity.getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .setViewForPopups(activity.getWindow().getDecorView().findViewById(android.R.id.content))
                .build();
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    /**
     * Treats a null or empty app ID as missing. For example, absent meta-data gives null, and
     * login then reports CODE_NOT_SUPPORT.
     */
    private boolean hasGplusAppID() {
        return gplusAppID != null && !"".equals(gplusAppID);
    }


    /**
     * Reports unsupported when there is no app ID and success at once when already connected.
     * Otherwise it stores the activity and listener, marks a sign-in request and starts
     * connecting. The outcome arrives later: onConnected reports success, onConnectionFailed
     * either opens a resolution screen under RC_SIGN_IN or reports the error, and the callback
     * below handles the screen's result.
     */
    @Override
    public void login(@NonNull final Activity activity, final NPAuthListener listener) {
        if(!hasGplusAppID()){
            if(null != listener) listener.onResult(CODE_NOT_SUPPORT, STR_GOOGLEGAME_NOT_SUPPORTED, null);
        } else if(isConnected()){
            if(null != listener) {
                ToyLog.d("googleGame isConnected :" + isConnected());
                listener.onResult(SUCCESS, "success", null);
            }
        } else {
            this.activity = activity;
            this.loginListener = listener;
            this.mSignInClicked = true;
            // The callback is registered before connect so that it is in place if
            // onConnectionFailed starts a resolution screen.
            onActivityResultManager.registerActivityResultCallback(RC_SIGN_IN, new NPActivityResultManager.ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode == RC_SIGN_IN) {
                        // Clearing both flags lets a later failure open a new resolution screen
                        // once mSignInClicked is set again.
                        mSignInClicked = false;
                        mResolvingConnectionFailure = false;
                        if (resultCode == Activity.RESULT_OK) {
                            // After a successful resolution the client connects again, and
                            // onConnected then delivers success to loginListener.
                            mGoogleApiClient.connect();
                            // Registers this same callback again under RC_SIGN_IN, so a later
                            // resolution result is handled here too.
                            onActivityResultManager.registerActivityResultCallback(RC_SIGN_IN, this);
                        } else if (resultCode >= CODE_GOOGLEGAME_RECONNECT_REQUIRED) {
                            String message = null;
                            int errorCode = 0;
                            switch (resultCode) {
                                case CODE_GOOGLEGAME_RECONNECT_REQUIRED:
                                    message = "The GoogleApiClient is in an inconsistent state and must reconnect to the service to resolve the issue.";
                                    errorCode = NXToyErrorCode.GOOGLE_GAME_RECONNECT_REQUIRED.getCode();
                                    break;
                                case CODE_GOOGLEGAME_SIGN_IN_FAILED:
                                    message = "The attempt to sign in to the Games service failed.";
                                    errorCode = NXToyErrorCode.GOOGLE_GAME_SIGN_IN_FAILED.getCode();
                                    break;
                                case CODE_GOOGLEGAME_LICENSE_FAILED:
                                    message = "the game is not licensed to the user.";
                                    errorCode = NXToyErrorCode.GOOGLE_GAME_LICENSE_FAILED.getCode();
                                    break;
                                case CODE_GOOGLEGAME_APP_MISCONFIGURED:
                                    message = "the game is not properly configured to access the Games service.";
                                    errorCode = NXToyErrorCode.GOOGLE_GAME_APP_MISCONFIGURED.getCode();
                                    break;
                                case CODE_GOOGLEGAME_LEFT_ROOM:
                                    message = "the user explicitly chose to \"leave the room\" from the real-time multiplayer \"waiting room\" screen.";
                                    errorCode = NXToyErrorCode.GOOGLE_GAME_LEFT_ROOM.getCode();
                                    break;
                                case CODE_GOOGLEGAME_NETWORK_FAILURE:
                                    message = "the server request resulted in a network error.";
                                    errorCode = NXToyErrorCode.GOOGLE_GAME_NETWORK_FAILURE.getCode();
                                    break;
                                case CODE_GOOGLEGAME_SEND_REQUEST_FAILED:
                                    message = "sending a request from the \"send request\" screen failed.";
                                    errorCode = NXToyErrorCode.GOOGLE_GAME_SEND_REQUEST_FAILED.getCode();
                                    break;
                                case CODE_GOOGLEGAME_INVALID_ROOM:
                                    message = "a RealTimeWaitingRoom cannot be displayed because the room does not exist.";
                                    errorCode = NXToyErrorCode.GOOGLE_GAME_INVALID_ROOM.getCode();
                                    break;
                                default:
                                    message = "unknown error. google error code:" + resultCode;
                                    errorCode = CODE_UNKNOWN_ERROR;
                                    break;
                            }
                            if (null != listener) listener.onResult(errorCode, message, null);
                        }else{ //user cancel
                            // Every other code that is not RESULT_OK, such as RESULT_CANCELED (0)
                            // when the screen is backed out, is reported as a user cancel.
                            if(null != listener) listener.onResult(CODE_USER_CANCEL, "user cancel", null);
                        }
                    }
                }
            });
            // Starting the connection here is what triggers onConnected or onConnectionFailed.
            mGoogleApiClient.connect();
        }
    }

    /**
     * Clears the sign-in request, then signs out when connected. The disconnect and the success
     * report happen in the sign-out callback, which does not inspect the returned Status. When not
     * connected, the listener gets CODE_GOOGLEGAME_NOT_CONNECTED instead.
     */
    @Override
    public void logout(Context context, final NPAuthListener logoutListener) {
        mSignInClicked = false;
        if(isConnected()) {
            ToyLog.d("Logout Google Game. has Connectd Games.API :" + mGoogleApiClient.hasConnectedApi(Games.API) + ", getAppid :" + Games.getAppId(mGoogleApiClient));
            try{
                Games.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        mGoogleApiClient.disconnect();
                        if (null != logoutListener) logoutListener.onResult(SUCCESS, "", null);
                    }
                });
            }catch (Exception e){
                // If the sign-out call throws, the client is rebuilt from the stored activity,
                // leaving it unconnected, and the caller still receives success.
                ToyLog.d(e.toString());
                createApiClient(activity);
                if (null != logoutListener) logoutListener.onResult(SUCCESS, "", null);
            }
        } else{
            ToyLog.d("not connected. listener:" + logoutListener);
            if (null != logoutListener) logoutListener.onResult(CODE_GOOGLEGAME_NOT_CONNECTED, STR_GOOGLEGAME_NOT_CONNECTED, null);
        }
    }

    /**
     * Without an app ID it returns without calling the listener at all. Otherwise it disconnects a
     * connected client and reports success, or reports not connected. Unlike logout, it makes no
     * Games sign-out call.
     */
    public void disconnect(final NPAuthListener listener) {
        if(!hasGplusAppID()){
            return;
        }

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
            if(null != listener) listener.onResult(SUCCESS, "", null);
        } else{
            ToyLog.d("mGoogleApiClient null");
            if(null != listener) listener.onResult(CODE_GOOGLEGAME_NOT_CONNECTED, STR_GOOGLEGAME_NOT_CONNECTED, null);
        }
    }

    //맴버아이디
    public String getGcId() {
        // Returns the current player ID when connected, and an empty string otherwise.
        String id = "";
        if(isConnected()) {
            id = Games.Players.getCurrentPlayerId(mGoogleApiClient);
        }
        return id;
    }

    public String getName() {
        // An empty string covers both the unconnected case and a display name that
        // NXStringUtil.isNull rejects, so callers never receive null.
        String name = "";
        if(isConnected()) {
            name = Games.Players.getCurrentPlayer(mGoogleApiClient).getDisplayName();
            if (NXStringUtil.isNull(name)) {
                name = "";
            }
        }
        return name;
    }

    /**
     * The listener is called without a null check, so callers must pass one. When connected, the
     * bundle holds the player ID, the display name from getName, the icon URL (or an empty string)
     * and the last-played-with timestamp as text.
     */
    @Override
    public void getUserInfo(Context context,final NPAuthListener listener) {
        if(isConnected()) {
            Player player = Games.Players.getCurrentPlayer(mGoogleApiClient);
            Bundle bundle = new Bundle();
            //게임아이디
            bundle.putString("KEY_ID", Games.Players.getCurrentPlayerId(mGoogleApiClient));
            bundle.putString("KEY_PERSON_NAME", getName());
            //프로필이미지 url
            bundle.putString("KEY_PICTURE_URL",
                    player.getIconImageUri() == null ? "" : player.getIconImageUri().toString());
            // Concatenating with an empty string turns the long timestamp into its decimal text.
            bundle.putString(LAST_PLAYED_WITH_TIMESTAMP,"" + player.getLastPlayedWithTimestamp());

            listener.onResult(SUCCESS, "", bundle);
            ToyLog.d("getUserInfo " + Games.Players.getCurrentPlayerId(mGoogleApiClient));
        } else{
            listener.onResult(CODE_GOOGLEGAME_NOT_CONNECTED, "api client not connected", null);
        }
    }

    /**
     * Always reports CODE_NOT_SUPPORT without touching the client. The listener must be non-null.
     */
    @Override
    public void getFriends(Context context, final boolean nextPage, final NPAuthFriendsListener listener) {
        listener.onResult(CODE_NOT_SUPPORT, "not supported", false, null);
    }

    /**
     * Requests nothing from the service. The bundle always holds the service name and a fixed
     * string, reported with code 0 whether or not the client is connected.
     */
    @Override
    public void getAccessToken(final Context context, final NPAuthListener listener) {

        Bundle bundle = new Bundle();
        bundle.putString("KEY_SNS_NAME", SERVICE_NAME);
        bundle.putString("KEY_ACCESSTOKEN", "GoogleGame_Token");

        listener.onResult(0,"",bundle);
    }

    /**
     * Turns isConnected into a listener result. The listener must be non-null.
     */
    @Override
    public void isConnect(final Context context, final NPAuthListener listener) {
        if(this.isConnected()) {
            listener.onResult(SUCCESS, "", null);
        } else{
            listener.onResult(CODE_GOOGLEGAME_NOT_CONNECTED, "not connected", null);
        }
    }

    @Override
    public boolean isConnected() {
        // Reads the current client, so after createApiClient replaces it this returns false until
        // a new connect completes.
        return mGoogleApiClient.isConnected();
    }

    /**
     * Unlocks without waiting, and no result is reported. Popups are first pointed at the given
     * activity's content view. An exception goes to onExecutionError, which rebuilds the client
     * without telling the caller.
     */
    public void unlockAchievement(@NonNull Activity activity, String achievemnetID){
        ToyLog.d("achievementID " + achievemnetID);
        try {
            Games.setViewForPopups(mGoogleApiClient, activity.getWindow().getDecorView().findViewById(android.R.id.content));
            Games.Achievements.unlock(mGoogleApiClient, achievemnetID);
        } catch (Exception e){
            onExecutionError(e, null);
        }
    }

    /**
     * Same unlock, but the result's status code and its GamesStatusCodes.getStatusString text go
     * to the listener. A thrown exception instead reports not connected through onExecutionError.
     */
    public void unlockAchievementImmediate(@NonNull Activity activity, String achievemnetID, final NPAuthListener listener){
        ToyLog.d("achievementID " + achievemnetID);
        try {
            Games.setViewForPopups(mGoogleApiClient, activity.getWindow().getDecorView().findViewById(android.R.id.content));
            Games.Achievements.unlockImmediate(mGoogleApiClient, achievemnetID).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                @Override
                public void onResult(@NonNull Achievements.UpdateAchievementResult updateAchievementResult) {
                    // The Games status code is passed straight through as the result code, so on
                    // this path callers see Games status codes rather than the plugin codes above.
                    if(null != listener) listener.onResult(updateAchievementResult.getStatus().getStatusCode(), GamesStatusCodes.getStatusString(updateAchievementResult.getStatus().getStatusCode()), null);
                }
            });
        } catch (Exception e){
            onExecutionError(e, listener);
        }
    }


    /**
     * Adds i steps to the achievement without waiting for a result. An exception only rebuilds the
     * client through onExecutionError.
     */
    public void incrementAchievement(Activity activity, String achievemnetID, int i){
        ToyLog.d("achievementID " + achievemnetID);
        try {
            Games.Achievements.increment(mGoogleApiClient, achievemnetID, i);
        } catch (Exception e){
            onExecutionError(e, null);
        }
    }

    /**
     * Adds i steps and reports the Games status code and its text to the listener once the update
     * completes.
     */
    public void incrementAchievementImmediate(Activity activity, String achievemnetID, int i, final NPAuthListener listener){
        ToyLog.d("achieveMentID " + achievemnetID);
        try {
            Games.Achievements.incrementImmediate(mGoogleApiClient, achievemnetID, i).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                @Override
                public void onResult(@NonNull Achievements.UpdateAchievementResult updateAchievementResult) {
                    if(null != listener) listener.onResult(updateAchievementResult.getStatus().getStatusCode(), GamesStatusCodes.getStatusString(updateAchievementResult.getStatus().getStatusCode()), null);
                }
            });
        } catch (Exception e){
            onExecutionError(e, listener);
        }
    }

    /**
     * Sets the achievement's step count to i without waiting for a result. An exception only
     * rebuilds the client.
     */
    public void setStepsAchievement(Activity activity, String achievemnetID, int i){
        ToyLog.d("achievementID " + achievemnetID);
        try {
            Games.Achievements.setSteps(mGoogleApiClient, achievemnetID, i);
        } catch (Exception e){
            onExecutionError(e, null);
        }
    }

    /**
     * Sets the step count to i and reports the Games status code and its text once the update
     * completes.
     */
    public void setStepsAchievementImmediate(Activity activity, String achievemnetID, int i, final NPAuthListener listener){
        ToyLog.d("achievementID " + achievemnetID);
        try {
            Games.Achievements.setStepsImmediate(mGoogleApiClient, achievemnetID, i).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                @Override
                public void onResult(@NonNull Achievements.UpdateAchievementResult updateAchievementResult) {
                    if(null != listener) listener.onResult(updateAchievementResult.getStatus().getStatusCode(), GamesStatusCodes.getStatusString(updateAchievementResult.getStatus().getStatusCode()), null);
                }
            });
        } catch (Exception e){
            onExecutionError(e, listener);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Runs for every successful connect, reconnects after suspension included. Each time it
        // reports 0 to the last login listener, if one is set.
        ToyLog.d("NPGoogleGame, onConnected");
        if(null != loginListener) loginListener.onResult(0, "", null);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnecting right away means onConnected notifies loginListener again once the
        // connection returns.
        ToyLog.d("NPGoogleGame, onConnectionSuspended");
        // Attempt to reconnect
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Starts a resolution only when a login asked for one or on the first failure; other
        // failures are dropped without a report. Before launching, both request flags are cleared
        // and mResolvingConnectionFailure is set, so repeated failures do not open more screens.
        // For example, login sets mSignInClicked, connect fails with a resolvable result, the
        // screen opens under RC_SIGN_IN, and the callback registered in login receives its
        // outcome.
        ToyLog.d("NPGoogleGame, onConnectionFailed, mResolvingConnetionFailure:" + mResolvingConnectionFailure);

        // If we are already in an error resolution flow, do nothing
        // until the flow is done.
        if (mResolvingConnectionFailure) {
            return;
        }
        ToyLog.d("signinClicked :" + mSignInClicked + "  autoStartSigninFlow:" + mAutoStartSignInflow);

        if (mSignInClicked || mAutoStartSignInflow) {
            mAutoStartSignInflow = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = true;

            if (connectionResult.hasResolution()) {
                try {
                    ToyLog.d("connectionResult.startResolutionForResult");
                    // Launched on the stored activity, so its result returns to that activity
                    // under RC_SIGN_IN.
                    connectionResult.startResolutionForResult(activity, RC_SIGN_IN);
                } catch (IntentSender.SendIntentException e) {
                    // The intent was canceled before it was sent.  Return to the default
                    // state and attempt to connect to get an updated ConnectionResult.
                    ToyLog.d("IntentSender.SendIntentException e:" + e.toString());
                    mGoogleApiClient.connect();
                    // Clears the resolving flag so a later failure is examined again instead of
                    // being ignored.
                    mResolvingConnectionFailure = false;
                }
            } else{
                ToyLog.d("not resolvable... so show an error message loginListener:" + loginListener);
                // not resolvable... so report the error to the login listener
                if(null != loginListener) loginListener.onResult(connectionResult.getErrorCode(), connectionResult.getErrorMessage(), null);
                mResolvingConnectionFailure = false;

            }


        }
    }


    /**
     * Loads achievements, passing isReload to the load call, converts each one into
     * NPGoogleGameAchievement and reports the list as JSON under KEY_ACH_LIST. There is no app ID
     * check here, and the listener is called without a null check.
     */
    public void loadAchievementData(Activity activity, boolean isReload, final NPAuthListener listener){
        try {
            Games.Achievements.load(mGoogleApiClient, isReload).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
                @Override
                public void onResult(@NonNull Achievements.LoadAchievementsResult achievementLoadResult) {
                    if(achievementLoadResult.getStatus().isSuccess()) {
                        AchievementBuffer buffer = achievementLoadResult.getAchievements();
                        NPGPlusAcheivementResult result = new NPGPlusAcheivementResult();
                        List<NPGoogleGameAchievement> saveBuffer = new ArrayList<NPGoogleGameAchievement>();
                        for (Achievement achievement : buffer) {
                            NPGoogleGameAchievement temp = new NPGoogleGameAchievement();
                            temp.achievementID = achievement.getAchievementId();
                            temp.name = achievement.getName();
                            temp.type = achievement.getType();
                            temp.state = achievement.getState();

                            // Step counts are copied only for type 1. Other types keep the
                            // holder's default values.
                            if(achievement.getType() == 1){
                                temp.currentSteps = achievement.getCurrentSteps();
                                temp.totalSteps = achievement.getTotalSteps();
                            }

                            saveBuffer.add(temp);
                        }
                        // Closed only after the loop, because the Achievement objects are read
                        // from the buffer while iterating.
                        buffer.close();

                        result.achievements = saveBuffer;

                        String value = NXJsonUtil.toJsonString(result);
                        ToyLog.d(value);
                        Bundle bundle = new Bundle();
                        bundle.putString("KEY_ACH_LIST", value);
                        listener.onResult(0, "", bundle);
                    } else{
                        ToyLog.d("loadAchievementData error message:" + achievementLoadResult.getStatus().getStatusMessage());
                        // A failed load reports CODE_GOOGLEGAME_GAME_LOAD_ACHEIVE_FAIL with the
                        // status message.
                        listener.onResult(CODE_GOOGLEGAME_GAME_LOAD_ACHEIVE_FAIL, achievementLoadResult.getStatus().getStatusMessage(), null);
                    }
                }
            });
        } catch(Exception e){
            onExecutionError(e, listener);
        }
    }

    /**
     * Opens the achievements screen and reports when it closes. With no app ID it returns without
     * calling the listener.
     */
    public void showAchievement(@NonNull final Activity activity, final NPAuthListener listener){
        if(!hasGplusAppID()){
            return;
        }

        try {
            onActivityResultManager.registerActivityResultCallback(REQUEST_ACHIEVEMENTS, new NPActivityResultManager.ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Codes of 10001 or more are reported only for reconnect required, which also
                    // runs logout. For example, 10001 logs out and passes 10001 with the
                    // logged-out message, and 10002 reports nothing. Any lower code, such as
                    // RESULT_CANCELED, reports SUCCESS.
                    if(resultCode >= CODE_GOOGLEGAME_RECONNECT_REQUIRED){
                        if(resultCode == CODE_GOOGLEGAME_RECONNECT_REQUIRED){
                            // logout gets a null listener, so its own result is dropped and only
                            // the message below reaches the caller.
                            logout(activity, null);
                            if(null != listener) listener.onResult(resultCode, "You have been logged out of Google.", null);
                        }
                    } else{
                        if(null != listener) listener.onResult(SUCCESS, "", null);
                    }
                }
            });
            // Registration comes first so the callback exists before the screen can return.
            activity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
        } catch(Exception e){
            onExecutionError(e,listener);
        }
    }

    /**
     * Sends the score without waiting for a result. With no app ID nothing is sent and nothing is
     * reported.
     */
    public void submitScore(Activity activity, String leaderBoardID, long score){
        ToyLog.d("leaderBoardID " + leaderBoardID + " " + score);
        if(!hasGplusAppID()){
            return;
        }
        try {
            Games.Leaderboards.submitScore(mGoogleApiClient, leaderBoardID, score);
        } catch(Exception e){
            onExecutionError(e, null);
        }
    }

    /**
     * Reports the Games status code and its text once submission completes. With no app ID it
     * returns without calling the listener.
     */
    public void submitScoreImmediate(Activity activity, String leaderBoardID, long score, final NPAuthListener listener){
        ToyLog.d("leaderBoardID " + leaderBoardID + " " + score);
        if(!hasGplusAppID()){
            return;
        }

        try {
            Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, leaderBoardID, score).setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>() {
                @Override
                public void onResult(@NonNull Leaderboards.SubmitScoreResult submitRosult) {
                    if(null != listener) listener.onResult(submitRosult.getStatus().getStatusCode(), GamesStatusCodes.getStatusString(submitRosult.getStatus().getStatusCode()), null);
                }
            });
        } catch(Exception e){
            onExecutionError(e,listener);
        }
    }

    /**
     * Opens one leaderboard when an ID is given, otherwise the list of all leaderboards. The close
     * is handled as in showAchievement, with the same rule for codes of 10001 or more.
     */
    public void showLeaderBoard(@NonNull final Activity activity, final String leaderboardID, final NPAuthListener listener){
        ToyLog.d("leaderBoardID " + leaderboardID);
        if(!hasGplusAppID()){
            return;
        }

        try {
            onActivityResultManager.registerActivityResultCallback(REQUEST_LEADERBOARD, new NPActivityResultManager.ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if(resultCode >= CODE_GOOGLEGAME_RECONNECT_REQUIRED){
                        if(resultCode == CODE_GOOGLEGAME_RECONNECT_REQUIRED){
                            logout(activity, null);
                            if(null != listener) listener.onResult(resultCode, "You have been logged out of Google.", null);
                        }
                    } else{
                        if(null != listener) listener.onResult(SUCCESS, "", null);
                    }
                }
            });
            if(NXStringUtil.isNotNull(leaderboardID)){
                activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, leaderboardID), REQUEST_LEADERBOARD);
            } else{
                activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), REQUEST_LEADERBOARD);
            }
        } catch(Exception e){
            onExecutionError(e,listener);
        }
    }
    /**
     * Delegates with an empty ID, leaving the NXStringUtil.isNotNull test in showLeaderBoard to
     * choose which screen opens.
     */
    public void showAllLeaderBoard(@NonNull final Activity activity, final NPAuthListener listener){
        showLeaderBoard(activity, "", listener);
    }

    /**
     * Loads the player's score on one leaderboard, passing timeSpan and collection through
     * unchanged, and reports it as JSON under KEY_PLAYER_SCORE. The listener is called without a
     * null check.
     */
    public void loadCurrentPlayerLeaderboardScore(Activity activity, String leaderboardID, int timeSpan, int collection, final NPAuthListener listener){
        if(!hasGplusAppID()){
            return;
        }

        try
        {
            Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mGoogleApiClient, leaderboardID, timeSpan, collection).setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                @Override
                public void onResult(@NonNull Leaderboards.LoadPlayerScoreResult currentScoreResult) {
                    if(currentScoreResult.getStatus().isSuccess()) {
                        NPGPlusLeaderboardScoreResult result = new NPGPlusLeaderboardScoreResult();
                        LeaderboardScore score = currentScoreResult.getScore();
                        if(score != null){
                            ToyLog.d("current score:" + score.toString());

                            NPGoogleGameLeaderboardScore tempScore = new NPGoogleGameLeaderboardScore();
                            tempScore.displayRank = score.getDisplayRank();
                            tempScore.displayScore = score.getDisplayScore();
                            tempScore.rank = score.getRank();
                            tempScore.rawScore = score.getRawScore();
                            tempScore.scoreHolderDisplayName = score.getScoreHolderDisplayName();
                            // Missing image URIs become empty strings rather than nulls in the
                            // JSON.
                            tempScore.scoreHolderHiResImageUrl = score.getScoreHolder().getHiResImageUri() == null ? "" : score.getScoreHolder().getHiResImageUri().toString();
                            tempScore.scoreHolderIconImageUrl = score.getScoreHolder().getIconImageUri() == null ? "" : score.getScoreHolder().getIconImageUri().toString();
                            tempScore.scoreTag = score.getScoreTag();
                            tempScore.timestampMillis = score.getTimestampMillis();

                            result.score = tempScore;

                            String value = NXJsonUtil.toJsonString(result);

                            ToyLog.d(value + "");

                            Bundle bundle = new Bundle();

                            bundle.putString("KEY_PLAYER_SCORE", value);
                            listener.onResult(SUCCESS, "", bundle);
                        } else{
                            // A player with no score is still a success, reported with an empty
                            // KEY_PLAYER_SCORE value. Callers must therefore test for an empty
                            // string rather than a missing key.
                            ToyLog.d("current score null");

                            Bundle bundle = new Bundle();

                            bundle.putString("KEY_PLAYER_SCORE", "");
                            listener.onResult(SUCCESS, "", bundle);
                        }
                    } else{
                        ToyLog.d("loadCurrentPlayerLeaderboardScore error message:" + currentScoreResult.getStatus().getStatusMessage());
                        // Failures report CODE_GOOGLEGAME_LOAD_CURRENT_PLAYER_SCORE_FAIL with the
                        // status message.
                        listener.onResult(CODE_GOOGLEGAME_LOAD_CURRENT_PLAYER_SCORE_FAIL, currentScoreResult.getStatus().getStatusMessage(), null);
                    }
                }
            });
        } catch(Exception e){
            onExecutionError(e,listener);
        }

    }

    /**
     * First asks for the capture state. It opens the capture overlay only when that call succeeded
     * and the overlay is not already visible. The listener gets SUCCESS when the overlay screen
     * returns, whatever its result code.
     */
    public void screenCapture(@NonNull final Activity activity, final NPAuthListener listener){

        if(!hasGplusAppID()){
            return;
        }

        try {
            Games.Videos.getCaptureState(mGoogleApiClient).setResultCallback(new ResultCallback<Videos.CaptureStateResult>() {
                @Override
                public void onResult(@NonNull Videos.CaptureStateResult captureStateResult) {
                    int code = captureStateResult.getStatus().getStatusCode();
                    // A non-OK status code is passed through unchanged. Appending an empty string
                    // turns a null status message into the text "null".
                    if(code != GamesStatusCodes.STATUS_OK){
                        if(null != listener) listener.onResult(captureStateResult.getStatus().getStatusCode(), captureStateResult.getStatus().getStatusMessage() + "", null);
                    } else{
                        if(captureStateResult.getStatus().isSuccess() && !captureStateResult.getCaptureState().isOverlayVisible()){
                            Intent captureIntent = Games.Videos.getCaptureOverlayIntent(mGoogleApiClient);

                            onActivityResultManager.registerActivityResultCallback(REQUEST_SCREEN_CAPTURE, new NPActivityResultManager.ActivityResultCallback() {
                                @Override
                                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                    if(null != listener) listener.onResult(SUCCESS, "", null);
                                }
                            });
                            activity.startActivityForResult(captureIntent, REQUEST_SCREEN_CAPTURE);
                        } else{
                            // An overlay that is already visible is reported as
                            // CODE_GOOGLEGAME_CAPTURE_STATE_ALREADY_START.
                            if(null != listener) listener.onResult(CODE_GOOGLEGAME_CAPTURE_STATE_ALREADY_START, STR_GOOGLEGAME_ALREADY_SCREEN_CAPTURE, null);
                        }
                    }
                }
            });
        } catch(Exception e){
            onExecutionError(e,listener);
        }

    }

    /**
     * Loads player stats, passing isForceReload to the load call, copies them into
     * NPGooglePlayerStats and reports them as JSON under KEY_PLAYER_STATS. A successful load
     * without stats gives CODE_GOOGLEGAME_PLAYER_STATS_NULL. A failed load gives
     * CODE_GOOGLEGAME_PLAYER_STATS_FAIL with the status message.
     */
    public void getPlayerStats(boolean isForceReload, final NPAuthListener listener){
        if(!hasGplusAppID()){
            return;
        }

        try{
            Games.Stats.loadPlayerStats(mGoogleApiClient, isForceReload).setResultCallback(new ResultCallback<Stats.LoadPlayerStatsResult>() {
                @Override
                public void onResult(@NonNull Stats.LoadPlayerStatsResult loadPlayerStatsResult) {
                    if(loadPlayerStatsResult.getStatus().isSuccess()){
                        PlayerStats stats = loadPlayerStatsResult.getPlayerStats();
                        if(stats != null){
                            ToyLog.d("player stats is not null");

                            NPGooglePlayerStats playerStats = new NPGooglePlayerStats();
                            playerStats.averageSessionLength = stats.getAverageSessionLength();
                            playerStats.churnProbability = stats.getChurnProbability();
                            playerStats.daysSinceLastPlayed = stats.getDaysSinceLastPlayed();
                            playerStats.highSpenderProbability = stats.getHighSpenderProbability();
                            playerStats.numberOfPurchases = stats.getNumberOfPurchases();
                            playerStats.numberOfSessions = stats.getNumberOfSessions();
                            playerStats.sessionPercentile = stats.getSessionPercentile();
                            playerStats.spendPercentile = stats.getSpendPercentile();
                            playerStats.spendProbability = stats.getSpendProbability();
                            playerStats.totalSpendNext28Days = stats.getTotalSpendNext28Days();


                            String data = NXJsonUtil.toJsonString(playerStats);
                            ToyLog.d(data + "");

                            Bundle bundle = new Bundle();
                            bundle.putString("KEY_PLAYER_STATS", data);
                            if (null != listener) listener.onResult(SUCCESS, "", bundle);
                        } else{
                            ToyLog.d("player stats is null");
                            if(null != listener) listener.onResult(CODE_GOOGLEGAME_PLAYER_STATS_NULL, STR_GOOGLEGAME_PLAYER_STATS_NULL, null);
                        }
                    } else{
                        ToyLog.d("get player stats error message:" + loadPlayerStatsResult.getStatus().getStatusMessage());
                        if(null != listener) listener.onResult(CODE_GOOGLEGAME_PLAYER_STATS_FAIL, loadPlayerStatsResult.getStatus().getStatusMessage(), null);
                    }
                }
            });
        } catch(Exception e){
            onExecutionError(e,listener);
        }
    }
    /**
     * Shared catch handler: logs the exception, replaces the client with a new unconnected one
     * built from the stored activity, and reports not connected when a listener is given. Because
     * the new client has not connected, isConnected returns false until a later login connects it.
     */
    private void onExecutionError(final Exception e, final NPAuthListener listener){
        ToyLog.d(e.toString());
        createApiClient(this.activity);
        if(null != listener) listener.onResult(CODE_GOOGLEGAME_NOT_CONNECTED, STR_GOOGLEGAME_NOT_CONNECTED, null);
    }
}
