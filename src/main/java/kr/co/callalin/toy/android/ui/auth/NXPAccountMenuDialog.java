/*
 * Runs an account menu as a stack of full-screen views inside one FrameLayout. show inflates a
 * layout, wires the shared button listener to it, swaps it in and pushes its layout id onto
 * screens; back and onBackPressed unwind that stack, and an empty stack closes the dialog. Button
 * clicks go to show, issueCode, redeemCode or link, which call the server through
 * NXToyRequestPostman behind a progress dialog and pass results on through report. The done flag
 * marks a finished backup or restore so close reports success rather than a cancel, and redeemCode
 * rewrites the shared session once the account has moved.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.session.model.NXToyUserInfo;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import kr.co.callalin.android.sns.google.NPGoogleGame;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetMGTokenRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetUserInfoRequest;
import kr.co.callalin.npaccount.auth.request.NXToyMigrationForGcidRequest;
import kr.co.callalin.npaccount.auth.request.NXToyMigrationRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidateMGTokenRequest;
import kr.co.callalin.npaccount.auth.result.NXToyGetMGTokenResult;
import kr.co.callalin.npaccount.auth.result.NXToyMigrationForGcidResult;
import kr.co.callalin.npaccount.auth.result.NXToyMigrationResult;
import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult;
import kr.co.callalin.npaccount.sns.NXPSNSManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuOnClickListener;
import kr.co.callalin.toy.android.ui.auth.accountmenu.view.NXPAccountMenuChangeView;
import kr.co.callalin.toy.android.ui.auth.accountmenu.view.NXPAccountMenuConfirmCodeView;
import kr.co.callalin.toy.android.ui.auth.accountmenu.view.NXPAccountMenuGenerateCodeView;
import kr.co.callalin.toy.android.ui.auth.accountmenu.view.NXPAccountMenuInitialView;
import kr.co.callalin.toy.android.ui.auth.accountmenu.view.NXPAccountMenuMessageView;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Hosts the account menu's screens, one at a time, back going to the previous one. It starts at
 * the menu (ShowAccountMenu), at issuing a migration code (ShowDataBackup) or at entering one
 * (ShowDataRestore). Each finished action's result goes to the listener as it comes; closing
 * reports the start tag, USER_CANCEL for a backup or restore that did not succeed.
 */
public class NXPAccountMenuDialog extends NPDialogBase {
    public static final String TAG = "NXPAccountMenuDialog";
    /**
     * Arguments key for the start tag, which lives in the Bundle set by newInstance rather than in
     * a field, so getStartTag reads it back on every call.
     */
    private static final String KEY_START_TAG = "start_tag";

    private FrameLayout container;
    /**
     * Layout ids of the screens shown, with the current one at the head; show pushes and back
     * pops. Entries are layout ids, not views, so going back inflates a screen anew and anything
     * typed on it is gone.
     */
    private final Deque<Integer> screens = new ArrayDeque<>();
    private NPListener resultListener;
    /**
     * Set when a migration code was issued or a code was redeemed, and never reset; close reads it
     * to choose between SUCCESS and USER_CANCEL.
     */
    private boolean done;

    public static NXPAccountMenuDialog newInstance(@NonNull Activity activity, int startTag) {
        NXPAccountMenuDialog dialog = new NXPAccountMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putInt(KEY_START_TAG, startTag);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }

    private int getStartTag() {
        // Bundle.getInt gives 0 when the key is absent, so a dialog made without newInstance gets
        // start tag 0 and opens the menu unless 0 equals the backup or restore tag.
        return getArguments().getInt(KEY_START_TAG);
    }

    @Override
    public View createView() {
        container = new FrameLayout(getActivity());
        // A backup start issues a code at once for the OS stored in the common preferences. Until
        // the reply arrives the container has no child and screens is empty, while the progress
        // dialog keeps onBackPressed from acting.
        if (getStartTag() == NXToyRequestTag.ShowDataBackup.getValue()) {
            issueCode(NXToyCommonPreferenceController.getInstance().getOs());
        } else if (getStartTag() == NXToyRequestTag.ShowDataRestore.getValue()) {
            show(R.layout.nxp_account_menu_confirm_code_view);
        } else {
            // Every tag other than backup or restore, ShowAccountMenu included, opens the menu.
            show(R.layout.nxp_account_menu_initial_view);
        }
        return container;
    }

