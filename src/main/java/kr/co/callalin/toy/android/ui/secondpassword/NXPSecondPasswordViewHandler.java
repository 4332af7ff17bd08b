/*
 * Drives a full-screen dialog through the second password flow. doProcess builds the dialog and
 * wires its three buttons. show fills the shared layout for one screen and records it in the
 * screen field, which onPositive and the other button branch on. Each action goes to the
 * NXPSecondPasswordManager singleton, whose callbacks either call finish, show a screen chosen
 * from the manager's status, or write the error into the notice view. doProcess must run first,
 * since every view lookup goes through the dialog it creates.
 */
package kr.co.callalin.toy.android.ui.secondpassword;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.secondpassword.NXPSecondPasswordManager;
import kr.co.callalin.npaccount.secondpassword.constants.NXPSecondPasswordState;
import kr.co.callalin.npaccount.secondpassword.result.NXToySecondPasswordResult;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The second password screens, on one full-screen dialog over the Activity; the state picks the
 * first screen (Unregistered: register, Reset: set, Processing: e-mail pending, Locked: reset,
 * Registered: enter it). Option 0 (verify) ends once the password is entered right, registered or
 * set; option 1 (setup) asks the current password first and then offers to change or remove it.
 * The listener gets one NXToySecondPasswordResult whose authStatus is the state at the end;
 * closing the screen gives USER_CANCEL.
 */
public class NXPSecondPasswordViewHandler {
    /**
     * Only this value makes a correct password end the flow; any other option value takes the
     * setup path to the MANAGE screen.
     */
    private static final int OPTION_VERIFY = 0;

    /**
     * The screen on show decides what the positive and other buttons do; PENDING and LOCKED take
     * no password input.
     */
    private enum Screen {REGISTER, VERIFY, SET, MANAGE, PENDING, LOCKED}

    private final Activity activity;
    private final int option;
    /**
     * Only the status at the start; every later screen is chosen from manager.getStatus() instead.
     */
    private final NXPSecondPasswordState state;
    /**
     * The manager holds the status, e-mail id and remaining count, and this class reads them back
     * after each call.
     */
    private final NXPSecondPasswordManager manager = NXPSecondPasswordManager.getInstance();
    private final NXToyLocaleManager localeManager;
    private Dialog dialog;
    private NPListener resultListener;
    /**
     * Set only by show, and null until doProcess shows the first screen.
     */
    private Screen screen;

    public NXPSecondPasswordViewHandler(Activity activity, int option, NXPSecondPasswordState state) {
        this.activity = activity;
        this.option = option;
        this.state = state;
        this.localeManager = NXToyLocaleManager.getInstance(activity);
    }

