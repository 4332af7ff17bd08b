/*
 * Runs the customer-center page in a full-screen web dialog and feeds it client details through
 * injected JavaScript. newInstance packs the theme, the caller's metadata string and the
 * serialized web info into the arguments. initContent then reads the locale, country, account and
 * session that the three JSON builders use. Each time a page finishes loading, the WebViewClient
 * installs an npaInfo object whose functions return that JSON, and it sets the back button from
 * the URL and the history. A file upload runs on an AsyncTask that builds a hidden-input snippet
 * and a script, which is evaluated in the page unless the dialog is gone.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

import com.callalin.core.util.NXFileUtil;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NPAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class NPCSDialog extends NPWebDialogFullScreen {
	public static final String TAG = "NPCSDialog";
	private static final String KEY_META_DATA = "metaData";

	private String country, locale;
	private NPAccount account; 
	private NXToySession session;
	
	public static NPCSDialog newInstance(Activity activity, NXPWebInfo webInfo, String metaInfo) {
		NPCSDialog webDialog = new NPCSDialog();
		
		//bundle param
		Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(activity));
		args.putString(KEY_META_DATA, metaInfo);
		args.putString("web_info", NXJsonUtil.toJsonString(webInfo));
		
		webDialog.setArguments(args);
		
		return webDialog;
	}

	@Override
	public String getDialogName() {
		return "customerCenter";
	}

	@Override
	public NXToyRequestTag getRequestTag() {
		return NXToyRequestTag.CloseWeb;
	}

	@Override
	public void initContent(Dialog dialog) {
		// These fields are set before the base setup runs, so they are already in place when
		// onPageFinished calls the JSON builders.
		account = NPAccount.getInstance(getActivity());
		session = NXToySessionManager.getInstance().getSession();
		locale = account.getLocale().getLocaleCode();
		country = account.getCountry().getCountryCode();

		super.initContent(dialog);

	}

	@Override
	public WebViewClient getWebViewClient() {
		return new NPWebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				
				super.onPageFinished(view, url);

				// Each builder's JSON text is pasted into the script as a JavaScript literal, so
				// getInfoData() returns the metadata object itself rather than a string.
				String npaInfo = "javascript:npaInfo = { " +
						"getInfoData: function() { return "+getMetaInfo()+"; }," +
						"getAcceptLanguage: function() { return "+getLanguage()+"; }," +
						"getEmailAddr: function() {return "+getEmailAddress()+"; } }";
				evaluateJavascript(npaInfo);
				
				// Below Lollipop a toyClientJS object is also defined, and its popImage forwards
				// to window.Android.open.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					evaluateJavascript("javascript:toyClientJS = { " +
							"popImage: function(popupId) { return window.Android.open(popupId); } }");
				}

                ToyLog.d("url : "+ url);
			}

			@Override
			public void checkCanGoBack(WebView view, String url) {
				ToyLog.d("checkCanGoBack(). url:"+url);
				// The /cc page counts as the root: its history is cleared and the back button
				// hidden. Anywhere else the button shows when more than one web view is open or
				// the current one can go back.
				if (url.equals( getPageServerUrl() + "/cc")) {
					view.clearHistory();
					if (backButton != null) {
						backButton.setVisibility(View.INVISIBLE);
					}
				} else {
					if (backButton != null) {
						if (webViewList.size() > 1) {
							backButton.setVisibility(View.VISIBLE);
						} else {
							ToyLog.d("CS dialog.canGoBack() :" +view.canGoBack());
							if (view.canGoBack()) {
								backButton.setVisibility(View.VISIBLE);
							} else {
								backButton.setVisibility(View.INVISIBLE);
							}
						}
					}
				}
			}
		};
	}
	
	private String getMetaInfo(){
		// LinkedHashMap keeps the keys in insertion order in the JSON output.
		Map<String, Object> infoMap = new LinkedHashMap<String, Object>();
		infoMap.put("language", locale);
		infoMap.put("country", country);
		infoMap.put("os","Android "+ Build.VERSION.RELEASE);
		infoMap.put("device", Build.MODEL);
		infoMap.put("sdk", "1.5.25.1");
		
		//add gameMetaInfo to cs metaInfo
		String strGameMetaInfo = getArguments().getString(KEY_META_DATA, "");
		Map<String, Object> metaInfoMap = null;
	
		if(NXStringUtil.isNotNull(strGameMetaInfo)){
			try {
				metaInfoMap = NXJsonUtil.fromObject(strGameMetaInfo, Map.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// If the metadata string is empty or fails to parse, gameMetaInfo is an empty string
		// instead of an object.
		infoMap.put("gameMetaInfo", metaInfoMap != null ? metaInfoMap: "");
		
		String metaInfo = "";
		try {
			metaInfo = NXJsonUtil.toJsonString(infoMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return metaInfo;
	}
	
	private String getEmailAddress() {
		JSONObject json = new JSONObject();
		
		try {
			// Only the four listed login types report the session's email; every other type sends
			// {"emailAddr":""}.
			int loginType = account.getLoginType();

			switch(loginType) {
				case NPAccount.LoginTypeFaceBook :
				case NPAccount.LoginTypeNXCom :
				case NPAccount.LoginTypeGoogle :
				case NPAccount.LoginTypeEmail :
					json.put("emailAddr", session.getEmailId());
					break;
				default :
					json.put("emailAddr", "");
					break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json.toString();
	}
	
	private String getLanguage(){
		JSONObject json = new JSONObject();
		
		try {
			json.put("language", locale);
			json.put("country", country);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json.toString();
	}

	@Override
	protected void uploadFile(String filePath, String popupId) {
		UploadFileTask task = new UploadFileTask(getActivity(), filePath, popupId, new UploadFileTaskListener() {
			@Override
			public void processResult(String str) {
				if(NXStringUtil.isNull(str)) {
					return;
				}

				// An empty result means the task failed. A dismissed dialog or a stopped activity
				// has no page left to run the script.
				if (didDismiss || isNotRunningActivity()) {
					return;
				}
				evaluateJavascript(str);
			}
		});
		task.execute();
	}

	private interface UploadFileTaskListener {
		void processResult(String str);
	}

	/**
	 * The context is held weakly so the background task does not keep it alive; if the reference
	 * is cleared, doInBackground returns null.
	 */
	private static class UploadFileTask extends AsyncTask<Void, Void, String> {

		private WeakReference<Context> weakContext;
		private UploadFileTaskListener listener;
		private String filePath;
		private String popupId;

		UploadFileTask(Context context, String filePath, String popupId, UploadFileTaskListener listener) {
			this.weakContext = new WeakReference<Context>(context);
			this.filePath = filePath;
			this.popupId = popupId;
			this.listener = listener;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Each failure from here on (missing path or popup id, lost context, failed
			// conversion, empty content) returns null, which processResult ignores.
			if (NXStringUtil.isNull(filePath) || NXStringUtil.isNull(popupId)) {
				return null;
			}

			Context context = weakContext.get();
			if (context == null) {
				return null;
			}

			File file;
			try {
				Uri uri = Uri.parse(filePath);
				file = NXFileUtil.uriToFile(context, uri);
			} catch (Exception e) {
				ToyLog.d("failed uriToFile(" + filePath + ") : " + e.getMessage());
				e.printStackTrace();
				return null;
			}

			String base64 = NXFileUtil.fileToString(file);

			if (NXStringUtil.isNull(base64)) {
				return null;
			}

			StringBuilder html = new StringBuilder();
			// Both values sit inside single-quoted attributes, which is why they are HTML-escaped
			// first.
			html.append("<input id='image' name='image_base64' type='text' style='display:none !important;' value='");
			html.append(escapeHtmlAttribute(base64));
			html.append("' /> <input id='image-name' name='image_name' type='text' style='display:none !important;' value='");
			html.append(escapeHtmlAttribute(file.getName()));
			html.append("' />");

			StringBuilder builder = new StringBuilder();
			// The result reads
			// javascript:$(document.getElementById("<popupId>")).html("<inputs>");addImage($('#image-name'));
			// so the inputs exist inside the popup element before addImage reads the name field.
			builder.append("javascript:$(document.getElementById(");
			builder.append(toJsStringLiteral(popupId));
			builder.append(")).html(");
			builder.append(toJsStringLiteral(html.toString()));
			builder.append(");");
			builder.append("addImage($('#image-name'));");

			return builder.toString();
		}

		private static String toJsStringLiteral(String value) {
			return JSONObject.quote(value).replace("%", "\\u0025");
		}

		/**
		 * Null becomes an empty string; for example a<b's becomes a&lt;b&#39;s.
		 */
		private static String escapeHtmlAttribute(String value) {
			if (value == null) {
				return "";
			}
			StringBuilder sb = new StringBuilder(value.length());
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				switch (c) {
					case '&': sb.append("&amp;"); break;
					case '<': sb.append("&lt;"); break;
					case '>': sb.append("&gt;"); break;
					case '"': sb.append("&quot;"); break;
					case '\'': sb.append("&#39;"); break;
					default: sb.append(c); break;
				}
			}
			return sb.toString();
		}

		@Override
		protected void onPostExecute(String s) {
			// onPostExecute runs on the main thread, so the listener can work with the web view.
			if (listener != null) {
				listener.processResult(s);
			}
		}
	}
}