    /**
     * Inflates layoutId, hooks up its buttons, makes it the only child of the container and pushes
     * layoutId so back can return to it. The returned view lets callers fill in the new screen,
     * such as the migration code or a message.
     */
    private View show(int layoutId) {
        View view = View.inflate(getActivity(), layoutId, null);
        // Every layout passed here must have a root view implementing
        // NXPAccountMenuOnClickListener, or this cast throws ClassCastException.
        NXPAccountMenuOnClickListener screen = (NXPAccountMenuOnClickListener) view;
        screen.setOnClickListener(buttonClickListener);
        screen.setCloseButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // The login type is read from the session each time a screen is built, so a rebuilt screen
        // reflects the session as it is now.
        int loginType = NXToySessionManager.getInstance().getSession().getType();
        if (view instanceof NXPAccountMenuInitialView) {
            ((NXPAccountMenuInitialView) view).setLoginType(loginType);
        } else if (view instanceof NXPAccountMenuChangeView) {
            ((NXPAccountMenuChangeView) view).setAccountDescription(loginType);
            ((NXPAccountMenuChangeView) view).setMembershipList(getLinkableTypes());
        }
        // The old screen is removed before the new one is added, so after show the container holds
        // exactly one child, which redeemCode's getChildAt(0) relies on.
        container.removeAllViews();
        container.addView(view);
        // The push comes after the swap; a previous screen rebuilt by back is pushed again here,
        // which is why back pops it first.
        screens.push(layoutId);
        return view;
    }

