/*
 * Coordinates second-password work for the current session through one process-wide instance that
 * wraps a single shared NXPSecondPassword object and turns its success or failure callbacks into
 * NXToySecondPasswordResult objects stamped with the request tag of the call that made them. The
 * two Activity-taking entry points first check the session's login type, then fetch
 * second-password info, and then do one of three things: answer the caller directly, show an
 * alert, or hand off to NXPSecondPasswordViewHandler (option 0 to verify, 1 to set up). The other
 * public operations forward one call to the shared object. They map success to the SUCCESS code
 * and failure to the returned error fields. The getters read whatever the shared object currently
 * holds.
 */
package kr.co.callalin.npaccount.secondpassword;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.secondpassword.constants.NXPSecondPasswordState;
import kr.co.callalin.npaccount.secondpassword.result.NXToySecondPasswordResult;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.secondpassword.NXPSecondPasswordViewHandler;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Holds no state of its own apart from the shared second-password object, so every caller of
 * getInstance works against the same data.
 */
public class NXPSecondPasswordManager {
    /**
     * Shared by every method here, so info fetched during one flow is what the getters and later
     * operations see afterwards.
     */
    private NXPSecondPassword secondPassword = new NXPSecondPassword();

    /**
     * Private so that the only instance is the one created by the nested Singleton holder.
     */
    private NXPSecondPasswordManager() {
    }

    /**
     * Uses the holder-class idiom: the instance is built the first time Singleton is touched, and
     * the JVM's class-initialisation rules make that creation happen once even across threads.
     */
    public static NXPSecondPasswordManager getInstance() {
        return Singleton.instance;
    }

    /**
     * Like the other getters below, this delegates straight to the shared object and sends no
     * request, so the value depends on what that object last stored.
     */
    public NXPSecondPasswordState getStatus() {
        return secondPassword.getStatus();
    }

    public String getEmailId() {
        return secondPassword.getEmailId();
    }

    public NXToyTerm getTerms() {
        return secondPassword.getTerms();
    }

    public boolean isRequired(){
        return secondPassword.isRequired();
    }

    public int getRemainedCount() {
        return secondPassword.getRemainedCount();
    }

