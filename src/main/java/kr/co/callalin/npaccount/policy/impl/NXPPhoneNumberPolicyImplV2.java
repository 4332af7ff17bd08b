/*
 * Implements the same phone-number policy operations against dedicated requests. hasPolicy filters
 * the manager's V2 policy list, and getPolicy, putPolicy and deletePolicy post their own request
 * objects through NXToyRequestPostman. getPolicy runs hasPolicy first and posts its request only
 * once a type-1 policy was found. Rather than building fresh results, the get, put and delete
 * callbacks reuse the response object itself, cast to NXToyPhoneNumberPolicyResult, and overwrite
 * only its request tag and policy, so error fields and other parsed values reach the caller
 * unchanged.
 */
package kr.co.callalin.npaccount.policy.impl;

import android.content.Context;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;

import kr.co.callalin.npaccount.auth.request.NXToyDeletePhoneNumberPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetPhoneNumberPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyPutPhoneNumberPolicyRequest;
import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.policy.interfaces.NXPPhoneNumberPolicy;
import kr.co.callalin.toy.listener.NPListener;

public class NXPPhoneNumberPolicyImplV2 implements NXPPhoneNumberPolicy {

    /**
     * Finds the first policy of type 1 in the V2 list. The cast happens before the error check, so
     * even failed responses must be NXToyGetPolicyListResult. On error a type-1 placeholder is
     * attached. On success with no type-1 entry, the policy is left as the result constructor set
     * it, and getPolicy treats a null policy there as absent.
     */
    @Override
    public void hasPolicy(Context applicationContext, final NPListener listener) {
        ToyLog.d("PhoneNumberPolicy V2(Has)");

        NXPPolicyManager policyManager = NXPPolicyManager.getInstance();

        policyManager.getPolicyListV2(applicationContext, new NPListener() {
            @Override
            public void onResult(final NXToyResult nxToyResult) {

                ToyLog.d("PhoneNumberPolicy V2(Has) : result - " + nxToyResult.toString());

                NXToyGetPolicyListResult getPolicyListResult = (NXToyGetPolicyListResult)nxToyResult;

                NXToyPhoneNumberPolicyResult getPhoneNumberPolicyResult = new NXToyPhoneNumberPolicyResult(0, "", "");

                getPhoneNumberPolicyResult.requestTag = NXToyRequestTag.GetPolicyList.getValue();

                if (listener == null) {
                    ToyLog.d("PhoneNumberPolicy V2(Has) : listener is null");
                    return;
                }

                if (getPolicyListResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

                    ToyLog.d("PhoneNumberPolicy V2(Has) : error return result - " + getPolicyListResult.toString());

                    getPhoneNumberPolicyResult.errorCode = nxToyResult.errorCode;
                    getPhoneNumberPolicyResult.errorText = nxToyResult.errorText;
                    getPhoneNumberPolicyResult.errorDetail = nxToyResult.errorDetail;
                    getPhoneNumberPolicyResult.result.policy = new NXPPolicy();
                    getPhoneNumberPolicyResult.result.policy.setType(1);

                    listener.onResult(getPhoneNumberPolicyResult);

                } else {
                    // The list entry itself is handed over by reference, and the loop stops at the
                    // first type-1 match. Example: types [2, 1, 1] select the second entry.
                    for (NXPPolicy policy : getPolicyListResult.result.policyList) {
                        if (policy.getType() == 1) {
                            getPhoneNumberPolicyResult.result.policy = policy;
                            break;
                        }
                    }
                    ToyLog.d("PhoneNumberPolicy V2(Has) : return result - " + getPhoneNumberPolicyResult.toString());

                    listener.onResult(getPhoneNumberPolicyResult);
                }
            }
        });

    }

