/*
 * Implements an authentication plugin that signs a user in through a web auth dialog and keeps the
 * resulting tokens in a session held by NPNXNetSessionManager. Login clears the session and shows
 * NPNXNetAuthDialog. When the dialog closes successfully, its ticket is exchanged for tokens and
 * then the user id is fetched before the NPAuthListener hears the outcome. The other operations
 * work on the stored session: getUserInfo refreshes the token only once the stored expiry in
 * seconds has passed, and then asks for the profile name. Client info is read from preferences on
 * each call through getNXNetInfo, so setNXNetInfo must run before login, and service error codes
 * are translated by getNXNetErrorCode before they reach listeners.
 */
package kr.co.callalin.android.sns.nxnet;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

import java.util.Map;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.nxnet.api.request.NPNXNetGetProfileNameRequest;
import kr.co.callalin.android.sns.nxnet.api.request.NPNXNetGetTokenRequest;
import kr.co.callalin.android.sns.nxnet.api.request.NPNXNetGetUserIdRequest;
import kr.co.callalin.android.sns.nxnet.api.request.NPNXNetLogoutRequest;
import kr.co.callalin.android.sns.nxnet.api.request.NPNXNetRefreshTokenRequest;
import kr.co.callalin.android.sns.nxnet.api.request.NPNXNetRequestListener;
import kr.co.callalin.android.sns.nxnet.api.request.NPNXNetValidateTokenRequest;
import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetGetProfileNameResult;
import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetGetTokenResult;
import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetGetUserIdResult;
import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetRefreshTokenResult;
import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetResult;
import kr.co.callalin.android.sns.nxnet.session.NPNXNetSession;
import kr.co.callalin.android.sns.nxnet.session.NPNXNetSessionManager;
import kr.co.callalin.android.sns.nxnet.ui.NPNXNetAuthDialog;
import kr.co.callalin.mdev.android.view.NXProgressDialog;

public class NPNexonNet extends NPAuthPlugin {
	
	public static final String SERVICE_NAME = "nexonNet";
	/**
	 * The preference keys are SERVICE_NAME with a suffix appended. setNXNetInfo writes them and
	 * getNXNetInfo reads them, and callers must use these same strings as the keys of the map
	 * passed to setNXNetInfo.
	 */
	public static final String CODE_PREF_KEY_PRODUCT_ID = SERVICE_NAME+"ProductId";
	public static final String CODE_PREF_KEY_SECRET_KEY = SERVICE_NAME+"SecretKey";
	public static final String CODE_PREF_KEY_REDIRECT_URI = SERVICE_NAME+"RedirectUri";
	public static final String CODE_TICKET = "ticket";
	/**
	 * Because this field is static, every instance shares it. login fills it from the auth
	 * dialog's bundle when the dialog closes with success, and getNXNetAccessToken reads it.
	 */
	private static String ticket;
	/**
	 * Divides milliseconds into seconds so isNotTokenExpiration can compare the clock with the
	 * stored expiry.
	 */
	public static final int DATE_SECOND = 1000;
	/**
	 * Both dialogs are recreated on each login call, and the callbacks below read these fields
	 * rather than local copies.
	 */
	private NPNXNetAuthDialog authDialog;
	private NXProgressDialog progressDialog;

	public NPNexonNet(Context context) {
		super(context);
		// init loads the persisted session only when the manager holds none in memory.
		init(context);
	}

