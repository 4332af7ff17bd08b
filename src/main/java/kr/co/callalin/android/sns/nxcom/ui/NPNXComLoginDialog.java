/*
 * Shows a login form and hands the real work to the event handler, which must be set before any
 * button is pressed because the click handlers call it with no null check. The login button moves
 * the password into a char array, clears the field and calls login, which rebuilds the session
 * from the arguments, shows progress and waits for onLogin to answer. Success and a few account
 * states are reported to the result listener and close the dialog; anything else keeps it open.
 * Close and back both go through cancel, and subclasses override login and cancel together to
 * change both exits.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXCharUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.android.sns.nxcom.NPNexonCom;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.result.NXToyNXKEncryptResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * Nexon.com login: an id (prefilled with the last one) and a password, with links to the member
 * site's sign-up and find-ID/password pages. The work is done by the event handler (NPNexonCom);
 * every result bundle carries "toyresult". A wrong password keeps the dialog open with the
 * server's message under the password; close reports 90201 and back 90204.
 */
public class NPNXComLoginDialog extends NPDialogBase {

    public static final String TAG = "NPNXComLoginDialog";

    /**
     * Argument keys: the id that createView prefills and the session JSON that getSession parses.
     */
    private static final String KEY_NEXON_ID = "nexonId";
    private static final String KEY_EXTRA_DATA = "extraData";
    private static final int CODE_BACK_CLICK = 90204;

    /** What the dialog's buttons ask for; NPNexonCom does it. */
    public interface NPNexonComDialogEvent {
        /**
         * password arrives as a char array taken from the field, which is already cleared when
         * this is called.
         */
        void onLogin(Activity activity, String accountId, char[] password, NXToySession session, NPAuthListener listener);

        void onSignUpNXCom(Activity activity, NPAuthListener listener);

        void onSearchID(Activity activity);

        void onSearchPassword(Activity activity);

        /**
         * First of two verification steps; on success its result bundle holds, under
         * KEY_TOY_RESULT, the JSON from which showNXAuth takes the appcrypt.
         */
        void onPrepareNXAuth(Activity activity, NXToySession session, NPAuthListener listener);

        /**
         * Second step, given that appcrypt; showNXAuth passes a null listener, so nothing comes
         * back to this dialog.
         */
        void onNeedShowNXAuth(Activity activity, NXToySession session, String appcrypt, NPAuthListener listener);
    }

    /**
     * Set by the caller; the buttons in createView and login use it unchecked.
     */
    protected NPNexonComDialogEvent eventHandler;
    protected NXInputEditView idInput;
    protected NXInputEditView passwordInput;
    /**
     * Optional: report does nothing while it is null.
     */
    private NPAuthListener resultListener;
    private NPGoogleSignIn googleSignIn;

    /** extraData is the session JSON the plugin was given (empty for a fresh session). */
    public static NPNXComLoginDialog newInstance(Activity activity, String cachedId, String extraData) {
        NPNXComLoginDialog dialog = new NPNXComLoginDialog();
        dialog.setArguments(arguments(activity, cachedId, extraData));
        return dialog;
    }

    /**
     * Shared by newInstance and subclasses so createView and getSession always find the same keys;
     * extraData may be null, as NXPNXComSignInDialog passes it.
     */
    protected static Bundle arguments(Activity activity, String cachedId, String extraData) {
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putString(KEY_NEXON_ID, cachedId);
        bundle.putString(KEY_EXTRA_DATA, extraData);
        return bundle;
    }

