/*
 * Implements the phone-number policy operations on top of NXPPolicyManager's generic policy calls.
 * hasPolicy reads the "terms" policy list, while getPolicy, putPolicy and deletePolicy each send
 * validatePolicy with the phone policy code and a "method" value of get, put or delete. Every
 * callback builds a fresh NXToyPhoneNumberPolicyResult whose policy has type 1. On failure it
 * copies the error fields from the underlying result; otherwise it derives isSubscription and
 * mirrors it into the policy status. getPolicy runs hasPolicy first and validates only after that
 * lookup succeeds. All outcomes reach the caller asynchronously through the supplied listener, and
 * nothing is sent to a null listener.
 */
package kr.co.callalin.npaccount.policy.impl;

import android.content.Context;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyValidatePolicyResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.auth.result.model.NXToyPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.policy.interfaces.NXPPhoneNumberPolicy;
import kr.co.callalin.toy.listener.NPListener;

public class NXPPhoneNumberPolicyImplV1 implements NXPPhoneNumberPolicy{

    /**
     * Asks the manager for the "terms" policy list and reduces it to a single phone-number policy
     * result. The result starts with a type-1 policy and is never left without one, so the caller
     * receives a non-null policy on error, on an empty list and on a match alike. isSubscription
     * becomes 1 only when a phone-number entry is marked agreed; otherwise it keeps the value the
     * result constructor gave it.
     */
    @Override
    public void hasPolicy(Context applicationContext, final NPListener listener) {
        ToyLog.d("hasPolicy().");

        NXPPolicyManager.getInstance().getPolicyListV1(applicationContext, "terms", new NPListener() {
            @Override
            public void onResult(final NXToyResult result) {
                ToyLog.d("Get policy list with V1. result : " + result.toString());

                // Built before the listener check so every path below shares the same defaults:
                // the GetPolicy tag and a type-1 placeholder policy.
                final NXToyPhoneNumberPolicyResult getPhoneNumberPolicyResult = new NXToyPhoneNumberPolicyResult(0, "", "");

                getPhoneNumberPolicyResult.requestTag = NXToyRequestTag.GetPolicy.getValue();
                getPhoneNumberPolicyResult.result.policy = new NXPPolicy();
                getPhoneNumberPolicyResult.result.policy.setType(1);

                // The list request has already completed by this point, so a null listener only
                // means the outcome is dropped and the list is never inspected.
                if (listener == null) {
                    ToyLog.d("Get policy list. Listener is null.");
                    return;
                }

                // On failure only the error code, text and detail are carried over; the policy
                // stays the empty type-1 placeholder.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLog.d("Get policy list with V1. error return. result : " + getPhoneNumberPolicyResult.toString());

                    getPhoneNumberPolicyResult.errorCode = result.errorCode;
                    getPhoneNumberPolicyResult.errorText = result.errorText;
                    getPhoneNumberPolicyResult.errorDetail = result.errorDetail;

                    listener.onResult(getPhoneNumberPolicyResult);

                } else {
                    // The cast relies on getPolicyListV1 delivering an NXToyPolicyResult whenever
                    // the error code is SUCCESS.
                    List<NXToyPolicy> policyList = ((NXToyPolicyResult)result).result.policy;

                    // An absent or empty list is not treated as an error: the caller gets a
                    // success result with the placeholder policy and isSubscription untouched.
                    if (policyList == null || policyList.isEmpty()) {
                        ToyLog.d("Get policy list with V1. policy is null");
                        listener.onResult(getPhoneNumberPolicyResult);
                        return;
                    }

                    // Only 2505 entries set result.policy; with a match the loop stops and that
                    // entry's terms are kept.
                    for (NXToyPolicy toyPolicy : policyList) {
                        // Entries with other codes are skipped. Each matching entry replaces
                        // result.policy with a new NXPPolicy that carries only its terms, and
                        // setType(1) is not called on it. The loop breaks only on an agreed match,
                        // so an unagreed match can be overwritten by a later one. Example: entries
                        // [phone unagreed, phone agreed] end with the second entry's terms and
                        // isSubscription 1.
                        if (toyPolicy.code != NXPPolicyManager.CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER) {
                            continue;
                        }

                        NXPPolicy nxpPolicy = new NXPPolicy();
                        nxpPolicy.setTermsList(toyPolicy.terms);

                        getPhoneNumberPolicyResult.result.policy = nxpPolicy;

                        if (toyPolicy.code == NXPPolicyManager.CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER && toyPolicy.isTermsAgree == NXPPolicyManager.POLICY_AGREE) {
                            getPhoneNumberPolicyResult.result.isSubscription = 1;
                            break;
                        }
                    }

                    ToyLog.d("Get policy list with V1. result : " + getPhoneNumberPolicyResult.toString());

                    // Status mirrors isSubscription, for example 1 after an agreed entry; with no
                    // matching entry it is applied to the placeholder policy from above.
                    getPhoneNumberPolicyResult.result.policy.setStatus(getPhoneNumberPolicyResult.result.isSubscription);
                    listener.onResult(getPhoneNumberPolicyResult);
                }
            }
        });
    }

    /**
     * Runs hasPolicy first purely as a gate: any error from it is passed straight to the caller,
     * and on success the policy it found is not reused. The validate request is sent even when
     * listener is null, because that check happens only in the final callback.
     */
    @Override
    public void getPolicy(Context applicationContext, final String phoneNumber, final NPListener listener) {
        ToyLog.d("Get policy list with V1.");

        hasPolicy(applicationContext, new NPListener() {
            @Override
            public void onResult(final NXToyResult policyResult) {
                ToyLog.d("Get policy list with V1. policyResult : " + policyResult.toString());

                NXToyPhoneNumberPolicyResult hasPhoneNumberPolicyResult = (NXToyPhoneNumberPolicyResult)policyResult;

                if (hasPhoneNumberPolicyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLog.d("Get policy list with V1. result(has policy request) : " + hasPhoneNumberPolicyResult.toString());

                    if (listener != null)
                        listener.onResult(hasPhoneNumberPolicyResult);

                } else {
                    // The manager receives the phone number and the action "get" alongside the
                    // phone policy code; putPolicy and deletePolicy build the same map shape with
                    // their own actions.
                    Map<String, Object> queryMap = new HashMap<>();

                    queryMap.put("phone", phoneNumber);
                    queryMap.put("method", "get");

                    NXPPolicyManager.getInstance().validatePolicy(NXPPolicyManager.CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, queryMap, new NPListener() {
                        @Override
                        public void onResult(final NXToyResult nxToyResult) {
                            ToyLog.d("Validate phoneNumber policy. result : " + nxToyResult.toString());

                            final NXToyPhoneNumberPolicyResult getPhoneNumberPolicyResult = new NXToyPhoneNumberPolicyResult(0, "", "");

                            getPhoneNumberPolicyResult.requestTag = NXToyRequestTag.ValidatePolicy.getValue();
                            getPhoneNumberPolicyResult.result.policy = new NXPPolicy();
                            getPhoneNumberPolicyResult.result.policy.setType(1);

                            if (listener == null) {
                                ToyLog.d("Validate phoneNumber policy. Listener is null.");
                                return;
                            }

                            if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                                ToyLog.d("Validate phoneNumber policy. error return. result : " + getPhoneNumberPolicyResult.toString());

                                getPhoneNumberPolicyResult.errorCode = nxToyResult.errorCode;
                                getPhoneNumberPolicyResult.errorText = nxToyResult.errorText;
                                getPhoneNumberPolicyResult.errorDetail = nxToyResult.errorDetail;

                                listener.onResult(getPhoneNumberPolicyResult);

                            } else {
                                // On success the result must be an NXToyValidatePolicyResult. Its
                                // code maps to isSubscription: the none-target code gives 2, the
                                // phone policy code gives 1, and any other code leaves the
                                // constructor's value. Example: a response code equal to
                                // CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER yields isSubscription
                                // 1 and policy status 1.
                                int resultCode = ((NXToyValidatePolicyResult)nxToyResult).result.code;

                                if (resultCode == NXPPolicyManager.CODE_POLICY_NONE_TARGET_USER) {
                                    getPhoneNumberPolicyResult.result.isSubscription = 2;

                                } else if (resultCode == NXPPolicyManager.CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER) {
                                    getPhoneNumberPolicyResult.result.isSubscription = 1;
                                }

                                ToyLog.d("Validate phoneNumber policy. return result : " + getPhoneNumberPolicyResult.toString());

                                getPhoneNumberPolicyResult.result.policy.setStatus(getPhoneNumberPolicyResult.result.isSubscription);
                                listener.onResult(getPhoneNumberPolicyResult);
                            }

                        }
                    });
                }

            }
        });


    }

    /**
     * Sends validatePolicy with the action "put" and reports the outcome without any prior
     * hasPolicy check. Error fields are copied as in getPolicy.
     */
    @Override
    public void putPolicy(String phoneNumber, final NPListener listener) {
        ToyLog.d("PutPolicy().");

        NXPPolicyManager manager = NXPPolicyManager.getInstance();

        Map<String, Object> queryMap = new HashMap<>();

        queryMap.put("phone", phoneNumber);
        queryMap.put("method", "put");

        manager.validatePolicy(NXPPolicyManager.CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, queryMap, new NPListener() {
            @Override
            public void onResult(final NXToyResult nxToyResult) {
                ToyLog.d("Validate phoneNumber policy. result : " + nxToyResult.toString());

                final NXToyPhoneNumberPolicyResult getPhoneNumberPolicyResult = new NXToyPhoneNumberPolicyResult(0, "", "");

                getPhoneNumberPolicyResult.requestTag = NXToyRequestTag.ValidatePolicy.getValue();
                getPhoneNumberPolicyResult.result.policy = new NXPPolicy();
                getPhoneNumberPolicyResult.result.policy.setType(1);

                // As in the other callbacks, the null check follows the result setup, so the
                // server action has already taken place when the outcome is discarded.
                if (listener == null) {
                    ToyLog.d("Validate phoneNumber policy. listener is null");
                    return;
                }

                if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLog.d("Validate phoneNumber policy. error return result : " + getPhoneNumberPolicyResult.toString());

                    getPhoneNumberPolicyResult.errorCode = nxToyResult.errorCode;
                    getPhoneNumberPolicyResult.errorText = nxToyResult.errorText;
                    getPhoneNumberPolicyResult.errorDetail = nxToyResult.errorDetail;

                    listener.onResult(getPhoneNumberPolicyResult);

                } else {
                    // This mapping is the reverse of getPolicy's: the none-target code gives 1,
                    // the phone policy code gives 2, and other codes leave isSubscription
                    // untouched.
                    int resultCode = ((NXToyValidatePolicyResult)nxToyResult).result.code;

                    if (resultCode == NXPPolicyManager.CODE_POLICY_NONE_TARGET_USER) {
                        getPhoneNumberPolicyResult.result.isSubscription = 1;

                    } else if (resultCode == NXPPolicyManager.CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER) {
                        getPhoneNumberPolicyResult.result.isSubscription = 2;
                    }

                    ToyLog.d("Validate phoneNumber policy. return result : " + getPhoneNumberPolicyResult.toString());

                    getPhoneNumberPolicyResult.result.policy.setStatus(getPhoneNumberPolicyResult.result.isSubscription);
                    listener.onResult(getPhoneNumberPolicyResult);
                }
            }
        });
    }

    /**
     * Same flow as putPolicy with the action "delete". The tag stays ValidatePolicy rather than a
     * delete-specific one.
     */
    @Override
    public void deletePolicy(String phoneNumber, final NPListener listener) {

        ToyLog.d("DeletePolicy()");

        NXPPolicyManager manager = NXPPolicyManager.getInstance();

        Map<String, Object> queryMap = new HashMap<>();

        queryMap.put("phone", phoneNumber);
        queryMap.put("method", "delete");

        manager.validatePolicy(NXPPolicyManager.CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, queryMap, new NPListener() {
            @Override
            public void onResult(final NXToyResult nxToyResult) {
                ToyLog.d("Delete phoneNumber policy. result : " + nxToyResult.toString());

                final NXToyPhoneNumberPolicyResult getPhoneNumberPolicyResult = new NXToyPhoneNumberPolicyResult(0, "", "");

                getPhoneNumberPolicyResult.requestTag = NXToyRequestTag.ValidatePolicy.getValue();
                getPhoneNumberPolicyResult.result.policy = new NXPPolicy();
                getPhoneNumberPolicyResult.result.policy.setType(1);

                if (listener == null) {
                    ToyLog.d("Delete phoneNumber policy. listener is null");
                    return;
                }

                if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLog.d("Delete phoneNumber policy. error return result : " + getPhoneNumberPolicyResult.toString());

                    getPhoneNumberPolicyResult.errorCode = nxToyResult.errorCode;
                    getPhoneNumberPolicyResult.errorText = nxToyResult.errorText;
                    getPhoneNumberPolicyResult.errorDetail = nxToyResult.errorDetail;

                    listener.onResult(getPhoneNumberPolicyResult);

                } else {
                    // Same mapping as putPolicy: none-target gives 1 and the phone policy code
                    // gives 2. The status is then set from whichever value results.
                    int resultCode = ((NXToyValidatePolicyResult)nxToyResult).result.code;

                    if (resultCode == NXPPolicyManager.CODE_POLICY_NONE_TARGET_USER) {
                        getPhoneNumberPolicyResult.result.isSubscription = 1;

                    } else if (resultCode == NXPPolicyManager.CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER) {
                        getPhoneNumberPolicyResult.result.isSubscription = 2;
                    }

                    ToyLog.d("Delete phoneNumber policy. return result : " + getPhoneNumberPolicyResult.toString());

                    getPhoneNumberPolicyResult.result.policy.setStatus(getPhoneNumberPolicyResult.result.isSubscription);
                    listener.onResult(getPhoneNumberPolicyResult);
                }
            }
        });
    }
}
