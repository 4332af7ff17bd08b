/*
 * Bridges native game code to the account SDK on Android: each static method takes primitive or
 * JSON-string arguments, converts them to SDK types, and calls the SDK instance that npaInstance
 * returns. Most requests are posted to the UI thread through runOnUiThread, while getters and log
 * senders run at once on the caller's thread. Callbacks bound for native code go through one
 * shared listener, often after an adapter listener sets the request tag, and reach the native
 * onResult as a tag, an error code and the result serialized to JSON. The current Activity lives
 * in a weak static reference that methods taking an Activity refresh through init or setActivity,
 * and queued runnables read it only when they run.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.store.internal.Utility;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.permission.NXPRequestPermissionInfo;
import kr.co.callalin.mdev.android.push.local.NPNotification;
import kr.co.callalin.mdev.android.web.NXPSchemeAction;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.auth.result.NXToyBannerClickResult;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.NXToyMapResult;
import kr.co.callalin.npaccount.auth.result.NXToyRuntimePermissionResultExt;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.billing.NXPRestoreInfo;
import kr.co.callalin.npaccount.jnisupport.NPAccountJNISupport;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;
import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.setting.NPOptions;
import kr.co.callalin.toy.listener.NPListener;
import kr.co.callalin.toy.store.TempPromoTest;

/**
 * All members are static, so the held Activity, the service ID and the result listener are shared
 * by every caller in the process.
 */
public class NPAForUnreal {
	
	/**
	 * A weak reference, so this static field does not keep a destroyed Activity alive. get() is
	 * null before init and once the Activity has been collected.
	 */
	private static WeakReference<Activity> sActivity = new WeakReference<Activity>(null);
	/**
	 * Null until setServiceID is called; npaInstance uses it to choose which getInstance overload
	 * to call.
	 */
	private static String serviceID = null;
	