    public void setEventHandler(NPNexonComDialogEvent eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void setResultListener(NPAuthListener listener) {
        this.resultListener = listener;
    }

    /**
     * The plugin's Google sign-in, for a join with a Google account (NPNXComWebDialog.initNXJoin);
     * this screen has no such button yet, so it is only kept.
     */
    public void setGoogleSignIn(NPGoogleSignIn googleSignIn) {
        this.googleSignIn = googleSignIn;
    }

    @Override
    public View createView() {
        View view = View.inflate(applicationContext, R.layout.nxp_nxcom_login_view, null);
        idInput = view.findViewById(R.id.nxcom_login_id_input_edit_view);
        passwordInput = view.findViewById(R.id.nxcom_login_password_input_edit_view);
        // With no cached id, or a null one, the field starts empty rather than showing null.
        idInput.setText(getArguments().getString(KEY_NEXON_ID, ""));

        view.findViewById(R.id.nxcom_login_button).setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                // The password is copied out before the field is cleared, so it leaves the view at
                // once. The old error line is cleared so a past failure does not show while this
                // attempt runs. The id is trimmed, so ' abc ' logs in as 'abc'.
                char[] password = NXCharUtil.getChars(passwordInput.getTextEditable());
                passwordInput.clearText();
                passwordInput.setErrorMessage("");
                login(idInput.getText().trim(), password);
            }
        });
        view.findViewById(R.id.nxcom_login_sign_up_button).setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                eventHandler.onSignUpNXCom(getActivity(), new NPAuthListener() {
                    @Override
                    public void onResult(int errorCode, String errorMessage, Bundle result) {
                        // Only the joined account id is used: an error, a null bundle or an empty
                        // id leaves the id field as it was.
                        String joinedId = result == null ? null : result.getString(NPNexonCom.KEY_NEXON_ACCOUNT_ID);
                        if (idInput != null && NXStringUtil.isNotNull(joinedId)) {
                            idInput.setText(joinedId);
                        }
                    }
                });
            }
        });
        view.findViewById(R.id.nxcom_login_find_id_button).setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                eventHandler.onSearchID(getActivity());
            }
        });
        view.findViewById(R.id.nxcom_login_find_password_button).setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                eventHandler.onSearchPassword(getActivity());
            }
        });
        view.findViewById(R.id.closeBtn).setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                // Close reports the plugin's user-cancel code and back reports CODE_BACK_CLICK, so
                // the caller can tell them apart.
                cancel(NPAuthPlugin.CODE_USER_CANCEL, "user cancel");
            }
        });
        view.findViewById(R.id.backBtn).setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        });
        return view;
    }

    @Override
    public void onBackPressed() {
        // While login waits for its answer the progress dialog is up and back is ignored, so the
        // dialog cannot cancel and then also report the login result.
        if (!isShowingProgressDialog()) {
            cancel(CODE_BACK_CLICK, "user cancel(onClickBackButton)");
        }
    }

    /** Reports the cancel with its "toyresult" and closes. */
    protected void cancel(int code, String text) {
        Bundle bundle = new Bundle();
        NXToyResult result = new NXToyResult(code, text, text, NXToyLoginType.LoginTypeNXCom.getValue());
        bundle.putString(NPNexonCom.KEY_TOY_RESULT, NXJsonUtil.toJsonString(result));
        // The listener hears the result before the dialog is dismissed, with the same code and
        // text that are serialized in the bundle.
        report(code, text, bundle);
        dismiss();
    }

    private void report(int code, String text, Bundle bundle) {
        if (resultListener != null) {
            resultListener.onResult(code, text, bundle);
        }
    }

    private NXToySession getSession() {
        String extraData = getArguments().getString(KEY_EXTRA_DATA);
        // With no session JSON a new empty session is used, so onLogin always gets a session
        // object.
        return NXStringUtil.isNotNull(extraData) ? NXJsonUtil.fromObject(extraData, NXToySession.class) : new NXToySession();
    }

    protected void login(final String accountId, char[] password) {
        // The activity is taken now because the callbacks below, including the verification
        // started on success, may run after the dialog is dismissed.
        final Activity activity = getActivity();
        final NXToySession session = getSession();
        showProgressDialog();
        eventHandler.onLogin(activity, accountId, password, session, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorMessage, Bundle result) {
                // Progress closes on every answer, before the branch, so the error case leaves an
                // idle form.
                dismissProgressDialog();
                switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(errorCode)) {
                    case SUCCESS:
                        // The trimmed id goes into the success bundle; the fall-through cases
                        // below report their bundle without it.
                        result.putString(NPNexonCom.KEY_NEXON_ACCOUNT_ID, accountId);
                        // A service that takes verified accounts only has the member site verify it.
                        if (NXToyCommonPreferenceController.getInstance().getNxkATL() == NXPArenaUtil.VERIFY_MODE_S) {
                            showNXAuth(activity, session);
                        }
                        // falls through: these close the dialog with the result
                    case USING_NPSN_USER:
                    case USING_NPSN_USER_NEED_RESOLVE:
                    case WITHDRAWAL_PROCESSING_BY_THE_USER:
                        report(errorCode, errorMessage, result);
                        dismiss();
                        break;
                    default:
                        // Any other code keeps the dialog open: the message goes under the
                        // password, which is already cleared, so the user types it again.
                        if (passwordInput != null) {
                            passwordInput.setErrorMessage(errorMessage);
                        }
                        break;
                }
            }
        });
    }

    private void showNXAuth(final Activity activity, final NXToySession session) {
        // If preparation fails nothing happens: there is no message and no call to any listener.
        eventHandler.onPrepareNXAuth(activity, session, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorMessage, Bundle result) {
                if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // The KEY_TOY_RESULT JSON is read as NXToyNXKEncryptResult; its result.encrypt
                    // is the appcrypt that the second step needs.
                    NXToyNXKEncryptResult encrypt = NXJsonUtil.fromObject(result.getString(NPNexonCom.KEY_TOY_RESULT), NXToyNXKEncryptResult.class);
                    eventHandler.onNeedShowNXAuth(activity, session, encrypt.result.encrypt, null);
                }
            }
        });
    }
}
