/*
 * Keeps the second password state the server last sent and provides one method for each server
 * call. Every method goes through send, giving it an AnswerReader that copies its own answer's
 * fields into this object and returns the authStatus. send decides from the error code alone
 * whether to read the answer, then turns the authStatus into a state and calls onSuccess or
 * onFail. The fields change only when an answer arrives, so a getter called before the listener
 * runs returns the previous values.
 */
package kr.co.callalin.npaccount.secondpassword;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

import kr.co.callalin.npaccount.secondpassword.constants.NXPSecondPasswordState;
import kr.co.callalin.npaccount.secondpassword.request.NXToyGet2ndPasswordInfoRequest;
import kr.co.callalin.npaccount.secondpassword.request.NXToyRegister2ndPasswordRequest;
import kr.co.callalin.npaccount.secondpassword.request.NXToyReset2ndPasswordRequest;
import kr.co.callalin.npaccount.secondpassword.request.NXToySend2ndPasswordRegisteredEmailRequest;
import kr.co.callalin.npaccount.secondpassword.request.NXToySet2ndPasswordRequest;
import kr.co.callalin.npaccount.secondpassword.request.NXToyUnregister2ndPasswordRequest;
import kr.co.callalin.npaccount.secondpassword.request.NXToyVerify2ndPasswordRequest;
import kr.co.callalin.npaccount.secondpassword.result.NXToyGetSecondPasswordInfoResult;
import kr.co.callalin.npaccount.secondpassword.result.NXToyRegisterSecondPasswordResult;
import kr.co.callalin.npaccount.secondpassword.result.NXToyResetSecondPasswordResult;
import kr.co.callalin.npaccount.secondpassword.result.NXToySendSecondPasswordRegisteredEmailResult;
import kr.co.callalin.npaccount.secondpassword.result.NXToySetSecondPasswordResult;
import kr.co.callalin.npaccount.secondpassword.result.NXToyUnregisterSecondPasswordResult;
import kr.co.callalin.npaccount.secondpassword.result.NXToyVerifySecondPasswordResult;

/**
 * The signed-in user's second password as the server last answered it, and the requests that read
 * or change it. The authStatus of every answer becomes the status; a wrong or locked verify answer
 * carries it too (with the tries left), any other failure leaves the state as it was. Listeners
 * are called on the postman's delivery thread.
 */
class NXPSecondPassword {

    /**
     * Exactly one of the two methods runs for each call: onSuccess with the new state, or onFail
     * with the raw result.
     */
    interface NXPSecondPasswordListener {
        void onSuccess(NXPSecondPasswordState state);

        void onFail(NXToyResult toyResult);
    }

    /** Reads an answer of one request type into this holder and returns its authStatus. */
    private interface AnswerReader {
        int read(NXToyResult result);
    }

    /**
     * Stays Unregistered until send reads the first answer.
     */
    private NXPSecondPasswordState status = NXPSecondPasswordState.Unregistered;
    private String emailId;
    private NXToyTerm terms;
    private boolean required;
    private boolean released;
    /**
     * Set only by a verify answer; the other calls leave the last count in place.
     */
    private int remainedCount;

    NXPSecondPasswordState getStatus() {
        return status;
    }

    String getEmailId() {
        return emailId;
    }

    NXToyTerm getTerms() {
        return terms;
    }

    boolean isRequired() {
        return required;
    }

    boolean isReleased() {
        return released;
    }

    int getRemainedCount() {
        return remainedCount;
    }

    void getSecondPasswordInfo(NXPSecondPasswordListener listener) {
        send(new NXToyGet2ndPasswordInfoRequest(), listener, new AnswerReader() {
            @Override
            public int read(NXToyResult result) {
                NXToyGetSecondPasswordInfoResult.ResultSet info = ((NXToyGetSecondPasswordInfoResult) result).result;
                // The flags arrive as ints, and only 1 counts as true, so 0 or any other value
                // reads as false.
                required = info.isRequired == 1;
                released = info.isReleased == 1;
                // The email and terms are copied as the server sent them, null included.
                emailId = info.email;
                terms = info.terms;
                return info.authStatus;
            }
        });
    }

    void registerSecondPassword(String emailId, String password, NXPSecondPasswordListener listener) {
        send(new NXToyRegister2ndPasswordRequest(emailId, password), listener, new AnswerReader() {
            @Override
            public int read(NXToyResult result) {
                // Only the authStatus is taken from the answer; the email given here is not
                // stored, so getEmailId keeps the value from the last info call.
                return ((NXToyRegisterSecondPasswordResult) result).result.authStatus;
            }
        });
    }

    void unregisterSecondPassword(NXPSecondPasswordListener listener) {
        send(new NXToyUnregister2ndPasswordRequest(), listener, new AnswerReader() {
            @Override
            public int read(NXToyResult result) {
                return ((NXToyUnregisterSecondPasswordResult) result).result.authStatus;
            }
        });
    }

    void sendSecondPasswordRegisteredEmail(NXPSecondPasswordListener listener) {
        send(new NXToySend2ndPasswordRegisteredEmailRequest(), listener, new AnswerReader() {
            @Override
            public int read(NXToyResult result) {
                return ((NXToySendSecondPasswordRegisteredEmailResult) result).result.authStatus;
            }
        });
    }

    void resetSecondPassword(NXPSecondPasswordListener listener) {
        send(new NXToyReset2ndPasswordRequest(), listener, new AnswerReader() {
            @Override
            public int read(NXToyResult result) {
                return ((NXToyResetSecondPasswordResult) result).result.authStatus;
            }
        });
    }

    void setSecondPassword(String password, NXPSecondPasswordListener listener) {
        send(new NXToySet2ndPasswordRequest(password), listener, new AnswerReader() {
            @Override
            public int read(NXToyResult result) {
                return ((NXToySetSecondPasswordResult) result).result.authStatus;
            }
        });
    }

    void verifySecondPassword(String password, NXPSecondPasswordListener listener) {
        send(new NXToyVerify2ndPasswordRequest(password), listener, new AnswerReader() {
            @Override
            public int read(NXToyResult result) {
                NXToyVerifySecondPasswordResult.ResultSet verify = ((NXToyVerifySecondPasswordResult) result).result;
                // Also read on wrong and locked answers, because send calls the reader for them;
                // for example, a wrong password with two tries left stores 2 and then reports
                // onFail.
                remainedCount = verify.remainedCount;
                return verify.authStatus;
            }
        });
    }

    /**
     * The listener is called without a null check, so every caller must pass one.
     */
    private void send(NXToyBoltRequest request, final NXPSecondPasswordListener listener, final AnswerReader reader) {
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                int code = result.errorCode;
                // Wrong and locked answers are read like successes, so their authStatus updates
                // the state even though the call fails.
                if (code == NXToyErrorCode.SUCCESS.getCode()
                        || code == NXToyErrorCode.SECOND_PASSWORD_WRONG.getCode()
                        || code == NXToyErrorCode.SECOND_PASSWORD_LOCKED.getCode()) {
                    // The reader runs before the listener, so the getters already return the new
                    // values when onSuccess or onFail runs.
                    status = NXPSecondPasswordState.getStateByCode(reader.read(result));
                }
                // Only SUCCESS reaches onSuccess. Wrong and locked answers go to onFail after the
                // state has been updated, and any other code goes to onFail with the state
                // untouched.
                if (code == NXToyErrorCode.SUCCESS.getCode()) {
                    listener.onSuccess(status);
                } else {
                    listener.onFail(result);
                }
            }
        });
    }
}