	/**
	 * The single sink for SDK results: wrappers pass it straight to the SDK or call it from
	 * adapter listeners, so every result it receives ends in the native onResult.
	 */
	private static NPListener listener = new NPListener() {
		@Override
		public void onResult(final NXToyResult result) {
			// Logged on whatever thread the SDK calls back on, before the hop to the UI thread.
			ToyLog.d("NPAForUnreal " +result.toString());			
			// The native callback is always made from the UI thread, whichever thread the SDK
			// delivered the result on.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {										
					// Gson.toJson(Object) serializes by the runtime class, so subclass payloads
					// such as map, banner-click or permission results appear in the JSON along
					// with the base tag and error fields.
					NPAForUnreal.onResult(result.requestTag,result.errorCode, new Gson().toJson(result) );					
				}
			});
		}
	};	
	
	/**
	 * Records the Activity first, so npaInstance hands it to the SDK.
	 */
	public static void init(Activity activity) 
	{		
		setActivity(activity);
		ToyLog.d("NPAForUnreal getInstance " +activity);
		npaInstance();
	}	
	
	/**
	 * Implemented in the native library; if no native implementation is registered when the
	 * listener fires, the JVM throws UnsatisfiedLinkError.
	 */
	public native static void onResult(int tag, int errorCode , String resultjson);
		
	public static void setServiceID(String serviceID) 
	{		
		// Only later npaInstance calls see the new value; storing null makes them go back to the
		// single-argument getInstance.
		NPAForUnreal.serviceID = serviceID;
	}
		
	/**
	 * Before setActivity gives an Activity, the SDK gets null in its place. Every wrapper calls
	 * this, so it runs on each request.
	 */
	public static NPAccount npaInstance()
	{
		// With no service ID the one-argument getInstance is used; once one is stored, each call
		// passes it along with the current Activity.
		if( serviceID == null )
			return NPAccount.getInstance(sActivity.get());		
		
		return NPAccount.getInstance(sActivity.get(), serviceID);
	}	
	
	public static Activity getActivity()
	{
		return sActivity.get();		
	}	
		
	public static void setActivity(Activity activity)
	 {
        // A null argument is ignored, so the previously held Activity stays in place rather than
        // being cleared.
        if (activity == null) {
        	ToyLog.d("setActivity param(activity) is null");
            return;
        }         
        
		// If the same Activity (by equals) is already held, the existing weak reference is kept;
		// otherwise it is replaced and the old Activity is no longer referenced here.
		if ((sActivity != null) && (sActivity.get()) != null) {
            if (sActivity.get().equals(activity))
                return;
        }
		
        sActivity = new WeakReference<Activity>(activity);
    }
	
	
	 public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {	       
		 // Recording the Activity first means the SDK call below and any runnables queued later
		 // see the Activity that received the result.
		 setActivity(activity);			
		 ToyLog.d("NPAForUnreal onActivityResult activity:" +activity);
		 // The shared listener is passed so results of flows that finish in another Activity are
		 // still delivered to the native onResult.
		 npaInstance().onActivityResult(sActivity.get(), requestCode, resultCode, data, listener);		
	 }


	 public static void runOnUiThread(Runnable runnable) {		
			// Calls getInstance on the calling thread with the current Activity before anything is
			// queued; the return value is not needed here.
			npaInstance();
			Activity activity = getActivity();
			// With no Activity, a main-looper Handler is used; Handler.post always queues the
			// runnable, even when the caller is already on the main thread.
			if(activity == null){
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(runnable);
				return;
			}
			
			// Activity.runOnUiThread runs the runnable immediately when called from the UI thread
			// and queues it otherwise.
			activity.runOnUiThread(runnable);
		}
	
	 
	 
	 public static void enterToy(Activity activity)
	 {		 
		 // Methods that take an Activity call init first so the runnable's getActivity() sees it;
		 // methods without one use whichever Activity was recorded last, read only when the
		 // runnable executes.
		 init(activity);
		 runOnUiThread(new Runnable() {
				@Override
				public void run() {					
					npaInstance().enterToy(getActivity(), listener);
				}
	    	});	 
	 }
	 
	 public static int getLoginType()
	 {		 
		 // Synchronous: runs on the caller's thread and returns the SDK's value directly, with no
		 // UI-thread hop.
		 return npaInstance().getLoginType();				
	 }

	 public static void login(Activity activity, final int logintype) 
	 {
		 init(activity);
		 runOnUiThread(new Runnable() {
				@Override
				public void run() {					
					npaInstance().login(getActivity(), logintype, listener);
				}
	    	 });		 
	 }
	 
	 public static void logout() 
	 {
		 runOnUiThread(new Runnable() {
				@Override
				public void run() {					
					npaInstance().logout(listener);
				}
	    	 });
	 }
	 
	 public static void unregisterService()
	 {		 
		 runOnUiThread(new Runnable() {
				@Override
				public void run() {					
					npaInstance().unregisterService(listener);
				}
	    	 });
	 }
	 
	 public static void recoverUser()
	 {
		 runOnUiThread(new Runnable() {
				@Override
				public void run() {					
					npaInstance().recoverUser( getActivity(), listener );
				}
	    	 }); 
	 }
	 
	 public static void showTermsOfAgree()
	 {
		 runOnUiThread(new Runnable() {
				@Override
				public void run() {					
					npaInstance().showTermsOfAgree(getActivity(), listener);
				}
	    	 });
	 }
	 
	 
	 /**
	  * Accepts either a JSON object, parsed straight into a Map, or a two-element array of keys
	  * and values, zipped into an ordered map. For example [["k1","k2"],["v1"]] yields {k1=v1,
	  * k2=""}. Null or empty input returns null.
	  */
	 private static Map convertParamToMap(String jsonparam)
	 {
		 if( NXStringUtil.isNullOrEmpty(jsonparam) )
			 return null;
		 
		 Map m = null;
		 try {
			 Gson gson = new Gson();
			 JsonElement root = gson.fromJson(jsonparam, JsonElement.class);
			 // Gson returns null for input with no JSON value, which is reported as no parameters.
			 if( root == null )
				 return null;
			 
			 if(!root.isJsonArray())
				 return gson.fromJson(root,  Map.class);
			  
			 //[ ["k1", "k2"], ["v1", "v2"] ]
			 List al = gson.fromJson(root, List.class);
				 
			 // The outer array must hold exactly two elements, keys then values; any other length
			 // gives null.
			 if( al == null  || al.size() != 2 )
				 return null;
			 
			 List keys = (List)al.get(0);
			 List values = (List)al.get(1);			 
			 if( keys == null  || keys.isEmpty() ||  values == null )
				 return null;
			 
			 // LinkedHashMap keeps the keys in the order they appeared in the key array.
			 m = new LinkedHashMap();
			 // Iteration follows the key list: missing values become empty strings and surplus
			 // values are dropped, so ["a"] with ["1","2"] gives {a=1}.
			 for(int i=0; i < keys.size(); ++i ) {
				 
				if(  i <values.size() ){
					m.put( keys.get(i),  values.get(i) );
				}else{
					m.put( keys.get(i), "" );
				}		
			 }	 
		} catch (Exception e) {
			// Parse and cast failures happen before m is assigned, so in those cases null is
			// returned after the trace is printed.
			e.printStackTrace();
		}
		
		return m;
	 }
	 
	 public static void showPlate(final int group, final String jsonparams)
	 {		 
		 runOnUiThread(new Runnable() {
				@Override
				public void run() {					
					
					ToyLog.d(jsonparams);
					
					// Conversion runs inside the runnable on the UI thread; a null map is passed
					// through when the parameters are missing or malformed.
					Map m = convertParamToMap(jsonparams);					
					npaInstance().showPlate(getActivity(), group, m, new NPPlateListener() {						
						@Override
						public void onActionPerformedResult(NXToyResult result) {
							// The plate result keeps the tag the SDK set and goes straight to the
							// shared listener.
							listener.onResult( result );
						}
					});					
				}
	    	 });
	 }
	
	 public static void showNotice( Activity activity )
	 {
			init(activity);
			runOnUiThread(new Runnable() {
			@Override
			public void run() {					
				npaInstance().showNotice(getActivity(), new NPCloseListener() {					
					@Override
					public void onClose(NXToyCloseResult result) {						
						// The close result is tagged ShowNotice so native code can tell this close
						// apart from the other close events that arrive through the same callback.
						result.requestTag = NXToyRequestTag.ShowNotice.getValue();
						listener.onResult( result );						
					}
				});
			}
    	 });
	 }
	 
	 public static void showFAQ()
	 {
			runOnUiThread(new Runnable() {
			@Override
			public void run() {					
				npaInstance().showFAQ(getActivity());
			}
    	 });
	 }
	 
	 public static void showForum( final int forumId )
	 {
			runOnUiThread(new Runnable() {
			@Override
			public void run() {					
				npaInstance().showForum(getActivity(), forumId);
			}
    	 });
	 }
	 
	 public static void showItemProbability()
	 {
			runOnUiThread(new Runnable() {
			@Override
			public void run() {					
				npaInstance().showItemProbability(getActivity());
			}
    	 });
	 }
	 
	 public static void showHelpCenter(final String jsonparams)
	 {
			runOnUiThread(new Runnable() {
			@Override
			public void run() {					
				// Uses the same object-or-key/value-array conversion as showPlate.
				Map m = convertParamToMap(jsonparams);
				
				npaInstance().showHelpCenter(getActivity(), m);
			}
    	 });
	 }
	 
	 public static void showTermsList(final String serviceId)
	 {
			runOnUiThread(new Runnable() {
			@Override
			public void run() {					
				npaInstance().showTermsList(getActivity(), serviceId);
			}
    	 });
	 }
	 
	 public static void showGameInfo()
	 {
			runOnUiThread(new Runnable() {
			@Override
			public void run() {					
				npaInstance().showGameInfo(getActivity());
			}
    	 });
	 }	 	
	 
	 public static void getUserInfo( Activity activity )
	 {		 
			init(activity);
			runOnUiThread(new Runnable() {
			@Override
			public void run() {					
				npaInstance().getUserInfo(listener);
			}
    	 });
	 }
	 	 
	 public static void showPushNSmsSetting()
	 {
			runOnUiThread(new Runnable() {
			@Override
			public void run() {					
				npaInstance().showPushNSmsSetting(getActivity(), listener);
			}
    	 });
	 }
	 
	 public static void showDataBackup()
	 {				
			runOnUiThread(new Runnable() {
			@Override
			public void run() {					
				npaInstance().showDataBackup(getActivity(), listener);
			}
    	 });
	 }
		
	 public static void showDataRestore()
	 {		 
			runOnUiThread(new Runnable() {
			@Override
			public void run() {					
				npaInstance().showDataRestore(getActivity(), listener);
			}
    	 });
	 }
	 
	 public static void showWeb(final String title, final String url)
	 {		 
		 // Delegates to the three-argument form with empty post data.
		 showWeb( title, url,  "");		 
	 }	 
	
	 public static void showWeb(final String title, final String url, final String postdata)
	 {		 
			runOnUiThread(new Runnable() {
			@Override
			public void run() {					
				npaInstance().showWeb(getActivity(), title, url, postdata);
			}
    	 });
		
	 }

	 public static void showWeb(String webinfo)
	 {
		 NXPWebInfo webInfo = null;
		 
		 // A null string skips parsing, so the SDK receives a null web info.
		 if( webinfo != null ){			 
			 webInfo = NXJsonUtil.fromObject(webinfo, NXPWebInfo.class);			 
			 // Parsing can yield null, in which case no scheme actions are wired up.
			 List<NXPSchemeAction> actionList = webInfo != null ? webInfo.getSchemeActions() : null;
			 if( actionList != null && actionList.isEmpty() == false ){
				 
				 // Listeners are attached on the caller's thread before the UI work is queued, so
				 // the web view gets actions that already report back.
				 for(NXPSchemeAction act : actionList )
				 {				
					 act.setSchemeActionListener(new NXPWebSchemeActionListener() {						
						@Override
						public void actionPerformed(String scheme, String schemeData) {
							
							// Native code receives the scheme and its data under the keys scheme
							// and schemeData, tagged SchemeAction.
							Map m = new HashMap();
							m.put("scheme", scheme);
							m.put("schemeData", schemeData);
							
							NXToyMapResult result = new NXToyMapResult();
							result.result = m;
							result.requestTag = NXToyRequestTag.SchemeAction.getValue();							
							
							listener.onResult(result);
						}
					});
				 }
			 }			 
		 }		 
	
		// The parsed info is copied to a final local so the runnable can capture it; it may be
		// null.
		final NXPWebInfo param = webInfo; 
		runOnUiThread(new Runnable() {
				@Override
				public void run() {
					npaInstance().showWeb(getActivity(), param, new NPCloseListener() {
						@Override
						public void onClose(NXToyCloseResult result) {							
							// Retagged CloseWeb so native code can tell the web close from other
							// close results.
							result.requestTag = NXToyRequestTag.CloseWeb.getValue();
							listener.onResult(result);
						}
					});
				}
	    	 });
	 }
		
	 public static void closeWeb()
	 {	
			runOnUiThread(new Runnable() {
			@Override
			public void run() {					
				npaInstance().closeWeb();
			}
    	 });
		
	 }
	 
	 public static void showEventWeb(final String eventcode)
	 {		 	 	
		 runOnUiThread(new Runnable() {
		@Override
		public void run() {					
			npaInstance().showEventWeb(getActivity(), eventcode);
		}
	 });
	 }	
	
	public static void showBanner( Activity activity , final int groupcode )
	{
		init(activity);
		
		runOnUiThread(new Runnable() {
		@Override
		public void run() {					
			// Each banner event is turned into a result for the shared listener: failures keep the
			// SDK's tag, while dismiss and click get their own tags.
			npaInstance().showBanner(getActivity(), groupcode, 
					new NPBannerListener() {
				
				@Override
				public void onFailed(NXToyResult result) {
					listener.onResult(result);
				}				

				@Override
				public void onDismissBanner() {					
					
					// Dismissal is not an SDK result, so one is built here with error code 0 and
					// the tag BannerClosed.
					NXToyResult result = new NXToyResult();
					result.requestTag = NXToyRequestTag.BannerClosed.getValue();
					result.errorCode = 0;
					result.errorDetail = "banner close";
					result.errorText = "banner close";
					
					listener.onResult(result);
				}
				
				@Override
				public void onBannerClick(Activity activity, String landInfo) {
				
					NXToyBannerClickResult result = new NXToyBannerClickResult();
					result.requestTag = NXToyRequestTag.BannerClick.getValue();
					result.errorCode = 0;
					result.errorDetail = "";
					result.errorText = "";
					// The click's landing info travels in the result payload, tagged BannerClick.
					result.result.landInfo = landInfo;
					
					listener.onResult(result);					
				}
			});
		}
	 });
	}
	
	
	public static void getBanners(int groupcode)
	{		
		// Unlike showBanner, this runs on the caller's thread and is not posted to the UI thread.
		npaInstance().getBanners(groupcode, listener);
	}
	
	
	public static void showEndingBanner(){

		
		runOnUiThread(new Runnable() {
		@Override
		public void run() {					
			// Four ending-banner events map to results: failure keeps the SDK's tag, and exit,
			// dismiss and click get EndingBannerExit, EndingBannerClosed and EndingBannerClick,
			// each with error code 0.
			npaInstance().showEndingBanner(getActivity(), new NPEndingBannerListener() {
				
				@Override
				public void onFailed(NXToyResult result) {								
					listener.onResult(result);
				}
				
				@Override
				public void onExit(Activity activity) {					
					NXToyResult result = new NXToyResult();
					result.requestTag = NXToyRequestTag.EndingBannerExit.getValue();
					result.errorCode = 0;
					result.errorDetail = "";
					result.errorText = "";
					
					listener.onResult(result);
				}
				
				@Override
				public void onDismissBanner() {					
					NXToyResult result = new NXToyResult();
					result.requestTag = NXToyRequestTag.EndingBannerClosed.getValue();
					result.errorCode = 0;
					result.errorDetail = "";
					result.errorText = "";
					
					listener.onResult(result);
				}
				
				@Override
				public void onBannerClick(Activity activity, String landInfo) {					
					
					NXToyBannerClickResult result = new NXToyBannerClickResult();
					result.requestTag = NXToyRequestTag.EndingBannerClick.getValue();
					result.errorCode = 0;
					result.errorDetail = "";
					result.errorText = "";
					// Same payload shape as the banner click, distinguished only by its tag.
					result.result.landInfo = landInfo;
					
					listener.onResult(result);										
				}
			});
		}
		});
	}
	
	public static void showSettlementFund(final String itemname, final String itemprice)
	{
		runOnUiThread(new Runnable() {
		@Override
		public void run() {					
			// The item name and price are passed as strings, exactly as received.
			npaInstance().showSettlementFund(getActivity(), itemname, itemprice, listener);
		}
    	 });		
	}
	
	public static void showSettlementFund(final String itemname, final String itemprice, final String itemcode)
	{
		runOnUiThread(new Runnable() {
		@Override
		public void run() {					
			npaInstance().showSettlementFund(getActivity(), itemname, itemprice, itemcode, listener);
		}
    	 });	
	}
	
	public static void share(final String title, final String content, final String url)
	{
		runOnUiThread(new Runnable() {
		@Override
		public void run() {					
			npaInstance().commonShare(getActivity(), title, content, url);
		}
    	 });
	}

	
	public static void getFriends(final int start, final int snstype, final String names)
	{		
		runOnUiThread(new Runnable() {
		@Override
		public void run() {					
			// The SDK takes the SNS type first; callers of this wrapper pass start first, so
			// getFriends(0, 2, n) becomes getFriends(2, 0, n).
			npaInstance().getFriends(snstype, start, names, listener);
		}
    	 });
		
	}
	
	public static void pushInit(Activity activity, final String projnum )
	{		
		init(activity);
		
		runOnUiThread(new Runnable() {
		@Override
		public void run() {					
			// The project number string goes to the SDK's gcmInit unchanged.
			npaInstance().gcmInit(getActivity(), projnum);
		}
    	 });
	}
	
	public static void getSmsEnabled(Activity activity)
	{				
		init(activity);
		
		runOnUiThread(new Runnable() {
		@Override
		public void run() {					
			npaInstance().getSmsEnabled(getActivity(), listener);
		}
    	 });		
	}
	
	public static void getPushPolicy()
	{
		runOnUiThread(new Runnable() {
		@Override
		public void run() {					
			npaInstance().getPushPolicy(listener);
		}
    	 });
	}
	
	public static void setPushPolicy(final String pushpolicy)
	{
		runOnUiThread(new Runnable() {
		@Override
		public void run() {					
			// The policy JSON is parsed into NXPPushPolicies on the UI thread, just before the
			// call.
			npaInstance().setPushPolicy(new Gson().fromJson(pushpolicy, NXPPushPolicies.class), listener);
		}
    	 });
	}
	
	public static boolean sendFunnel(String funnelName, String funnelInfo)
	{		
		// This and the logging and analytics setters below run synchronously on the caller's
		// thread and return the SDK's value unchanged.
		return npaInstance().sendFunnel(funnelName, funnelInfo);		
	}
	
	public static boolean sendFunnel(String funnelName)
	{		
		return npaInstance().sendFunnel(funnelName);
	}
	
	public static boolean sendNXLog(String subkey, String extraLogData)
	{		
		return npaInstance().sendNXLog(subkey, extraLogData);
	}
	
	public static boolean sendStageLog(int stageCode , String extraLogData)
	{		
		return npaInstance().sendStageLog(stageCode, extraLogData);
	}
	
	public static boolean sendErrorLog(int errorCode , String extraLogData)
	{		
		return npaInstance().sendErrorLog(errorCode, extraLogData);
	}
	
	public static boolean sendLog(String key, String value)
	{		
		return npaInstance().sendLog(key, value);		
	}
	
	public static boolean sendOnlyOnceLog(String key, String value)
	{		
		return npaInstance().sendOnlyOnceLog(key, value);		
	}	
	
	public static void setNexonAnalyticsUserInfo(String userKey, String userNickName)
	{		
		npaInstance().setNexonAnalyticsUserInfo(userKey, userNickName);
	}
	
	public static boolean setNexonAnalyticsUserExtraInfo(String extraInfo1 ,String extraInfo2)
	{		
		return npaInstance().setNexonAnalyticsUserExtraInfo(extraInfo1, extraInfo2);
	}
	
	public static boolean setNexonAnalyticsDevLogLevel(int logLevelOfDevStage)
	{		
		return npaInstance().setNexonAnalyticsDevLogLevel(logLevelOfDevStage);				
	}
	
	public static boolean sendDevLog(int logLevel ,String logValue)
	{		
		return npaInstance().sendDevLog(logLevel, logValue);	
	}
	
	public static boolean sendSystemInfoLog(String extraInfo)
	{		
		return npaInstance().sendSystemInfoLog(extraInfo);		
	}	
	
	public static void showPushMenu( Activity activity )
	{
		init(activity);
		
		runOnUiThread(new Runnable() {
		@Override
		public void run() {					
			npaInstance().showPushMenu(getActivity(), listener);
		}
    	 });
		
	}
	
	public static void dispatchLocalPush(final String textNoti){
		
		// The argument is base64-decoded to notification JSON on the caller's thread; only the
		// dispatch is posted.
		final String jsonNoti  = Utility.base64DecodeStr(textNoti);
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Local notifications go through NPNotification directly rather than through the
				// SDK instance.
				NPNotification.dispatch(getActivity(), jsonNoti);
			}
		});
		
	}
	
	public static void dispatchLocalPushList(final String textNoti){
		final String jsonNoti  = Utility.base64DecodeStr(textNoti);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NPNotification.dispatchList(getActivity(), jsonNoti);
			}
		});
		
	}
	
	public static void cancelLocalPush(final int notificationId){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().cancelLocalPush(getActivity(), notificationId);
			}
		});
		
	}	
	
	public static void cancelLocalPushList(final String jsonIds){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToyLog.d(jsonIds);
				
				// A TypeToken supplies the generic element type, so the JSON array parses to
				// Integer elements rather than Gson's default Doubles.
				Type type = new TypeToken<ArrayList<Integer>>(){}.getType();								
				List<Integer> list = NXJsonUtil.fromObject(jsonIds, type);
				
				ToyLog.d(list.toString() );
				
				// The boxed list is copied into a primitive array for NPNotification.cancel; for
				// example "[3,7]" becomes {3, 7}.
				int size = list.size();
				int[] arr = new int[size];
				for(int i =0; i < size; ++i){
					arr[i] = list.get(i);				
				}
				
				NPNotification.cancel(getActivity(), arr);
			}
		});
	}
	
	public static void cancelAllLocalPush(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().cancelAllLocalPush(getActivity());
			}
		});
		
	}
	
	public static int getCountry()
	{		
		// The SDK's country is exchanged with native code as its numeric code, and setCountry maps
		// a number back through NXLocale.
		return npaInstance().getCountry().getCountryCodeNumber();
	}
	
	public static void setCountry(int country)
	{
		npaInstance().setCountry( NXLocale.getCountryFromCodeNumber(country) );
	}
	
	public static String getCountryLetterCode()
	{
		return npaInstance().getCountryLetterCode();
	}
	
	public static void getCountryFromServer(){
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().getCountryFromServer(listener);
			}
		});
		
	}
	
	public static void loadLocatedCountry(){
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().loadLocatedCountry(listener);
			}
		});
		
	}
			
	public static int getLocale()
	{		
		// Locales use the same numeric-code exchange as countries.
		return npaInstance().getLocale().getLocaleCodeNumber();
	}
	
	public static void setLocale(int locale)
	{
		npaInstance().setLocale( NXLocale.getLocaleFromCodeNumber(locale) );
	}
	
	public static String getLocaleLetterCode()
	{
		return npaInstance().getLocaleLetterCode();
	}
	
	public static void getSnsTokenList(){
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().getSnsTokenList( getActivity(), listener);
			}
		});		
	}
		
	public static void snsConnect(final int snsType )
	{		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().snsConnect(getActivity(), snsType , listener);
			}
		});
	}
	
	public static void snsDisConnect(final int snsType )
	{		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().snsDisconnect(getActivity(), snsType , listener);
			}
		});
	}
	
	public static void getSnsUserInfo(final int snsType)
	{		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The SDK signature takes the SNS type before the Activity.
				npaInstance().getSnsUserInfo(snsType, getActivity(), listener);
			}
		});
	}
	
	public static void getSnsConnectionStatus()
	{		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().getSnsConnectionStatus(getActivity(), listener);
			}
		});
	}
	

	public static void getServiceInfo()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().getServiceInfo(listener);
			}
		});
	}
		
	//-- game center 	
	public static void showAchievement()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().showAchievement(getActivity(), listener);
			}
		});
	}
	
	public static void setStepsAchievement(final String achievementId , final int steps)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().setStepsAchievement(getActivity(), achievementId, steps);
			}
		});
	}
	
	public static void unlockAchievement( final String achievementId)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().unlockAchievement(getActivity(), achievementId);
			}
		});
	}
	
	public static void incrementAchievement(final String achievementId , final int increment)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().incrementAchievement(getActivity(), achievementId, increment);
			}
		});
	}
	
	public static void loadAchievementData( final int forceReload
			)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only the value 1 means true: 1 forces a reload, while 0, 2 or -1 all become
				// false.
				npaInstance().loadAchievementData(getActivity(), forceReload == 1, listener);
			}
		});
	}
	
	public static void showAllLeaderBoard( )
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().showAllLeaderBoard(getActivity(), listener);
			}
		});
	}
	
	public static void showLeaderBoard(final String leaderBoardId )
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().showLeaderBoard(getActivity(), leaderBoardId, listener);
			}
		});		
	}
	
	public static void submitScore( final String leaderBoardId, final long score )
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().submitScore(getActivity(), leaderBoardId, score);
			}
		});		
	}
	
	// --- immediate
	public static void incrementAchievementImmediate(final String achievementId , final int increment)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The immediate variants pass the shared listener, unlike setStepsAchievement,
				// unlockAchievement, incrementAchievement and submitScore above, which report
				// nothing back.
				npaInstance().incrementAchievementImmediate(getActivity(), achievementId, increment, listener);
			}
		});

	}
	
	public static void unlockAchievementImmediate(final String achievementId )
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().unlockAchievementImmediate(getActivity(), achievementId, listener);
			}
		});
		
	}
	
	public static void setStepsAchievementImmediate(final String achievementId, final int steps)
	{
		runOnUiThread(new Runnable() {
			@Override
			
			public void run() {
				npaInstance().setStepsAchievementImmediate(getActivity(), achievementId, steps, listener);
			}
		});
		
	}
	
	public static void submitScoreImmediate(final String leaderBoardId, final long score )
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().submitScoreImmediate(getActivity(), leaderBoardId, score, listener);
			}
		});
	}
	
	public static void loadCurrentPlayerLeaderboardScore(final String leaderboardid, final int timespan, final int collection )
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().loadCurrentPlayerLeaderboardScore(getActivity(), leaderboardid, timespan, collection, listener);
			}
		});
	}
	
	//--- fb 	
	public static void  fbActivateApp()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The Activity is needed only to reach its Application; with none held, the call
				// is skipped and a log line is the only trace.
				Activity activity = getActivity();
				if (activity == null) {
					ToyLog.d("fbActivateApp activity is null");
					return;
				}
				npaInstance().fbActivateApp(activity.getApplication());
			}
		});
	}
	
	public static void fbLogPurchase(final double purchaseAmount,
			final String currency,  final String parameters)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The parameters string is passed through unparsed.
				npaInstance().fbLogPurchase(purchaseAmount, currency, parameters);
			}
		});
	}
	
	public static void fbLogEvent(final String eventName)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().fbLogEvent(eventName);
			}
		});
	}
	
	public static void fbLogEvent(final String eventName , final double valueToSum)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().fbLogEvent(eventName, valueToSum);
			}
		});

	}
	
	public static void fbLogEvent(final String eventName,  final String parameters)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().fbLogEvent(eventName, parameters);
			}
		});		
	}
	
	public static void fbLogEvent(final String eventName, final double valueToSum,
			final String parameters)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().fbLogEvent(eventName, valueToSum, parameters);
			}
		});
	}
	
	public static void fbFetchDeferredAppLink()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().fbFetchDeferredAppLink(getActivity(), listener);
			}
		});
	}
	
	public static void fbShare(final String title, final String description,
			final String urlstr, final String imagestr)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().fbShare(getActivity(), title, description, urlstr, imagestr, listener);
			}
		});
	}	
	
	public static void setPushAgreement(final int agreement)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().setPushAgreement(agreement, listener);
			}
		});
	}

	public static void requestPermissions(final String permissionInfo, final int requestCode)
	{
		 runOnUiThread(new Runnable() {
			 @Override
			 public void run() {
				 NXPRequestPermissionInfo infoParam;
				 if(permissionInfo != null){
					 // The permission JSON is parsed on the UI thread just before the request.
					 infoParam = NXJsonUtil.fromObject(permissionInfo, NXPRequestPermissionInfo.class);
				 }
				 else{
					 infoParam = NXJsonUtil.fromObject("", NXPRequestPermissionInfo.class );
				 }

				 NPAccount na = npaInstance();
				 na.requestPermissions(getActivity(), infoParam, requestCode, new NPRuntimePermissionListener() {
					 @Override
					 public void onResult(int requestCode, String[] permissions, int[] grantResults) {
						 // The SDK's permission callback becomes a result tagged
						 // RequestPermissions, carrying the request code, permissions and grant
						 // results so native code can match them.
						 NXToyRuntimePermissionResultExt result = new NXToyRuntimePermissionResultExt();
						 result.requestTag = NXToyRequestTag.RequestPermissions.getValue();
						 result.result.requestCode = requestCode;
						 result.result.permissions = permissions;
						 result.result.grantResults = grantResults;
						 listener.onResult(result);
					 }
				 });
			 }
		 });
	}

	public static boolean isAvailableOfferwall()
	{
		return npaInstance().isAvailableOfferwall();
	}

	public static void showOfferwall( Activity activity)
	{
		init(activity);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().showOfferwall(getActivity(), new NPCloseListener() {
					@Override
					public void onClose(NXToyCloseResult result) {
						// Retagged ShowOfferwall so native code can tell this close apart from
						// others.
						result.requestTag = NXToyRequestTag.ShowOfferwall.getValue();
						listener.onResult(result);
					}
				});
			}
		});
	}

	public static void connectGamePlatform()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().connectGamePlatform(getActivity(), listener);
			}
		});
	}

	public static void disconnectGamePlatform()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().disconnectGamePlatform(getActivity(), listener);
			}
		});
	}

	public static void getPromotion(final String placementId)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().getPromotion(getActivity(), placementId, listener);
			}
		});
	}

	public static void getPromotion(final String placementId, final int enableCache)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any nonzero value enables caching, so 2 or -1 mean true here, unlike the == 1
				// test in loadAchievementData.
				boolean b = enableCache != 0;
				npaInstance().getPromotion(getActivity(), placementId, b, listener);
			}
		});
	}

	public static void showPromotion(final String placementId)
	{
		// The one-argument form defaults to full screen.
		showPromotion(placementId, 1);
	}

	public static void showPromotion(final String placementId, final int enableFullscreen)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean b = enableFullscreen != 0;
				npaInstance().showPromotion(getActivity(), placementId, b, listener);
			}
		});
	}

	public static boolean isAuthCrashError(int errorCode)
	{
		return npaInstance().isAuthCrashError(errorCode);
	}

	public static boolean isEnableGamePlatform()
	{
		return npaInstance().isEnableGamePlatform();
	}

	public static void screenCapture()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().screenCapture(getActivity(), listener);
			}
		});
	}

	public static void getPlayerStats(final int forceReload)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// As with loadAchievementData, only 1 forces a reload.
				npaInstance().getPlayerStats(forceReload == 1, listener);
			}
		});
	}

	public static void logoutGamePlatform()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().logoutGamePlatform(listener);
			}
		});
	}

	public static void getAdvertisingId()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().getAdvertisingId(listener);
			}
		});
	}

	public static void showAccountMenu( Activity activity )
	{
		init(activity);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().showAccountMenu(getActivity(), listener);
			}
		});
	}

	public static void showToday( final int groupCode )
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This overload passes no listener, so nothing is reported back; the two-int
				// overload adds the don't-show-today flag and a listener.
				npaInstance().showToday(getActivity() , groupCode);
			}
		});
	}

	public static void showToday(final int groupCode , final int useDontShowToday)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean dontShowToday = useDontShowToday != 0 ? true : false;
				npaInstance().showToday(getActivity(), groupCode, dontShowToday, listener);
			}
		});
	}

	// billing
	
	/**
	 * 상품 목록(JSON 배열)으로 상품 정보를 요청
	 */
	public static void billingRequestProducts(final String jsonParam) {		
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				// On a parse failure the list stays null and the request is still made with null.
				List list = null;
				try {													
					Gson gson = new Gson();
					// Parsed as a raw List; element types follow Gson's defaults.
					list = gson.fromJson(jsonParam, List.class);					
				} catch (Exception e) {
					ToyLog.e("In billingRequestProducts exception:" + e.toString());
				}				
				npaInstance().billingRequestProducts(list, listener);
			}
		});				
	}
	
	public static void billingPayment(final String paymentInfoStr)
	{		
		ToyLog.d("billingPayment paymentInfoStr:" +paymentInfoStr);
		
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {				
				
				NXPPaymentInfo paymentInfo = null;
				try {					
					
					// On a parse failure the payment info stays null and is still handed to the
					// SDK.
					paymentInfo = NXJsonUtil.fromObject(paymentInfoStr, NXPPaymentInfo.class);					
					
				} catch (Exception e) {
					ToyLog.e("In billingPayment exception:" + e.toString());					
				}
				
				npaInstance().billingPayment(paymentInfo, getActivity(), listener);					
			}			
		});		
	}
	
	/**
	 * 과금 결재 내역 검증
	 * */
	public static void billingFinish(final String finishToken)
	{						
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				npaInstance().billingFinish(finishToken, listener);
			}
		});		
	}
	
	
	/**
	 * 미지급 상품을 복구
	 * */
	public static void billingRestore(final String restoreInfoStr, final int isShowProgress)
	{
		ToyLog.d("billingRestore.", "restoreInfoStr", restoreInfoStr);
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				
				// Any nonzero flag shows progress.
				boolean showProgress = isShowProgress != 0;
				
				NXPRestoreInfo restoreInfo = null;
				try {					
					
					// A parse failure leaves restoreInfo null, and the restore is still requested.
					restoreInfo = NXJsonUtil.fromObject(restoreInfoStr, NXPRestoreInfo.class);					
					
				} catch (Exception e) {
					ToyLog.e("In billingRestore exception:" + e.toString());
				}
				
				npaInstance().billingRestore(restoreInfo, showProgress, getActivity(), listener);				
			}
		});		
	}
	
	
	/**
	 * temp function 프로모션 결제 테스트 함수
	 * */
	public static void billingSimulatePromoPayment( final String productId ){
		
		ToyLog.d("billingSimulatePromoPayment productId : " + productId);
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {				
				// Goes to TempPromoTest rather than the SDK instance, with the current Activity
				// and the shared listener.
				TempPromoTest.billingSimulatePromoPayment(getActivity(), productId,  listener);				
			}
		});		
	}
	
	public static void resolveAlreadyLoginedUser( )
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().resolveAlreadyLoginedUser(getActivity(), listener);
			}
		});
	}
	
	public static void onNewIntent(final Intent intent){
		// Forwarded synchronously on the caller's thread.
		npaInstance().onNewIntent(intent);
	}

	public static void onRequestPermissionsResult(Activity activity, int requestCode,
												  String[] permissions, int[] grantResults) {
		// The Activity is recorded before forwarding, as in onActivityResult; no listener is
		// passed here.
		setActivity(activity);
		ToyLog.d("NPAForUnreal onActivityResult activity:" +activity);
		npaInstance().onRequestPermissionsResult(sActivity.get(), requestCode, permissions, grantResults);
	}

	/*
	SDK ---> Unreal callback function
	*/
	public static void sendMessageToUnreal(final String json){

		// Delivers an SDK-originated JSON message to native code as a map result tagged
		// RecvRemoteNotification, posted to the UI thread like other results.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					NXToyMapResult mapResult = new NXToyMapResult();
					// Gson's default Map parsing applies, so numeric values arrive as Double.
					Map map = new Gson().fromJson(json, Map.class);
					mapResult.result = map;
					mapResult.requestTag = NXToyRequestTag.RecvRemoteNotification.getValue();

					listener.onResult(mapResult);
				}
				catch (Exception e) {
					e.printStackTrace();
					ToyLog.d("jsonstring to metaData exception:" + e.toString());

					// If parsing fails, a result with the same tag but no map is still sent, so
					// native code receives a callback either way.
					NXToyMapResult mapResult = new NXToyMapResult();
					mapResult.requestTag = NXToyRequestTag.RecvRemoteNotification.getValue();

					listener.onResult(mapResult);
				}
			}
		});
	}


	/**
	 * 웹샵을 띄운다.
	 */
	public static void webShop( final int webShopId){

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().webShop(getActivity(), webShopId, listener);
			}
		});
	}


	public static String getOptions()
	{
		// Synchronous: the current options are serialized to a JSON string for native code.
		return new Gson().toJson( npaInstance().getOptions() );
	}


	public static void setOptions(String json)
	{
		try {
			Gson gson = new Gson();
			NPOptions option = gson.fromJson(json, NPOptions.class);
			ToyLog.d("NPOptions:" + option);

			// Gson returns null for input holding no JSON value; in that case the current options
			// are left unchanged.
			if( option != null ){
				npaInstance().setOptions(option);
			}

		} catch (Exception e) {
			// Malformed JSON is logged and ignored, so the options stay as they were.
			e.printStackTrace();
			ToyLog.d("jsonstring to NPOption exception:" + e.toString());
		}
	}


	public static void getNexonSN(final Activity activity) {

		init(activity);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().getNexonSN(getActivity(), listener);
			}
		});
	}


	public static void getNexonSN(final Activity activity, final int isNew) {
		init(activity);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any nonzero isNew selects the new sync popup.
				boolean useNewSyncPopup = (isNew != 0);
				npaInstance().getNexonSN(getActivity(), useNewSyncPopup, listener);
			}
		});
	}


	public static void getNexonSN(final Activity activity, final String titlestr, final String contentstr, final int isNew) {
		
		init(activity);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean useNewSyncPopup = (isNew != 0);
				// Same flag handling, with caller-supplied title and content strings for the
				// popup.
				npaInstance().getNexonSN(getActivity(), titlestr, contentstr, useNewSyncPopup, listener);
			}
		});
	}

	public static void getNexonSNByNaverChannel(final Activity activity ){
		
		init( activity );
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().getNexonSNByNaverChannel( getActivity(), listener );
			}
		});
	}


	public static void setupSecondPassword(final Activity activity){

		init(activity);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().setupSecondPassword(getActivity(), listener);
			}
		});
	}


	public static void verifySecondPassword(final Activity activity){

		init(activity);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().verifySecondPassword( getActivity(), listener );
			}
		});
	}


	/*
	* @return verification url
	*/
	public static String getToySampleVerificationUrl(){
		// A static helper call that does not touch the SDK instance or the held Activity.
		return NPAccountJNISupport.getToySampleVerificationUrl();
	}


	public static void unregisterNexonMembership(final Activity activity){

		init(activity);
		// Posts through the argument's own runOnUiThread rather than the helper, so there is no
		// main-looper fallback and a non-null activity is required.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().unregisterNexonMembership( getActivity(), listener );
			}
		});
	}


	public static String getServiceKey(){
		// The service key getter and setter run synchronously on the caller's thread.
		return npaInstance().getServiceKey();
	}


	public static boolean setServiceKey(String serviceKey){
		return npaInstance().setServiceKey(serviceKey);
	}

	public static void getPublicIP(){

		runOnUiThread(
			new Runnable() {
				@Override
				public void run() {
					// The result arrives through the shared listener with the tag the SDK sets.
					npaInstance().getPublicIP(listener);
				}
			}
		);
	}
	
}