    /**
     * Checks whether the user should be asked for the second password, showing the verify UI only
     * when needed. The not-logged-in case answers synchronously before any request is made. The
     * other paths answer from the callbacks of getSecondPasswordInfo. A null listener is accepted,
     * and the outcome is then simply dropped.
     */
    public void verifySecondPassword(final Activity activity, final NPListener resultListener) {
        int sessionType = NXToySessionManager.getInstance().getSession().getType();
        // A session whose type is Default or NotLogined gets USER_NOT_FOUND with the localized
        // message, and no request is sent.
        if (isNotLoginedUser()) {
            NXToySecondPasswordResult result = new NXToySecondPasswordResult(
                    NXToyErrorCode.SECOND_PASSWORD_USER_NOT_FOUND.getCode(),
                    NXToyLocaleManager.getInstance().getString(R.string.npres_second_password_error_message_not_login_user),
                    "",
                    NXToyRequestTag.VerifySecondPassword.getValue());

            // The error result still carries an Unregistered status, so callers that only read
            // authStatus treat this user as having no second password.
            result.result.authStatus = NXPSecondPasswordState.Unregistered.getValue();

            if (resultListener != null) {
                resultListener.onResult(result);
            }
        } else {
            secondPassword.getSecondPasswordInfo(new NXPSecondPassword.NXPSecondPasswordListener() {
                @Override
                public void onSuccess(NXPSecondPasswordState state) {
                    final NXToySecondPasswordResult result = new NXToySecondPasswordResult(
                            NXToyErrorCode.SUCCESS.getCode(),
                            "",
                            "",
                            NXToyRequestTag.VerifySecondPassword.getValue());

                    // When the feature is not released, the caller gets SUCCESS with an
                    // Unregistered status and no UI appears. Note that when the listener is null
                    // nothing happens at all.
                    if (!secondPassword.isReleased()) {
                        if (resultListener != null) {
                            result.result.authStatus = NXPSecondPasswordState.Unregistered.getValue();
                            resultListener.onResult(result);
                        }
                    } else if (!secondPassword.isRequired() && state == NXPSecondPasswordState.Unregistered) {
                        if (resultListener != null) {
                            result.result.authStatus = state.getValue();
                            resultListener.onResult(result);
                        }
                    } else {
                        // Option 0 selects the verify behaviour of the view handler, and the
                        // fetched state tells it which screen to start from.
                        doProcessBySecondPasswordStatus(activity, state, 0, new NPListener() {
                            @Override
                            public void onResult(NXToyResult toyResult) {
                                // The cast assumes the view handler always reports an
                                // NXToySecondPasswordResult. Any other NXToyResult subtype would
                                // throw ClassCastException here.
                                NXToySecondPasswordResult secondPasswordResult = (NXToySecondPasswordResult) toyResult;
                                // The request tag is overwritten so the caller sees
                                // VerifySecondPassword whatever tag the handler set. The handler's
                                // code, text and authStatus pass through unchanged.
                                secondPasswordResult.requestTag = NXToyRequestTag.VerifySecondPassword.getValue();

                                if (resultListener != null) {
                                    ToyLog.d("Verify second password (Success) : " + toyResult.toString());
                                    resultListener.onResult(secondPasswordResult);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFail(NXToyResult toyResult) {
                    if (resultListener != null) {
                        // Any fetch failure is reported under the single INFO_NOT_FOUND code. The
                        // original error text is kept and the failure's toString becomes the
                        // detail, so the original error code survives only inside that detail
                        // string.
                        NXToySecondPasswordResult result = new NXToySecondPasswordResult(
                                NXToyErrorCode.SECOND_PASSWORD_SERVER_ERROR_INFO_NOT_FOUND.getCode(),
                                toyResult.errorText,
                                toyResult.toString(),
                                NXToyRequestTag.VerifySecondPassword.getValue());

                        // Unregistered is reported here as well, so a caller that ignores the
                        // error code will behave as if no second password exists.
                        result.result.authStatus = NXPSecondPasswordState.Unregistered.getValue();
                        ToyLog.d("Verify second password (Fail) : " + toyResult.toString());
                        resultListener.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * Starts the flow for setting up a second password. It has the same login check and info fetch
     * as the Activity form of verifySecondPassword, but an unreleased feature produces a dialog
     * rather than a silent answer, and the view handler is opened with option 1.
     */
    public void setupSecondPassword(final Activity activity, final NPListener resultListener) {
        if (isNotLoginedUser()) {
            NXToySecondPasswordResult result = new NXToySecondPasswordResult(
                    NXToyErrorCode.SECOND_PASSWORD_USER_NOT_FOUND.getCode(),
                    NXToyLocaleManager.getInstance().getString(R.string.npres_second_password_error_message_not_login_user),
                    "",
                    NXToyRequestTag.SetupSecondPassword.getValue());
            result.result.authStatus = NXPSecondPasswordState.Unregistered.getValue();

            if (resultListener != null) {
                // The integration-test log records the result before it is delivered, and only
                // when a listener exists.
                ToyLog.it(NXToyIntegrationTestCode.ShowSecondPasswordCallback, "Callback show second password.", "NPSetupSecondPasswordResult", result);
                resultListener.onResult(result);
            }
        } else {
            secondPassword.getSecondPasswordInfo(new NXPSecondPassword.NXPSecondPasswordListener() {
                @Override
                public void onSuccess(NXPSecondPasswordState state) {
                    ToyLog.it(NXToyIntegrationTestCode.ShowSecondPasswordCallback, "Callback show second password.");
                    // Unlike verify, an unreleased feature is shown to the user, and the listener
                    // is called only once the dialog is closed.
                    if (!secondPassword.isReleased()) {
                        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
                        // The localized "not used" message fills both errorText and errorDetail.
                        final NXToySecondPasswordResult toyResult = new NXToySecondPasswordResult(
                                NXToyErrorCode.SECOND_PASSWORD_NOT_RELEASED.getCode(),
                                localeManager.getString(R.string.npres_second_password_error_message_not_used),
                                localeManager.getString(R.string.npres_second_password_error_message_not_used),
                                NXToyRequestTag.SetupSecondPassword.getValue());

                        toyResult.result.authStatus = NXPSecondPasswordState.Unregistered.getValue();

                        // Both the positive button and cancelling deliver the same prebuilt
                        // result, so the caller gets one answer however the alert is dismissed.
                        new NXPAlertDialog.Builder(activity)
                                .setMessage(localeManager.getString(R.string.npres_second_password_error_message_not_used))
                                .setPositiveButton(localeManager.getString(R.string.npres_second_password_dialog_positive_button_text), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (resultListener != null) {
                                            resultListener.onResult(toyResult);
                                        }
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        if (resultListener != null) {
                                            resultListener.onResult(toyResult);
                                        }
                                    }
                                })
                                .create()
                                .show();
                    } else {
                        // Option 1 selects the setup behaviour of the view handler.
                        doProcessBySecondPasswordStatus(activity, state, 1, new NPListener() {
                            @Override
                            public void onResult(NXToyResult toyResult) {
                                // A fresh SUCCESS result is always built, and only authStatus is
                                // copied from the handler's result. For example, if the handler
                                // reports an error code together with a status, the caller still
                                // receives SUCCESS with that status, tagged SetupSecondPassword.
                                final NXToySecondPasswordResult secondPasswordResult = new NXToySecondPasswordResult(
                                        NXToyErrorCode.SUCCESS.getCode(),
                                        "",
                                        "",
                                        NXToyRequestTag.SetupSecondPassword.getValue());
                                // Relies on the same cast assumption as the verify flow. A
                                // non-second-password result throws ClassCastException.
                                secondPasswordResult.result.authStatus = ((NXToySecondPasswordResult) toyResult).result.authStatus;

                                if (resultListener != null) {
                                    ToyLog.d("Setup second password (Success) : " + toyResult.toString());
                                    resultListener.onResult(secondPasswordResult);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFail(NXToyResult toyResult) {
                    ToyLog.it(NXToyIntegrationTestCode.ShowSecondPasswordCallback, "Callback show second password.", "NPSetupSecondPasswordResult", toyResult);
                    if (resultListener != null) {
                        // Unlike verify, the original error code, text and detail pass through
                        // unchanged, and authStatus is not set here.
                        NXToySecondPasswordResult result = new NXToySecondPasswordResult(
                                toyResult.errorCode,
                                toyResult.errorText,
                                toyResult.errorDetail,
                                NXToyRequestTag.SetupSecondPassword.getValue());

                        ToyLog.d("Setup second password (Fail) : " + toyResult.toString());
                        resultListener.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * A new view handler is created on every call and nothing keeps a reference to it. The
     * listener goes to it as is, without a null check, so whatever happens with a null listener
     * depends on doProcess.
     */
    public void doProcessBySecondPasswordStatus(Activity activity, NXPSecondPasswordState state, int option, NPListener resultListener) {
        NXPSecondPasswordViewHandler secondPasswordController = new NXPSecondPasswordViewHandler(activity, option, state);
        secondPasswordController.doProcess(resultListener);
    }

    /**
     * Forwards the email id and password to the shared object. The state handed to onSuccess is
     * ignored, so authStatus keeps the result's default.
     */
    public void registerSecondPassword(String emailId, String password, final NPListener resultListener) {
        secondPassword.registerSecondPassword(emailId, password, new NXPSecondPassword.NXPSecondPasswordListener() {
            @Override
            public void onSuccess(NXPSecondPasswordState state) {
                if (resultListener != null) {
                    final NXToySecondPasswordResult result = new NXToySecondPasswordResult(
                            NXToyErrorCode.SUCCESS.getCode(),
                            "",
                            "",
                            NXToyRequestTag.RegisterSecondPassword.getValue());
                    resultListener.onResult(result);
                }
            }

            @Override
            public void onFail(NXToyResult toyResult) {
                // Failure fields are copied through unchanged, and only the request tag is
                // replaced with RegisterSecondPassword.
                if (resultListener != null) {
                    NXToySecondPasswordResult result = new NXToySecondPasswordResult(
                            toyResult.errorCode,
                            toyResult.errorText,
                            toyResult.errorDetail,
                            NXToyRequestTag.RegisterSecondPassword.getValue());
                    resultListener.onResult(result);
                }
            }
        });
    }

    /**
     * Same forwarding pattern, with no arguments beyond the listener.
     */
    public void unreigsterSecondPassword(final NPListener resultListener) {
        secondPassword.unregisterSecondPassword(new NXPSecondPassword.NXPSecondPasswordListener() {
            @Override
            public void onSuccess(NXPSecondPasswordState state) {
                if (resultListener != null) {
                    // Success here is a plain NXToyResult, not an NXToySecondPasswordResult. A
                    // listener that casts the success result to NXToySecondPasswordResult gets a
                    // ClassCastException, while the failure path does deliver that subtype.
                    NXToyResult result = new NXToyResult(
                            NXToyErrorCode.SUCCESS.getCode(),
                            "",
                            "",
                            NXToyRequestTag.UnregisterSecondPassword.getValue());
                    resultListener.onResult(result);
                }
            }

            @Override
            public void onFail(NXToyResult toyResult) {
                if (resultListener != null) {
                    NXToySecondPasswordResult result = new NXToySecondPasswordResult(
                            toyResult.errorCode,
                            toyResult.errorText,
                            toyResult.errorDetail,
                            NXToyRequestTag.UnregisterSecondPassword.getValue());
                    resultListener.onResult(result);
                }
            }
        });
    }

    /**
     * Forwards to the shared object and reports only SUCCESS or the copied failure fields; the
     * returned state is not used.
     */
    public void sendSecondPasswordRegisteredEmail(final NPListener resultListener) {
        secondPassword.sendSecondPasswordRegisteredEmail(new NXPSecondPassword.NXPSecondPasswordListener() {
            @Override
            public void onSuccess(NXPSecondPasswordState state) {
                if (resultListener != null) {
                    NXToySecondPasswordResult result = new NXToySecondPasswordResult(
                            NXToyErrorCode.SUCCESS.getCode(),
                            "",
                            "",
                            NXToyRequestTag.SendSecondPasswordRegisteredEmail.getValue());
                    resultListener.onResult(result);
                }
            }

            @Override
            public void onFail(NXToyResult toyResult) {
                if (resultListener != null) {
                    NXToySecondPasswordResult result = new NXToySecondPasswordResult(
                            toyResult.errorCode,
                            toyResult.errorText,
                            toyResult.errorDetail,
                            NXToyRequestTag.SendSecondPasswordRegisteredEmail.getValue());
                    resultListener.onResult(result);
                }
            }
        });
    }

    /**
     * Same pattern as the other forwarding methods. The result is tagged ResetSecondPassword and
     * carries no authStatus on either path.
     */
    public void resetSecondPassword(final NPListener resultListener) {
        secondPassword.resetSecondPassword(new NXPSecondPassword.NXPSecondPasswordListener() {
            @Override
            public void onSuccess(NXPSecondPasswordState state) {
                if (resultListener != null) {
                    NXToySecondPasswordResult result = new NXToySecondPasswordResult(
                            NXToyErrorCode.SUCCESS.getCode(),
                            "",
                            "",
                            NXToyRequestTag.ResetSecondPassword.getValue());
                    resultListener.onResult(result);
                }
            }

            @Override
            public void onFail(NXToyResult toyResult) {
                if (resultListener != null) {
                    NXToySecondPasswordResult result = new NXToySecondPasswordResult(
                            toyResult.errorCode,
                            toyResult.errorText,
                            toyResult.errorDetail,
                            NXToyRequestTag.ResetSecondPassword.getValue());
                    resultListener.onResult(result);
                }
            }
        });
    }

    /**
     * Sends the given password through the shared object. No login check is made here; any such
     * check depends on NXPSecondPassword or the server.
     */
    public void setSecondPassword(String password, final NPListener resultListener) {
        secondPassword.setSecondPassword(password, new NXPSecondPassword.NXPSecondPasswordListener() {
            @Override
            public void onSuccess(NXPSecondPasswordState state) {
                if (resultListener != null) {
                    NXToySecondPasswordResult result = new NXToySecondPasswordResult(
                            NXToyErrorCode.SUCCESS.getCode(),
                            "",
                            "",
                            NXToyRequestTag.SetSecondPassword.getValue());
                    resultListener.onResult(result);
                }
            }

            @Override
            public void onFail(NXToyResult toyResult) {
                if (resultListener != null) {
                    NXToySecondPasswordResult result = new NXToySecondPasswordResult(
                            toyResult.errorCode,
                            toyResult.errorText,
                            toyResult.errorDetail,
                            NXToyRequestTag.SetSecondPassword.getValue());
                    resultListener.onResult(result);
                }
            }
        });
    }

    /**
     * An overload of the Activity form with no login check, no info fetch and no UI. It only
     * submits the password, and on success it reports SUCCESS without setting authStatus.
     */
    public void verifySecondPassword(String password, final NPListener resultListener) {
        secondPassword.verifySecondPassword(password, new NXPSecondPassword.NXPSecondPasswordListener() {
            @Override
            public void onSuccess(NXPSecondPasswordState state) {
                if (resultListener != null) {
                    NXToySecondPasswordResult result = new NXToySecondPasswordResult(
                            NXToyErrorCode.SUCCESS.getCode(),
                            "",
                            "",
                            NXToyRequestTag.VerifySecondPassword.getValue());
                    resultListener.onResult(result);
                }
            }

            @Override
            public void onFail(NXToyResult toyResult) {
                // Failure fields pass through unchanged, whereas the Activity overload replaces
                // the code with INFO_NOT_FOUND.
                if (resultListener != null) {
                    NXToySecondPasswordResult result = new NXToySecondPasswordResult(
                            toyResult.errorCode,
                            toyResult.errorText,
                            toyResult.errorDetail,
                            NXToyRequestTag.VerifySecondPassword.getValue());
                    resultListener.onResult(result);
                }
            }
        });
    }

    /**
     * Any login type other than Default or NotLogined counts as logged in. The session is read
     * fresh on each call, so a login made after the manager was created is seen.
     */
    private boolean isNotLoginedUser() {
        int sessionType = NXToySessionManager.getInstance().getSession().getType();
        return (sessionType == NXToyLoginType.LoginTypeDefault.getValue() || sessionType == NXToyLoginType.LoginTypeNotLogined.getValue());
    }

    /**
     * Nested holder, so the instance is built lazily on the first getInstance call and not when
     * the outer class loads.
     */
    private static class Singleton {
        private static final NXPSecondPasswordManager instance = new NXPSecondPasswordManager();
    }
}