	@Override
	public void login(final Activity activity, final NPAuthListener listener) {

		ToyLog.d("NXMP SDK : Nexon.net Login Start");
		
		// Init ProgressDialog
		progressDialog = new NXProgressDialog(activity);
		
		// NXNetInfo Setting
		final NPNXNetInfo nxNetInfo = this.getNXNetInfo();
		
		// NXNetSession Clear
		NPNXNetSessionManager sessionManager = NPNXNetSessionManager.getInstance(this.applicationContext);
		// The old session is removed before the checks below, so even a login that fails at once
		// leaves no access token behind.
		sessionManager.remove();
		
		// A null activity is reported as NXNET_AUTH_FAIL, and the listener is called only when it
		// is present.
		if(activity == null){
			ToyLog.d("NXMP SDK : Nexon.net Activity is null");
			if( listener != null )
				listener.onResult(NXToyErrorCode.NXNET_AUTH_FAIL.getCode(), "Activity is null", null);
			return;
		}
		
		// Product id, secret key and redirect uri must all be present, as stored by setNXNetInfo,
		// before the dialog is shown.
		if (!existInfo(nxNetInfo)){
			ToyLog.d("NXMP SDK : Nexon.net Product id, secret Key or redirect uri is null");
			if( listener != null )
				listener.onResult(NXToyErrorCode.NXNET_INVALID_CLIENTID_OR_SECRET_KEY.getCode(), "Product id, secret key or redirect uri is null", null);
			return;
		}
		
		authDialog = new NPNXNetAuthDialog(activity, nxNetInfo);
		// The dialog reports its outcome through errorCode, errorDetail and bundle, which are read
		// here on dismiss, so every way of closing it ends in this handler.
		authDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				ToyLog.d("NXMP SDK : Nexon.net Login Dialog onDismiss");
				// Only a SUCCESS code moves on to the token exchange. Any other code is passed to
				// the listener unchanged, together with the dialog's bundle.
				if( authDialog.errorCode == NXToyErrorCode.SUCCESS.getCode() ) {
					
					// Show ProgressDialog
					progressDialog.show();
						
					// Get NXNet Ticket issued after successful authentication
					ticket = authDialog.bundle.getString("ticket", "");
					
					// Post Ticket Get NXNet AccessToken
					getNXNetAccessToken(activity, new NPNXNetRequestListener() {
						
						@Override
						public void onComplete(NPNXNetResult result) {
							ToyLog.d("NXMP SDK : Nexon.net Get AccessToken : " + result.toString());
							
							// On success the chain goes on to getUserId, which dismisses the
							// progress dialog and calls the listener itself. On failure the dialog
							// is dismissed here and the session is cleared.
							if(result.error_code == NXToyErrorCode.SUCCESS.getCode() ){
								// Get UserID
								getUserId(activity, listener);
							}else{
								progressDialog.dismiss();
								
								NPNXNetSessionManager sessionManager = NPNXNetSessionManager.getInstance(applicationContext);
								sessionManager.remove();
								// The service code is mapped through getNXNetErrorCode; for
								// example, a raw 55 reaches the listener as NXNET_INVALID_TICKET.
								listener.onResult(getNXNetErrorCode(result.error_code), result.error_description, null);
							}
						}
					});
				}else{
					if( listener != null )
						listener.onResult(authDialog.errorCode, authDialog.errorDetail, authDialog.bundle);
				}
			}
		});
		
		// show returns at once, and the login result arrives later through the dismiss listener
		// above.
		authDialog.show();
	}

	@Override
	public void logout(Context context, final NPAuthListener listener) {
		
		// When no access token is stored, the network call is skipped, the session is cleared and
		// SUCCESS is still reported.
		this.init(context);
		final NPNXNetSessionManager sessionManager = NPNXNetSessionManager.getInstance(context);
		
		// Check session accesstoken
		if( NXStringUtil.isNull( sessionManager.getSession().getAccessToken() ) ) {
			
			// Remove Session
			sessionManager.remove();
			
			if( listener != null ) listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
			
			return;
		}
		
		// The logout request is built from the current session, so it carries the token checked
		// just above.
		NPNXNetLogoutRequest request = new NPNXNetLogoutRequest( context, sessionManager.getSession() );
		
		// Set callback listener
		request.setListener(new NPNXNetRequestListener() {
			
			@Override
			public void onComplete(NPNXNetResult result) {
				
				// The session is removed and SUCCESS is reported whatever the logout request
				// returns, so a server-side failure still leaves the client logged out.
				ToyLog.d("NXMP SDK : Nexon.net Logout Result : " + result.toString());
				
				// Remove Session
				sessionManager.remove();
				
				if( listener != null ) listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
			}
		});
		
		request.execAsync();
	}

	@Override
	public void getUserInfo(final Context applicationContext, final NPAuthListener listener) {
		
		// This makes sure the manager holds a session before refreshToken reads its expiry and
		// refresh token.
		this.init(applicationContext);
		
		// Refresh the access token first if it has expired
		refreshToken(applicationContext, new NPNXNetRequestListener() {
			
			@Override
			public void onComplete(NPNXNetResult result) {
				
				// refreshToken reports SUCCESS both when the token has not expired and when a
				// refresh succeeded, so both cases go on to the profile request.
				if( result.error_code == NXToyErrorCode.SUCCESS.getCode() ){
					
					getNXNetProfileName(applicationContext, new NPNXNetRequestListener() {
						
						@Override
						public void onComplete( NPNXNetResult result) {
							
							ToyLog.d("NXMP SDK : Nexon.net UserInfo : "+result.toString());
							
							if (result.error_code == NXToyErrorCode.SUCCESS.getCode()) {
								
								// The cast relies on a successful profile request producing an
								// NPNXNetGetProfileNameResult.
								NPNXNetGetProfileNameResult getProfileResult = (NPNXNetGetProfileNameResult) result;

								Bundle bundle = new Bundle();
								// KEY_ID carries user_no, the same key under which getUserId
								// reports the session's user number at login.
								bundle.putString("KEY_ID", getProfileResult.user_no);
								bundle.putString("KEY_PERSON_NAME", getProfileResult.profile_name);
								
								if( listener != null )
									listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);

							} else {
								
                                // Remove Session
								NPNXNetSessionManager sessionManager = NPNXNetSessionManager.getInstance(applicationContext);
								// A failed profile lookup clears the stored session, while a
								// failed refresh in the outer branch leaves it as it is.
								sessionManager.remove();
								
								if( listener != null )
									listener.onResult(getNXNetErrorCode(result.error_code), result.error_description, null);
							}
						}
					});
				}else{
					listener.onResult(getNXNetErrorCode(result.error_code), result.error_description, null);
				}
			}
		});
	}

	/**
	 * Friend lists are not offered; the listener always gets CODE_NOT_SUPPORT with no data.
	 */
	@Override
	public void getFriends(Context applicationContext, boolean needInvitableFriends, final NPAuthFriendsListener listener) {
		//do not support
		if( listener != null )
			listener.onResult(CODE_NOT_SUPPORT, "Do not support", false, null);
	}

	@Override
	public void getAccessToken(Context applicationContext, final NPAuthListener listener) {

		NPNXNetSessionManager sessionManager = NPNXNetSessionManager.getInstance(applicationContext);
		NPNXNetSession session = sessionManager.getSession();

		String accessToken = session.getAccessToken();
		
		// A missing token also clears the session, so the caller has to log in again to get one.
		if( NXStringUtil.isNull(accessToken) ){
			ToyLog.d("NXMP SDK : Nexon.net AccessToken is null");
			
			NPNXNetSessionManager.getInstance(applicationContext).remove();
			listener.onResult(NXToyErrorCode.NXNET_INVALID_ACCESS_TOKEN.getCode(), "Accesstoeken is null", null);
			
		}else{
			
			// No refresh is attempted here, unlike in getUserInfo, so the token returned may
			// already be past its stored expiry.
			Bundle bundle = new Bundle();
			bundle.putString("KEY_SNS_NAME", "NXNet");
			bundle.putString("KEY_ACCESSTOKEN", accessToken);
			
			listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
		}
	}

	@Override
	public void isConnect(Context applicationContext, NPAuthListener listener) {
		// Connection is judged by isConnected alone, and a listener that is null is simply
		// skipped.
		if( isConnected() ){
			if( listener != null )
				listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
		}else{
			if( listener != null )
				listener.onResult(NXToyErrorCode.NXNET_NOT_CONNECT.getCode(), "NXNet account is not connect.", null);
		}
	}

	@Override
	public boolean isConnected() {

		NPNXNetSessionManager sessionManager = NPNXNetSessionManager.getInstance(applicationContext);
		NPNXNetSession sessions = sessionManager.getSession();
		
		// Only the presence of an access token counts, and the stored expiry is not checked.
		return NXStringUtil.isNotNull( sessions.getAccessToken() );
	}

	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}

	/* NXNet-SDK Interface */
	
	public void validateToken(Context applicationContext, final NPAuthListener listener)
	{
		// init runs first so that the session read on the next line has been loaded from storage
		// when none is in memory.
		this.init(applicationContext);
		
		final NPNXNetSession session = NPNXNetSessionManager.getInstance(applicationContext).getSession();
		
		// An empty token is rejected locally with NXNET_INVALID_ACCESS_TOKEN and no request is
		// sent.
		if( NXStringUtil.isNull(session.getAccessToken() ) ) {
			listener.onResult(NXToyErrorCode.NXNET_INVALID_ACCESS_TOKEN.getCode(),"Accesstoken is null",null);
			
			return;
		}
		
		// The server decides whether the token is valid; this method only translates the result it
		// returns.
		NPNXNetValidateTokenRequest request = new NPNXNetValidateTokenRequest(applicationContext, session);
		
		//Set callback listener
		request.setListener(new NPNXNetRequestListener() {
			
			@Override
			public void onComplete(NPNXNetResult result) {
				// A failure reports error_message where the other handlers use error_description.
				if (result.error_code == NXToyErrorCode.SUCCESS.getCode()) {
					if( listener != null ) listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
				} else {
					if( listener != null ) listener.onResult(getNXNetErrorCode(result.error_code), result.error_message, null);
				}
			}
		});
		
		//execute
		request.execAsync();
	}
	
	/* Private Methods */
	// Request postman to get NXNet accesstoken
	private void getNXNetAccessToken(Context applicationContext, final NPNXNetRequestListener listener) {

		// The session object fetched here is the one filled with the new tokens in the callback
		// below.
		final NPNXNetSessionManager sessionManager = NPNXNetSessionManager.getInstance(applicationContext);
		final NPNXNetSession nxNetSession = sessionManager.getSession();
		final NPNXNetInfo nxNetInfo = this.getNXNetInfo();
		
		// This step needs the ticket left by the auth dialog plus full client info. If either is
		// missing, the listener gets NXNET_INVALID_CLIENTID_OR_SECRET_KEY and no request is made.
		if(NXStringUtil.isNull(ticket) || !existInfo(nxNetInfo)) {
			ToyLog.d("NXMP SDK : Nexon.net Ticket or nxNetInfo is null");
			listener.onComplete( new NPNXNetResult(NXToyErrorCode.NXNET_INVALID_CLIENTID_OR_SECRET_KEY.getCode(), "Product id, sercret key or ticket is null", "") );
			
			return;
		}
		
		// set ticket
		nxNetInfo.setTicket(ticket);
		
		// The ticket travels on the info object built by getNXNetInfo and attached to the request
		// by setNxNetInfo.
		NPNXNetGetTokenRequest request = new NPNXNetGetTokenRequest( applicationContext, nxNetSession );
		
		request.setNxNetInfo(nxNetInfo);
		
		// Set callback listener
		request.setListener( new NPNXNetRequestListener() {
			
			@Override
			public void onComplete(NPNXNetResult result) {
				ToyLog.d("NXMP SDK : Neonx.net GetToken : "+result.toString());
				
				// Tokens and expiry are copied into the session and saved through setSession only
				// on success, but the listener receives the result in both cases.
				if(result.error_code == NXToyErrorCode.SUCCESS.getCode()) {
					NPNXNetGetTokenResult getTokenResult = (NPNXNetGetTokenResult) result;
					
					nxNetSession.setAccessToken(getTokenResult.token);
					nxNetSession.setRefreshToken(getTokenResult.refresh_token);
					// isNotTokenExpiration compares this value with the current epoch second: an
					// expiry of 1700 counts as valid while the clock reads 1699 seconds or less.
					nxNetSession.setTokenExpires(getTokenResult.expires_in);
					
					sessionManager.setSession(nxNetSession);
				}
				
				if( listener != null ) listener.onComplete( result );
			}
		});
		
		// Execute
		request.execAsync();		
	}

	// Request postman to get NXNet nexon profilename
	private void getNXNetProfileName(Context applicationContext, final NPNXNetRequestListener listener) {

		// The request takes the session as it stands at call time, so getUserInfo's refresh must
		// finish before this runs, which its callback ordering ensures.
		final NPNXNetSession session = NPNXNetSessionManager.getInstance(applicationContext).getSession();
		
		NPNXNetGetProfileNameRequest request = new NPNXNetGetProfileNameRequest( applicationContext, session );
		
		//Set callback listener
		request.setListener(new NPNXNetRequestListener() {
			
			@Override
			public void onComplete(NPNXNetResult result) {
				ToyLog.d("NXMP SDK : Nexon.net GetProfilename : "+result.toString());
				
				// The result is passed through as is, and getUserInfo does the cast and the error
				// mapping.
				if( listener != null ) listener.onComplete(result);
			}
		});
		
		//execute
		request.execAsync();
	}

	// Request postman to get NXNet UserID
	private void getUserId(final Context applicationContext , final NPAuthListener listener) {
		final NPNXNetSession nxNetSession = NPNXNetSessionManager.getInstance(applicationContext).getSession();
		
		NPNXNetGetUserIdRequest request = new NPNXNetGetUserIdRequest(applicationContext, nxNetSession);
		
		// Set callback listener
		request.setListener(new NPNXNetRequestListener() {
			
			// As the last step of login, this handler dismisses the progress dialog shown in
			// onDismiss before it looks at the result.
			@Override
			public void onComplete(NPNXNetResult result) {
				
				// Dismiss ProgressDialog
				progressDialog.dismiss();
				
				ToyLog.d("NXMP SDK : Nexon.Net Get User Id : "+result.toString());
				
				if(result.error_code == NXToyErrorCode.SUCCESS.getCode()){
                    // Success
					NPNXNetGetUserIdResult useridResult = (NPNXNetGetUserIdResult) result;
					// User id and user number are set on the session object here, but no
					// setSession call follows, unlike in the token steps.
					nxNetSession.setUserId(useridResult.user_id);
					nxNetSession.setUserNo(useridResult.user_no);
					if( listener != null ) {
						Bundle bundle = new Bundle();
						// Login reports KEY_ID as the user number and KEY_ACCESSTOKEN from the
						// session, with the raw success code and description.
						bundle.putString("KEY_ID", nxNetSession.getUserNo());
						bundle.putString("KEY_ACCESSTOKEN", nxNetSession.getAccessToken());
						listener.onResult(result.error_code, result.error_description, bundle);
					}
				}else{
					// Remove Session
					NPNXNetSessionManager sessionManager = NPNXNetSessionManager.getInstance(applicationContext);
					// A failed lookup removes the tokens just obtained, so a login that fails
					// partway leaves the plugin disconnected.
					sessionManager.remove();
					
					if( listener != null ) listener.onResult(getNXNetErrorCode(result.error_code), result.error_description, null);
				}
			}
		});
		
		request.execAsync();
	}

	// Request postman to refresh token 
	private void refreshToken(Context applicationContext, final NPNXNetRequestListener listener) {
		
		final NPNXNetSessionManager sessionManager = NPNXNetSessionManager.getInstance(applicationContext);
		final NPNXNetSession nxNetSession = sessionManager.getSession();
		
		String refreshToken = nxNetSession.getRefreshToken();
		
		// Check the token expiration to proceed time validity
		if(isNotTokenExpiration(nxNetSession.getTokenExpires())){
			// The token is still valid, so no request is made and a SUCCESS result is made up
			// locally.
			ToyLog.d("NXMP SDK : Nexon.net Accesstoken is not expiration");
			if( listener != null ) listener.onComplete(new NPNXNetResult(NXToyErrorCode.SUCCESS.getCode(), "", ""));
			
			return;
		}
		
		// An expired token with no refresh token fails with NXNET_INVALID_REFRESH_TOKEN, and
		// getUserInfo passes that result on to its listener.
		if(NXStringUtil.isNull(refreshToken)) {
			ToyLog.d("NXMP SDK : Nexon.net Refreshtoken is null or empty");
			listener.onComplete( new NPNXNetResult(NXToyErrorCode.NXNET_INVALID_REFRESH_TOKEN.getCode(), "Refreshtoken is null", "") );
			
			return;
		}
		
		NPNXNetInfo nxNetInfo = this.getNXNetInfo();
		// The refresh request carries the session's refresh token, and the client info is read
		// fresh from preferences.
		NPNXNetRefreshTokenRequest request = new NPNXNetRefreshTokenRequest(applicationContext, nxNetSession);
		
		request.setNxNetInfo(nxNetInfo);
	
		//Set callback listener
		request.setListener(new NPNXNetRequestListener() {
			
			@Override
			public void onComplete(NPNXNetResult result) {
				ToyLog.d("NXMP SDK : Nexon.net Get Refreshtoken : "+result.toString());
				
				// Like the token exchange, this updates and saves the session only on success and
				// forwards every result.
				if(result.error_code == NXToyErrorCode.SUCCESS.getCode()) {
					
					NPNXNetRefreshTokenResult refreshTokenResult = (NPNXNetRefreshTokenResult) result;
					
					nxNetSession.setAccessToken(refreshTokenResult.token);
					nxNetSession.setRefreshToken(refreshTokenResult.refresh_token);
					nxNetSession.setTokenExpires(refreshTokenResult.expires_in);
					
					sessionManager.setSession(nxNetSession);
				}
				
				if( listener != null ) listener.onComplete(result);
			}
		});
		
		request.execAsync();
	}
	
	private void init(Context applicationContext){
		
		NPNXNetSessionManager sessionManager = NPNXNetSessionManager.getInstance(applicationContext);
		// Loading only when no session is in memory keeps repeated calls from overwriting a
		// session already held.
		if (sessionManager.getSession() == null)
			sessionManager.load();
	}
	
	/**
	 * check whether the accesstoken expiry time (in seconds) has not passed yet
	 * 
	 * @return boolean If valid accessToken
	 */

	private boolean isNotTokenExpiration(long tokenExpires) {
		// Integer division drops the milliseconds, so 1699999 ms becomes 1699 s, which passes for
		// an expiry of 1700 but not for one of 1699.
		long currentTime = System.currentTimeMillis() / DATE_SECOND;
		return currentTime < tokenExpires;
	}
	
	
	/* Setter and Getter Methods */
	public boolean existInfo(NPNXNetInfo nxNetInfo){
		// login and getNXNetAccessToken both stop early unless all three values pass
		// NXStringUtil.isNotNull.
		return NXStringUtil.isNotNull(nxNetInfo.getProductId()) && 
			   NXStringUtil.isNotNull(nxNetInfo.getSecretKey()) &&
			   NXStringUtil.isNotNull(nxNetInfo.getRedirectUri());
	}
	
	/**
	 * Set Nexon.net sdk info
	 * 
	 * @param useMembershipsInfo map holding product id, secret key and redirect uri
	 */
	public void setNXNetInfo(Map<String, String> useMembershipsInfo) {
		
		// Each key is written and committed separately. A key missing from the map reaches
		// putString as null, because Map.get returns null for it.
		getEditor().putString(CODE_PREF_KEY_PRODUCT_ID, useMembershipsInfo.get(CODE_PREF_KEY_PRODUCT_ID)).commit();
		getEditor().putString(CODE_PREF_KEY_SECRET_KEY, useMembershipsInfo.get(CODE_PREF_KEY_SECRET_KEY)).commit();
		getEditor().putString(CODE_PREF_KEY_REDIRECT_URI, useMembershipsInfo.get(CODE_PREF_KEY_REDIRECT_URI)).commit();
	}
	
	public NPNXNetInfo getNXNetInfo(){

		NPNXNetInfo nxNetInfo = new NPNXNetInfo();
		// The info is built fresh from preferences with empty defaults on every call, so values
		// saved by setNXNetInfo are seen the next time it is read.
		nxNetInfo.setProductId(getPref().getString(CODE_PREF_KEY_PRODUCT_ID, ""));
		nxNetInfo.setSecretKey(getPref().getString(CODE_PREF_KEY_SECRET_KEY, ""));
		nxNetInfo.setRedirectUri(getPref().getString(CODE_PREF_KEY_REDIRECT_URI, ""));
		
		return nxNetInfo;
	}
	
	/**
	 * Get Mapping ErrorCode between NPAuth(toylab sdk) and NXNet(sdk).
	 * Unmapped codes are returned unchanged.
	 * 
	 * @param errorCode
	 * @return
	 */
	public static int getNXNetErrorCode( int errorCode ) {
		
		// The result starts as the input, so a code with no case, such as 100, comes back
		// unchanged.
		int toylabErrorCode = errorCode;
		
		switch (errorCode) {
		case 0:
			toylabErrorCode = NXToyErrorCode.NXNET_AUTH_FAIL.getCode();
			break;
		case 1:
			toylabErrorCode = NXToyErrorCode.NXNET_INVALID_METHOD.getCode();
			break;
		case 2:
			toylabErrorCode = NXToyErrorCode.NXNET_INVALID_ENDPOINT.getCode();
			break;
		// Both 3 and 52 map to NXNET_INVALID_ACCESS, so callers cannot tell those two service
		// codes apart after mapping.
		case 3:
			toylabErrorCode = NXToyErrorCode.NXNET_INVALID_ACCESS.getCode();
			break;
		case 4:
			toylabErrorCode = NXToyErrorCode.NXNET_INVALID_JSON_FORMAT.getCode();
			break;
		case 5:
		case 6:
			toylabErrorCode = NXToyErrorCode.NXNET_INVALID_OR_MISSING_PARAMETER.getCode();
			break;
		case 7:
			toylabErrorCode = NXToyErrorCode.NXNET_INVALID_ACCESS_IP.getCode();
			break;
		case 21:
			toylabErrorCode = NXToyErrorCode.NXNET_INVALID_USER_ID.getCode();
			break;
		case 22:
		// Both 22 and 25 become NXNET_INVALID_CLIENTID_OR_SECRET_KEY, the same code login uses
		// when local client info is missing.
		case 25:
			toylabErrorCode = NXToyErrorCode.NXNET_INVALID_CLIENTID_OR_SECRET_KEY.getCode();
			break;
		case 27:
			toylabErrorCode = NXToyErrorCode.NXNET_INVALID_REQUEST_HEADER.getCode();
			break;
		case 51:
			toylabErrorCode = NXToyErrorCode.NXNET_TOKEN_REQUIRED.getCode();
			break;
		case 52:
			toylabErrorCode = NXToyErrorCode.NXNET_INVALID_ACCESS.getCode();
			break;
		case 53:
			toylabErrorCode = NXToyErrorCode.NXNET_SCOPE_RESTRICTION.getCode();
			break;
		case 54:
			toylabErrorCode = NXToyErrorCode.NXNET_ACCESS_LEVEL_RESTRICTION.getCode();
			break;
		case 55:
			toylabErrorCode = NXToyErrorCode.NXNET_INVALID_TICKET.getCode();
			break;
		case 993:
		// 993 and 999 both collapse into the one server or system error code.
		case 999:
			toylabErrorCode = NXToyErrorCode.NXNET_SERVER_OR_SYSTEM_ERROR.getCode();
			break;
		case 1501:
			toylabErrorCode = NXToyErrorCode.NXNET_EMAIL_VERIFICATION_REQUIRED.getCode();
			break;
		case 1570:
			toylabErrorCode = NXToyErrorCode.NXNET_ALREADY_LOGGED_IN_DIFFERENT_IP.getCode();
			break;
		case 1550:
			toylabErrorCode = NXToyErrorCode.NXNET_EXPIRE_ACCESS_TOKEN.getCode();
			break;
		case 1599:
			toylabErrorCode = NXToyErrorCode.NXNET_UNKNOWN.getCode();
			break;
		}
		
		return toylabErrorCode;
	}
	
}