    /**
     * Has three outcomes. A hasPolicy error, or a missing policy, returns hasPolicy's own result
     * unchanged. Otherwise a get request is posted, and its response is returned carrying the
     * policy that hasPolicy found.
     */
    @Override
    public void getPolicy(Context applicationContext, final String phoneNumber, final NPListener listener) {
        ToyLog.d("PhoneNumberPolicy V2(Get)");

        hasPolicy(applicationContext, new NPListener() {
            @Override
            public void onResult(final NXToyResult nxToyResult) {
                ToyLog.d("PhoneNumberPolicy V2(Get) : has policy result - " + nxToyResult.toString());

                final NXToyPhoneNumberPolicyResult hasPhoneNumberPolicyResult = (NXToyPhoneNumberPolicyResult) nxToyResult;

                if (hasPhoneNumberPolicyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLog.d("PhoneNumberPolicy V2(Get) : error return result(has policy request) - " + hasPhoneNumberPolicyResult.toString());

                    if (listener != null)
                        listener.onResult(hasPhoneNumberPolicyResult);

                } else {
                    if (hasPhoneNumberPolicyResult.result.policy == null) {
                        ToyLog.d("PhoneNumberPolicy V2(Get) : no exist policy - " + hasPhoneNumberPolicyResult.toString());

                        if (listener != null)
                            listener.onResult(hasPhoneNumberPolicyResult);

                    } else {
                        NXToyGetPhoneNumberPolicyRequest getPhoneNumberPolicyRequest = new NXToyGetPhoneNumberPolicyRequest();

                        NXToyRequestPostman.getInstance().postRequest(getPhoneNumberPolicyRequest, new NXToyRequestListener() {
                            @Override
                            public void onComplete(final NXToyResult result) {

                                if (listener == null) {
                                    ToyLog.d("PhoneNumberPolicy V2(Get) : listener is null");
                                    return;
                                }

                                ToyLog.d("PhoneNumberPolicy V2(Get) : result - " + result.toString());

                                // The response is forwarded even when it carries an error, since
                                // its error code is not examined here.
                                NXToyPhoneNumberPolicyResult getPhoneNumberPolicyResult = (NXToyPhoneNumberPolicyResult) result;

                                getPhoneNumberPolicyResult.requestTag = NXToyRequestTag.GetPhoneNumberPolicy.getValue();
                                // The placeholder is replaced on the next line by the policy found
                                // in hasPolicy, which already has type 1 from that filter.
                                getPhoneNumberPolicyResult.result.policy = new NXPPolicy();
                                getPhoneNumberPolicyResult.result.policy.setType(1);

                                getPhoneNumberPolicyResult.result.policy = hasPhoneNumberPolicyResult.result.policy;

                                ToyLog.d("PhoneNumberPolicy V2(Get) : return result - " + getPhoneNumberPolicyResult.toString());

                                listener.onResult(getPhoneNumberPolicyResult);

                            }
                        });

                    }
                }

            }
        });

    }

    /**
     * Posts a put request for the phone number. The response keeps its own error and other fields;
     * only its tag and policy are replaced, the policy by a fresh type-1 object.
     */
    @Override
    public void putPolicy(String phoneNumber, final NPListener listener) {
        ToyLog.d("PhoneNumberPolicy V2(Put)");

        NXToyPutPhoneNumberPolicyRequest putPhoneNumberPolicyRequest = new NXToyPutPhoneNumberPolicyRequest(phoneNumber);

        NXToyRequestPostman.getInstance().postRequest(putPhoneNumberPolicyRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(final NXToyResult result) {

                ToyLog.d("PhoneNumberPolicy V2(Put) : result - " + result.toString());

                // The request has been sent regardless, so a null listener only skips reporting.
                if (listener == null) {
                    ToyLog.d("PhoneNumberPolicy V2(Put) : listener is null");
                    return;
                }

                NXToyPhoneNumberPolicyResult putPhoneNumberPolicyResult = (NXToyPhoneNumberPolicyResult) result;

                putPhoneNumberPolicyResult.requestTag = NXToyRequestTag.PutPhoneNumberPolicy.getValue();
                putPhoneNumberPolicyResult.result.policy = new NXPPolicy();
                putPhoneNumberPolicyResult.result.policy.setType(1);

                ToyLog.d("PhoneNumberPolicy V2(Put) : return result - " + putPhoneNumberPolicyResult.toString());

                listener.onResult(putPhoneNumberPolicyResult);

            }
        });
    }

    /**
     * Mirrors putPolicy with a delete request and the DeletePhoneNumberPolicy tag. Any policy
     * parsed from the response is discarded in favour of a fresh type-1 one.
     */
    @Override
    public void deletePolicy(String phoneNumber, final NPListener listener) {
        ToyLog.d("PhoneNumberPolicy V2(Delete)");

        NXToyDeletePhoneNumberPolicyRequest deletePhoneNumberPolicyRequest = new NXToyDeletePhoneNumberPolicyRequest(phoneNumber);

        NXToyRequestPostman.getInstance().postRequest(deletePhoneNumberPolicyRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(final NXToyResult result) {

                ToyLog.d("PhoneNumberPolicy V2(Delete) : result - " + result.toString());

                if (listener == null) {
                    ToyLog.d("PhoneNumberPolicy V2(Delete) : listener is null");
                    return;
                }

                NXToyPhoneNumberPolicyResult deletePhoneNumberPolicyResult = (NXToyPhoneNumberPolicyResult) result;

                deletePhoneNumberPolicyResult.requestTag = NXToyRequestTag.DeletePhoneNumberPolicy.getValue();
                deletePhoneNumberPolicyResult.result.policy = new NXPPolicy();
                deletePhoneNumberPolicyResult.result.policy.setType(1);

                ToyLog.d("PhoneNumberPolicy V2 : return result - " + deletePhoneNumberPolicyResult.toString());

                listener.onResult(deletePhoneNumberPolicyResult);
            }
        });
    }
}
