package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.request.NXToyEncryptForJoinNXKWithGPlusRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetSvcInfoRequest;
import kr.co.callalin.npaccount.auth.result.NXToyNXKEncryptResult;
import kr.co.callalin.npaccount.auth.result.NXToyServiceInfoResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NPNXComWebDialog extends NPDialogBase {

    public static final String EMAIL = "email";
    public static final String BIRTHDAY = "birtyday";
    public static final String NICKNAME = "nickname";

    /**
     * Bundle key for the raw query string that is handed to resultListener on auth success. The
     * nested auth dialog's result is read under the same key. KEY_APPCRYPT is read by initNXAuth,
     * but newInstance never sets it, so a caller of initNXAuth must add it to the arguments.
     */
    public static final String KEY_RESULT = "NXComResult";
    public static final String KEY_APPCRYPT = "appcrypt";
    public static final String KEY_SESSION = "session";

    /**
     * Created in createView and null until then, so every init method must run after createView.
     */
    protected WebView  webview;
    /**
     * Never null once createView has run, because setSession falls back to an empty session. It is
     * serialized with Gson whenever an authpopup URL opens the nested dialog.
     */
    private NXToySession session;

    /**
     * Stays 0 until the service-info request completes. It then becomes nxkATL on success or 1 on
     * failure, and only the value 2 turns on needverify in the join URL.
     */
    private int serviceATLLevel = 0;

    /**
     * May be null; every call site checks it first.
     */
    protected NPAuthListener resultListener;

    /**
     * Instantiates a new web dialog.
     */
    public NPNXComWebDialog() {

    }


    /**
     * New instance.
     *
     * @param context the context
     * @param session the serialized session
     * @return the web dialog
     */
    public static NPNXComWebDialog newInstance(Activity context, String session){
        // The session string is only stored here; it is parsed later, in createView, through
        // setSession.
        NPNXComWebDialog frag = new NPNXComWebDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(context));
        args.putString(KEY_SESSION, session);
        frag.setArguments(args);

        return frag;
    }
    public static final String TAG = "NPNXComWebDialog";

    /* (non-Javadoc)
     * @see kr.co.callalin.toy.android.ui.NPDialogBase#createView()
     */
    @Override
    public View createView() {
        // The WebView is built in code and added to the container to fill it. The back button is
        // hidden. The close button dismisses the dialog without notifying resultListener.
        Dialog dialog =  getDialog();
        dialog.setContentView(R.layout.nxp_common_web);
        // Must run before any authpopup interception, because that path serializes session.
        setSession(getArguments().getString(KEY_SESSION));

        FrameLayout contentFrame = (FrameLayout)dialog.findViewById(R.id.webViewContainer);
        webview = new WebView(getActivity());
        webview.setBackgroundResource(R.color.nxp_color_common_webview_background);
        contentFrame.addView(webview,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Button btn = (Button)dialog.findViewById(R.id.btnBack);
        btn.setVisibility(View.INVISIBLE);

        btn = (Button)dialog.findViewById(R.id.btnClose);
        btn.setOnClickListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                dismiss();
            }
        });

        return getView();
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the page's own script instead of dismissing, so the page decides what
        // Back means. Because this runs script, it relies on JavaScript having been enabled by
        // initWebView.
        webview.loadUrl("javascript:MFW.Back();");
    }

    public void setResultListener(NPAuthListener listener){
        resultListener = listener;
    }

    /**
     * Shared setup that each init method runs before loading. JavaScript must be enabled for the
     * javascript: calls made by onBackPressed and by the callback replay in the client.
     */
    private void initWebView(){

        // The locale is read once, at setup, for the yes label. The no label in onJsConfirm reads
        // the locale again when the dialog is built.
        final String languageMode = NXToyCommonPreferenceController.getInstance().getLocale();
        webview.setWebViewClient(new NXJoinWebViewClient(getActivity()));
        webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                boolean bIsNoing = false;
                // Below Lollipop, the alert is drawn with NXPAlertDialog. Both the button and a
                // cancel confirm the JsResult, so the page's script always resumes. Returning true
                // tells the WebView the app owns the result; from Lollipop on, the default
                // handling is used.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                    NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(getActivity());
                    final JsResult finalRes = result;
                    builder
                            .setMessage(message)
                            .setPositiveButton(NXLocalizedString.getText(applicationContext, languageMode, R.string.yes),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finalRes.confirm();
                                        }

                                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finalRes.confirm();
                        }
                    }).create().show();
                    bIsNoing = true;
                }
                else{
                    bIsNoing = super.onJsAlert(view, url, message, result);
                }
                return bIsNoing;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                boolean bIsNoing = false;
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                    NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(getActivity());
                    final JsResult finalRes = result;
                    builder
                            .setMessage(message)
                            .setPositiveButton(NXLocalizedString.getText(applicationContext, languageMode, R.string.yes),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finalRes.confirm();
                                        }

                                    })
                            .setNegativeButton(NXLocalizedString.getText(applicationContext,
                                            NXToyCommonPreferenceController.getInstance().getLocale(), R.string.no),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finalRes.cancel();
                                        }

                                    }
                            ).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finalRes.cancel();
                        }
                    }).create().show();

                    bIsNoing = true;

                }
                else{
                    bIsNoing = super.onJsConfirm(view, url, message, result);
                }
                return bIsNoing;
            }
        });
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    /**
     * Shows progress, then requests service info. Only after that response does it check the email
     * and nickname, request an encrypted value for them, and load the join page with it, so a
     * missing email still costs one round trip.
     */
    public void initNXJoin(final String email, final String nickName){
        initWebView();
        progressDialog.show();
        NXToyGetSvcInfoRequest request = new NXToyGetSvcInfoRequest();

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener(){

            @Override
            public void onComplete(NXToyResult result) {

                // The result is cast and its result field read before errorCode is checked; nxkATL
                // is read only on the success path.
                NXToyServiceInfoResult.ResultSet apptype = ((NXToyServiceInfoResult)result).result;

                if(result.errorCode == NXToyErrorCode.SUCCESS.getCode()){
                    serviceATLLevel = apptype.nxkATL;

                }else{
                    serviceATLLevel = 1;
                }

                // Email is checked with NXStringUtil.isNull and nickname with a null-or-empty
                // test. Either one missing closes the progress and the dialog and shows a toast,
                // so no second request is made.
                if(NXStringUtil.isNull(email)){
                    progressDialog.dismiss();
                    NPNXComWebDialog.this.dismiss();
                    NXToastUtil.show(getActivity(), "Need email information", Toast.LENGTH_SHORT);
                }else if(nickName == null || "".equals(nickName)){
                    progressDialog.dismiss();
                    NPNXComWebDialog.this.dismiss();
                    NXToastUtil.show(getActivity(), "Need nickname information", Toast.LENGTH_SHORT);
                }else {
                    NXToyEncryptForJoinNXKWithGPlusRequest request = new NXToyEncryptForJoinNXKWithGPlusRequest(email, nickName);
                    NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                        @Override
                        public void onComplete(final NXToyResult result) {

                            // The second response is handled on the UI thread because it calls
                            // loadUrl, dismiss and the progress dialog.
                            NPNXComWebDialog.this.getActivity().runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    NXToyNXKEncryptResult encrypResult = (NXToyNXKEncryptResult)result;
                                    if(encrypResult.errorCode == NXToyErrorCode.SUCCESS.getCode()){
                                        StringBuilder builder = new StringBuilder();
                                        // A service level of 2 gives needverify=1. Any other
                                        // value, including 1 from a failed service request, gives
                                        // needverify=0. The encrypted value is appended as
                                        // received, without further encoding.
                                        builder.append("https://member.account.example/mobile/join/mobilejoin.aspx?")
                                                .append("accesscode=").append("218")
                                                .append("&pagetype=").append("2")
                                                .append("&needverify=").append((serviceATLLevel == 2 ? "1" : "0"))
                                                .append("&appcrypt=").append(encrypResult.result.encrypt);

                                        // Progress is not dismissed here; onPageFinished or
                                        // onReceivedError hides it when the page ends.
                                        webview.loadUrl(builder.toString());
                                    }else{
                                        progressDialog.dismiss();
                                        NPNXComWebDialog.this.dismiss();
                                        NXToastUtil.show(getActivity(), encrypResult.errorText, Toast.LENGTH_SHORT);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    public void initNXJoinAuth(String url, String postData){
        initWebView();
        // getBytes() uses the platform default charset, and a null postData throws here.
        byte[] postBytes = postData.getBytes();
        webview.postUrl(url, postBytes);
    }
    public void initNXAuth(){

        initWebView();
        StringBuilder url = new StringBuilder();
        // If the arguments lack KEY_APPCRYPT, the parameter is sent with an empty value.
        url.append("https://member.account.example/mobile/verify/realname.aspx?pagetype=2&appcrypt=")
                .append(getArguments().getString(KEY_APPCRYPT, ""));
        webview.loadUrl(url.toString());
    }

    public void initSearchID(){
        initWebView();
        webview.loadUrl("https://member.account.example/mobile/find/findid.aspx?pagetype=2");
    }

    public void initSearchPW(){
        initWebView();
        webview.loadUrl("https://member.account.example/mobile/find/findpwd.aspx?pagetype=2");
    }

    /**
     * Supplies the localized loading text from resources.
     */
    public String loadingMessage() {
        return getString(R.string.progress_loading);
    }

    /**
     * Collects, in order, the values of the key=value pairs of a query string.
     *
     * @param contents the query string
     * @return the values of the well-formed pairs
     */
    public static ArrayList<String> parseQueryString(String contents){

        ArrayList<String> params = new ArrayList<>();
        String[] paramArray = contents.split("&");
        for(int i = 0 ; i < paramArray.length ; i++){
            // Only parts that split into exactly two pieces are kept, and keys are discarded.
            // Values are not URL-decoded. For example, "f=done&a=1&b&c=x=y" yields ["done","1"]:
            // "b" has no '=', and "c=x=y" splits into three pieces.
            String[] temp = paramArray[i].split("=");
            if(temp.length == 2){
                params.add(temp[1]);
            }
        }
        return params;
    }


    public class NXJoinWebViewClient extends WebViewClient{

        private String authpopupPrefix = "nxp://authpopup/?openurl=";
        private String webviewClosePrefix = "nxp://webviewclose";
        private String authSuccessPrefix = "nxp://authsuccess/?callbackfunc=";
        private String userverifySuccessPrefix = "nxp://realnamesuccess";

        private Activity activity;

        public NXJoinWebViewClient(Activity activity){
            this.activity = activity;
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if(progressDialog.isShowing()) progressDialog.dismiss();;
            Log.e("ERROR", errorCode+" "+description+" "+failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown only if not already showing, so redirects that start several pages do not
            // stack dialogs.
            if(!progressDialog.isShowing()) {
                progressDialog.show();
            }

            Log.e("SSS", url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if(progressDialog.isShowing()) progressDialog.dismiss();;

            Log.e("EEE", url);
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // True means the app consumed the URL; otherwise the default WebViewClient answer is
            // returned, which lets the WebView load it.
            boolean bIsDone = false;

            Log.e("TTT", url);

            if(url.startsWith(authpopupPrefix)){
                String url2Join = url.replace(authpopupPrefix,"");
                String param = "protocol=webkit";
                int paramIndex = url2Join.indexOf("?");
                String newURL = url2Join.substring(0, paramIndex)+"?"+param;
                String joinParam = url2Join.substring(paramIndex+1).replace("protocol=webkit","");
                Log.e("TTT2", newURL);
                Log.e("TTT3", joinParam);
                String sessionString = new Gson().toJson(session);
                NPNXComSignUpUserAuthWebDialog dialog = NPNXComSignUpUserAuthWebDialog.newInstance(activity, sessionString, url2Join, joinParam);
                dialog.setResultListener(new NPAuthListener(){
                    @Override
                    public void onResult(int errorCode, String errMsg, Bundle data) {
                        // Only a success result is acted on; any other code from the nested dialog
                        // leaves the page unchanged.
                        if(errorCode == NXToyErrorCode.SUCCESS.getCode()){
                            String buffer = data.getString(KEY_RESULT);
                            Log.e("PAPA", buffer);

                            // first value names the callback, the rest are its arguments
                            ArrayList<String> args = parseQueryString(buffer);
                            // The buffer must contain at least one well-formed pair, or get(0)
                            // throws. For "cb=onDone&r=ok&m=it's" the call built is
                            // javascript:onDone('ok','it\'s'); backslashes are doubled before
                            // quotes are escaped, so the added escapes are not doubled again.
                            String jsFunc = "javascript:"+args.get(0);

                            jsFunc += "(";
                            for(int i = 1 ; i < args.size() ; i++){
                                jsFunc += "'";
                                jsFunc += args.get(i).replace("\\", "\\\\").replace("'", "\\'");
                                jsFunc += "'";

                                // Commas go only between arguments; with a single value the call
                                // is javascript:name();.
                                if(i+1 < args.size()){
                                    jsFunc += ",";
                                }
                            }
                            jsFunc += ");";
                            webview.loadUrl(jsFunc);
                        }
                    }
                });
                dialog.showDialog(activity, "NPNXComSignUpUserAuthWebDialog");
                bIsDone = true;
            }else if(url.startsWith(webviewClosePrefix)){
                // Reports close with code 10006 and null data, then dismisses whether or not a
                // listener is set.
                if(resultListener != null){
                    resultListener.onResult(10006, "close webview", null);
                }
                NPNXComWebDialog.this.dismiss();
                bIsDone = true;
            }else if(url.startsWith(authSuccessPrefix)){
                int startIndex = url.indexOf('?')+1;
                String buffer = url.substring(startIndex);
                Bundle data = new Bundle();
                data.putString(KEY_RESULT, buffer);

                if(resultListener != null){
                    resultListener.onResult(0, "success", data);
                }

                NPNXComWebDialog.this.dismiss();
            }else if(url.startsWith(userverifySuccessPrefix)){

            }
            if(!bIsDone) {
                bIsDone = super.shouldOverrideUrlLoading(view, url);
            }
            return bIsDone;
        }
    }
    /**
     * Parses the JSON session. A null or empty string yields a fresh NXToySession, so session is
     * never null afterwards.
     */
    private void setSession(String session){
        if(NXStringUtil.isNotNull(session)){
            this.session = NXJsonUtil.fromObject(session, NXToySession.class);
        }else{
            this.session = new NXToySession();
        }
    }
}
