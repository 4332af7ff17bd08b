/*
 * Opens the forum, or one forum board when an id is given, in a full-screen web dialog that signs
 * in through an auth URL. initContent reads the forum id, where -1 means none, and after the base
 * setup derives the root URL that checkCanGoBack compares against. getURL passes the client id,
 * the session's npsn and token, and a redirect to the forum path. loadURL sends each load with the
 * toy headers.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.mdev.android.web.NXPWebInfo;

public class NPForumDialog extends NPWebDialogFullScreen {
	public static final String TAG = "NPForumDialog";
	private static final String KEY_FORUM_ID = "forumId";

	private int forumId;
	private String forumURLPrefix;

	public static NPForumDialog newInstance(Activity activity, NXPWebInfo webInfo, int forumId) {
		NPForumDialog webDialog = new NPForumDialog();

		//bundle param
		Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(activity));
		args.putInt(KEY_FORUM_ID, forumId);
		args.putString("web_info", NXJsonUtil.toJsonString(webInfo));

		webDialog.setArguments(args);

		return webDialog;
	}

	@Override
	public String getDialogName() {
		return "forum";
	}

	@Override
	public NXToyRequestTag getRequestTag() {
		return NXToyRequestTag.CloseWeb;
	}

	@Override
	public void initContent(Dialog dialog) {
		forumId = getArguments().getInt(KEY_FORUM_ID, -1);

		super.initContent(dialog);

		if(forumId != -1) {
			// For forum id 12 this gives <page server>/forum/12.
			forumURLPrefix = getPageServerUrl() + "/forum/" + forumId;
		} else {
			forumURLPrefix = getPageServerUrl() + "/forum";
		}
	}

	@Override
	protected String getURL() {
		NXToySession session = NXToySessionManager.getInstance().getSession();

		StringBuilder builder = new StringBuilder();

		builder.append(getPageServerUrl());
		builder.append("/auth?");

		builder.append("client_id=");
		builder.append(NXToyCommonPreferenceController.getInstance().getServiceClientId());

		builder.append("&npsn=");
		builder.append(session.getNpsn());

		builder.append("&np_token=");
		builder.append(session.getNptoken());

		// With forum id 12 this ends in redirect_uri=/forum/12, the same path as forumURLPrefix.
		builder.append("&redirect_uri=/forum");

		if(forumId != -1) {
			builder.append("/"); //foward.. slash
			builder.append(forumId);
		}

		return builder.toString();
	}

	@Override
	public WebViewClient getWebViewClient() {
		return new NPWebViewClient() {
			@Override
			public void checkCanGoBack(WebView view, String url) {
				// At the forum root the history is cleared and the back button hidden. Elsewhere
				// the button is shown when the view can go back, but it is never hidden on this
				// branch.
				if (url.equals(forumURLPrefix)) {
					view.clearHistory();
					if (backButton != null) {
						backButton.setVisibility(View.INVISIBLE);
					}
				} else {
					if (view.canGoBack()) {
						if (backButton != null) {
							backButton.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		};
	}

	@Override
	public void loadURL(String url) {
		currentWebView.loadUrl(url, getToyHeader());
	}
}