    public void doProcess(NPListener resultListener) {
        this.resultListener = resultListener;
        // The full-screen theme covers the activity; the close button and the back key both cancel
        // the dialog, which reaches the cancel listener below.
        dialog = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.nxp_second_password_view);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // A cancel is reported as USER_CANCEL, with the same localized text as error text
                // and detail; finish still adds the manager's current status.
                String text = localeManager.getString(R.string.npres_second_password_user_cancel);
                finish(new NXToyResult(NXToyErrorCode.USER_CANCEL.getCode(), text, text));
            }
        });
        dialog.findViewById(R.id.secondPasswordCloseButton).setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.secondPasswordPositiveButton).setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                onPositive();
            }
        });
        dialog.findViewById(R.id.secondPasswordOtherButton).setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                // The other button is visible only on VERIFY (forgot) and MANAGE (remove), so any
                // screen but MANAGE here is the forgot case, which starts a reset.
                if (screen == Screen.MANAGE) {
                    manager.unreigsterSecondPassword(finishOnSuccess());
                } else {
                    manager.resetSecondPassword(showStateOnSuccess());
                }
            }
        });
        // The first screen comes from the state passed in, and the views are filled before the
        // dialog shows.
        show(screenOf(state));
        dialog.show();
    }

    /**
     * Any state not listed here, such as Registered, opens on VERIFY.
     */
    private static Screen screenOf(NXPSecondPasswordState state) {
        switch (state) {
            case Unregistered:
                return Screen.REGISTER;
            case Reset:
                return Screen.SET;
            case Processing:
                return Screen.PENDING;
            case Locked:
                return Screen.LOCKED;
            default:
                return Screen.VERIFY;
        }
    }

    /**
     * Resets the whole layout for one screen, so input, notice text and labels never carry over; a
     * caller that wants a notice must set it after this call.
     */
    private void show(Screen screen) {
        this.screen = screen;
        // Only other starts at 0, which means no other button; every branch must assign message
        // and positive, and default serves LOCKED.
        int message, positive, other = 0;
        switch (screen) {
            case REGISTER:
                message = R.string.npres_second_password_register_message;
                positive = R.string.npres_second_password_register_button;
                break;
            case VERIFY:
                message = R.string.npres_second_password_verify_message;
                positive = R.string.confirm;
                other = R.string.npres_second_password_forgot_button;
                break;
            case SET:
                message = R.string.npres_second_password_set_message;
                positive = R.string.confirm;
                break;
            case MANAGE:
                message = R.string.npres_second_password_manage_message;
                positive = R.string.npres_second_password_change_button;
                other = R.string.npres_second_password_unregister_button;
                break;
            case PENDING:
                message = R.string.npres_second_password_pending_message;
                positive = R.string.npres_second_password_resend_button;
                break;
            default:
                message = R.string.npres_second_password_locked_message;
                positive = R.string.npres_second_password_reset_button;
                break;
        }
        // A null e-mail id becomes an empty string, both for the message argument and for the
        // e-mail field.
        String emailId = manager.getEmailId() == null ? "" : manager.getEmailId();
        // Every message is formatted with the e-mail id; a message with no format specifier
        // ignores the extra argument.
        setText(R.id.secondPasswordMessage, String.format(localeManager.getString(message), emailId));
        setText(R.id.secondPasswordPositiveButton, localeManager.getString(positive));
        setText(R.id.secondPasswordOtherButton, other == 0 ? "" : localeManager.getString(other));
        // Only REGISTER fills in the e-mail field, and the user can edit it before it is sent.
        setText(R.id.secondPasswordEmail, screen == Screen.REGISTER ? emailId : "");
        setText(R.id.secondPasswordInput, "");
        setText(R.id.secondPasswordConfirmInput, "");
        setText(R.id.secondPasswordNotice, "");
        // Hidden views are GONE, so they leave no gap. VERIFY shows one password field, REGISTER
        // and SET add the confirm field, and PENDING, LOCKED and MANAGE show neither.
        setVisible(R.id.secondPasswordOtherButton, other != 0);
        setVisible(R.id.secondPasswordEmail, screen == Screen.REGISTER);
        setVisible(R.id.secondPasswordInput, screen == Screen.REGISTER || screen == Screen.VERIFY || screen == Screen.SET);
        setVisible(R.id.secondPasswordConfirmInput, screen == Screen.REGISTER || screen == Screen.SET);
    }

    private void onPositive() {
        String password = getText(R.id.secondPasswordInput);
        switch (screen) {
            case REGISTER:
            case SET:
                // An empty password, or one that differs from the confirm field, shows the
                // mismatch notice and makes no call; for example "1234" against "1243" stops here.
                if (password.isEmpty() || !password.equals(getText(R.id.secondPasswordConfirmInput))) {
                    setText(R.id.secondPasswordNotice, localeManager.getString(R.string.npres_second_password_not_match));
                } else if (screen == Screen.REGISTER) {
                    // The e-mail sent is the field's current text, so an edit to the filled-in id
                    // is used.
                    manager.registerSecondPassword(getText(R.id.secondPasswordEmail), password, finishOnSuccess());
                } else {
                    manager.setSecondPassword(password, finishOnSuccess());
                }
                break;
            case VERIFY:
                // A wrong password or other failure keeps the VERIFY screen and its typed text,
                // with the reason in the notice.
                manager.verifySecondPassword(password, new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                            // Setup, meaning any option but 0, goes on to MANAGE, which clears the
                            // password field.
                            if (option == OPTION_VERIFY) {
                                finish(result);
                            } else {
                                show(Screen.MANAGE);
                            }
                        } else if (manager.getStatus() == NXPSecondPasswordState.Locked) {
                            // The lock is read from the manager before the error code is checked,
                            // so a wrong try that locks the account shows LOCKED. The notice is
                            // set after show because show clears it.
                            show(Screen.LOCKED);
                            setText(R.id.secondPasswordNotice, result.errorText);
                        } else if (result.errorCode == NXToyErrorCode.SECOND_PASSWORD_WRONG.getCode()) {
                            // For a wrong password, the localized template gets the server's error
                            // text and the manager's remaining count.
                            setText(R.id.secondPasswordNotice, String.format(localeManager.getString(R.string.npres_second_password_remained_count),
                                    result.errorText, manager.getRemainedCount()));
                        } else {
                            setText(R.id.secondPasswordNotice, result.errorText);
                        }
                    }
                });
                break;
            case MANAGE:
                // Change makes no server call here; the SET screen's confirm button then calls
                // setSecondPassword.
                show(Screen.SET);
                break;
            case PENDING:
                // Resending keeps the PENDING screen; only the notice changes, to the sent text on
                // success or to the error text.
                manager.sendSecondPasswordRegisteredEmail(new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        setText(R.id.secondPasswordNotice, result.errorCode == NXToyErrorCode.SUCCESS.getCode()
                                ? localeManager.getString(R.string.npres_second_password_email_sent) : result.errorText);
                    }
                });
                break;
            default:
                // Only LOCKED reaches default: its reset button starts a reset, and the next
                // screen comes from the status afterwards.
                manager.resetSecondPassword(showStateOnSuccess());
                break;
        }
    }

    /** Register, set and remove end the screens when they succeed; a failure is shown on them. */
    private NPListener finishOnSuccess() {
        return new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    finish(result);
                } else {
                    setText(R.id.secondPasswordNotice, result.errorText);
                }
            }
        };
    }

    /** A reset goes on to the screen of the state it left (a new password is set next). */
    private NPListener showStateOnSuccess() {
        return new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // The next screen comes from the manager's status after the reset, through
                    // screenOf; for example a status of Reset opens SET, and Processing opens
                    // PENDING.
                    show(screenOf(manager.getStatus()));
                } else {
                    setText(R.id.secondPasswordNotice, result.errorText);
                }
            }
        };
    }

    private void finish(NXToyResult toyResult) {
        // authStatus is the manager's status when the flow ends, not the state given to the
        // constructor.
        NXToySecondPasswordResult result = new NXToySecondPasswordResult(toyResult.errorCode, toyResult.errorText, toyResult.errorDetail);
        result.result.authStatus = manager.getStatus().getValue();
        // The cancel listener is removed first, so a later cancel of this dialog cannot call
        // finish again.
        dialog.setOnCancelListener(null);
        dialog.dismiss();
        // The listener is taken and cleared before it is called, so a late callback reaching
        // finish again finds null, and the caller hears at most one result.
        NPListener listener = resultListener;
        resultListener = null;
        if (listener != null) {
            listener.onResult(result);
        }
    }

    private String getText(int id) {
        // Every id passed here and to setText must be a TextView, EditText included, in the
        // layout.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void setText(int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private void setVisible(int id, boolean visible) {
        dialog.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