    /** The login types an account can be linked to, in display order. */
    private List<Integer> getLinkableTypes() {
        List<Integer> types = new ArrayList<>();
        for (NXToyLoginType type : NXToyLoginType.values()) {
            // A type counts as linkable only when NXPSNSManager has a provider for its value.
            if (NXPSNSManager.getInstance().getSnsProvider(type.getValue()) != null) {
                types.add(type.getValue());
            }
        }
        // The return value is not used, so sortDisplayPriority orders this list in place.
        NPLoginUIUtil.sortDisplayPriority(types);
        return types;
    }

    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.backBtn) {
                back();
            } else if (id == R.id.account_menu_etc_link_account_btn || id == R.id.account_menu_gcid_link_account_btn) {
                show(R.layout.nxp_account_menu_change_view);
            } else if (id == R.id.account_menu_link_other_device_btn) {
                show(R.layout.nxp_account_menu_link_view);
            } else if (id == R.id.account_menu_select_link_other_device_code_btn) {
                show(R.layout.nxp_account_menu_select_platform_view);
            } else if (id == R.id.account_menu_select_receive_code_link_other_device_btn) {
                show(R.layout.nxp_account_menu_confirm_code_view);
            } else if (id == R.id.account_menu_select_android_link_other_device_btn) {
                issueCode("android");
            } else if (id == R.id.account_menu_select_ios_link_other_device_btn) {
                issueCode("ios");
            } else if (id == R.id.account_menu_link_other_device_code_btn) {
                // This button sits on the confirm-code screen, which is the container's only
                // child, so that child is cast to read the entered code.
                redeemCode((NXPAccountMenuConfirmCodeView) container.getChildAt(0));
            } else if (v.getTag() instanceof Integer) {
                link((Integer) v.getTag());
            }
        }
    };

    private void back() {
        // Pops the current screen, then pops and shows the one below, since show pushes it again.
        // Example: [change, initial] pops to [initial], pops to [] and show(initial) leaves
        // [initial]; from [initial] alone the stack empties and the dialog closes.
        screens.pop();
        if (screens.isEmpty()) {
            close();
        } else {
            show(screens.pop());
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a request's progress dialog is up, so the screen stack cannot
        // change while a reply is pending.
        if (!isShowingProgressDialog()) {
            back();
        }
    }

    private void close() {
        int tag = getStartTag();
        // Only a backup or restore start can count as cancelled. Example: started with
        // ShowDataRestore and closed before any code was redeemed gives USER_CANCEL with "user
        // canceled"; started with ShowAccountMenu it is always SUCCESS. Either way the start tag
        // becomes the result's request tag.
        boolean cancelled = tag != NXToyRequestTag.ShowAccountMenu.getValue() && !done;
        report(new NXToyResult(cancelled ? NXToyErrorCode.USER_CANCEL.getCode() : NXToyErrorCode.SUCCESS.getCode(),
                cancelled ? "user canceled" : "", "", tag));
        // report runs before dismiss, so the listener hears the close result while the dialog is
        // still up.
        dismiss();
    }

    private void report(NXToyResult result) {
        // With no listener set, results are dropped. Over one dialog the listener can be called
        // several times: once per finished action and once on close.
        if (resultListener != null) {
            resultListener.onResult(result);
        }
    }

    /** Links the signed-in account to the chosen provider's account, then shows the menu again. */
    private void link(int loginType) {
        NXPSNSManager.getInstance().connectToNpsn(getActivity(), loginType, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // Every link result is passed on, failures included; only a success rebuilds the
                // screens.
                report(result);
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode() && isRunningActivity()) {
                    // The stack is cleared so the menu becomes the only screen, and back from it
                    // then closes the dialog instead of returning to the change screen.
                    screens.clear();
                    show(R.layout.nxp_account_menu_initial_view);
                }
            }
        });
    }

    /** Issues a migration code for a device running targetOs and shows it, or the server's message. */
    private void issueCode(String targetOs) {
        showProgressDialog();
        NXToyRequestPostman.getInstance().postRequest(new NXToyGetMGTokenRequest(targetOs), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // The result is reported before the activity check, so the listener hears it even
                // when no screen can be shown.
                dismissProgressDialog();
                report(result);
                // With the activity gone no view is built, and done also stays false.
                if (!isRunningActivity()) {
                    return;
                }
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // done is set before the code screen is pushed, so closing from it reports
                    // SUCCESS. On failure the message screen is pushed instead, and back goes to
                    // the screen below or, for a backup start, closes with USER_CANCEL.
                    done = true;
                    ((NXPAccountMenuGenerateCodeView) show(R.layout.nxp_account_menu_generate_code_view))
                            .setMigrationCode(((NXToyGetMGTokenResult) result).result.mgToken);
                } else {
                    ((NXPAccountMenuMessageView) show(R.layout.nxp_account_menu_message_view)).setMessage(result.errorText);
                }
            }
        });
    }

    /**
     * Checks the entered code, then moves its account to this device: the session takes the
     * account's npsn, token, login type and id. A Game Center session carries its gcId along.
     */
    private void redeemCode(final NXPAccountMenuConfirmCodeView view) {
        final String code = view.getLinkCode();
        // This progress dialog stays up across the chained validate, migration and user info
        // requests, and is dismissed only on a failure or after the last reply.
        showProgressDialog();
        NXToyRequestPostman.getInstance().postRequest(new NXToyValidateMGTokenRequest(code), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // A failed check shows the server's text on the code screen and stops. Failures in
                // this chain are shown only on the screen and never reported to the listener.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    dismissProgressDialog();
                    view.setErrorText(result.errorText);
                    return;
                }
                NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
                // gcId is null when no Google game provider is registered.
                String gcId = googleGame == null ? null : googleGame.getGcId();
                // The gcId migration is used only for a Game Center session whose gcId passes
                // NXStringUtil.isNotNull; every other session migrates with the code alone.
                boolean withGcId = NXToySessionManager.getInstance().getSession().getType() == NXToyLoginType.LoginTypeGameCenter.getValue()
                        && NXStringUtil.isNotNull(gcId);
                NXToyBoltRequest migration = withGcId ? new NXToyMigrationForGcidRequest(code, gcId) : new NXToyMigrationRequest(code);
                NXToyRequestPostman.getInstance().postRequest(migration, new NXToyRequestListener() {
                    @Override
                    public void onComplete(final NXToyResult result) {
                        if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            dismissProgressDialog();
                            view.setErrorText(result.errorText);
                            return;
                        }
                        final NXToySession session = NXToySessionManager.getInstance().getSession();
                        // The old npsn and token are kept so they can be put back if the user info
                        // request fails.
                        final long oldNpsn = session.getNpsn();
                        final String oldNPToken = session.getNptoken();
                        // The result's class matches the request chosen above, and each class
                        // carries the new npsn and token in its own typed result.
                        if (result instanceof NXToyMigrationForGcidResult) {
                            session.setNpsn(((NXToyMigrationForGcidResult) result).result.npsn);
                            session.setNPToken(((NXToyMigrationForGcidResult) result).result.npToken);
                        } else {
                            session.setNpsn(((NXToyMigrationResult) result).result.npsn);
                            session.setNPToken(((NXToyMigrationResult) result).result.npToken);
                            // Only the plain migration's result is retagged as Migration before it
                            // is reported; the gcId result keeps the tag it came with.
                            result.requestTag = NXToyRequestTag.Migration.getValue();
                        }
                        // The session becomes the restored account's: its type and id from the server's user info.
                        NXToyRequestPostman.getInstance().postRequest(new NXToyGetUserInfoRequest(), new NXToyRequestListener() {
                            @Override
                            public void onComplete(NXToyResult info) {
                                dismissProgressDialog();
                                if (info.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                                    // On failure the npsn and token go back to their values from
                                    // before the migration, which leaves the session as it was,
                                    // since type and email id have not been touched yet.
                                    session.setNpsn(oldNpsn);
                                    session.setNPToken(oldNPToken);
                                    view.setErrorText(info.errorText);
                                    return;
                                }
                                NXToyUserInfo user = ((NXToyUserInfoResult) info).result.npsnUserInfo;
                                session.setType(user.memType);
                                // A guest account has no email id, so it is set to null; every
                                // other type takes the server's memID.
                                session.setEmailId(user.memType == NXToyLoginType.LoginTypeGuest.getValue() ? null : user.memID);
                                // Saved only after npsn, token, type and email id have all been
                                // set from the restored account.
                                NXToySessionManager.getInstance().saveSession();
                                // Reports the migration result captured above, not this user info
                                // reply, which is named info.
                                report(result);
                                // done makes the following close report SUCCESS, so a restore
                                // start with the activity still running gives the listener two
                                // results: the migration one, then the close one.
                                done = true;
                                if (isRunningActivity()) {
                                    close();
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
