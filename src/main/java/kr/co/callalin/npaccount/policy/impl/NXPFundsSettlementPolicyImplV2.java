/*
 * Reads the funds settlement policy out of the V2 policy list and sends the user's birth date for
 * it. getPolicy asks the policy manager for the whole list, copies the answer's error code, texts
 * and request tag into a funds settlement result, and picks out the funds settlement policy.
 * putPolicy hands over to put, which builds a request from the device's network codes and the
 * birth date and passes the postman's answer to the listener unchanged.
 */
package kr.co.callalin.npaccount.policy.impl;

import android.app.Activity;
import android.content.Context;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.mdev.android.util.NXTelephonyUtil;
import kr.co.callalin.npaccount.auth.request.NXToyPutFundsSettlementPolicyRequest;
import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.policy.interfaces.NXPFundsSettlementPolicy;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Funds settlement policy taken from the V2 policy list (the policy of type 3).
 */
public class NXPFundsSettlementPolicyImplV2 implements NXPFundsSettlementPolicy {

    @Override
    public void getPolicy(Activity activity, final NPListener listener) {
        NXPPolicyManager.getInstance().getPolicyListV2(activity, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // The funds result copies the list answer's error fields even on failure, so the
                // listener always gets an NXToyFundsSettlementPolicyResult; its policy stays unset
                // unless a matching entry is found.
                NXToyFundsSettlementPolicyResult fundsResult = new NXToyFundsSettlementPolicyResult(result.errorCode, result.errorText, result.errorDetail);
                fundsResult.requestTag = result.requestTag;
                // The list is read only on success and only when it is non-null; on any failure
                // the policy keeps the result's default.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode() && ((NXToyGetPolicyListResult) result).result.policyList != null) {
                    // Every entry is scanned with no break, so when several entries have the funds
                    // settlement type the last one wins.
                    for (NXPPolicy policy : ((NXToyGetPolicyListResult) result).result.policyList) {
                        if (policy.getType() == NXPPolicyManager.CODE_POLICY_TYPE_FUNDS_SETTLEMTNT) {
                            fundsResult.result.policy = policy;
                        }
                    }
                }
                if (listener != null) {
                    listener.onResult(fundsResult);
                }
            }
        });
    }

    @Override
    public void putPolicy(Context applicationContext, String birth, NPListener listener) {
        put(applicationContext, birth, listener);
    }

    /** Sends the birth date (yyyyM or yyyyMM) with the device's MCC/MNC, 0 when unknown. */
    static void put(Context applicationContext, String birth, final NPListener listener) {
        // parse turns a missing or non-numeric code into 0, so the request is always built; for
        // example, an MNC string of "05" goes out as the int 5.
        NXToyPutFundsSettlementPolicyRequest request = new NXToyPutFundsSettlementPolicyRequest(
                parse(NXTelephonyUtil.getMcc(applicationContext)), parse(NXTelephonyUtil.getMnc(applicationContext)), birth);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * Integer.parseInt throws NumberFormatException for a null or non-numeric string, and that
     * exception is answered here with 0.
     */
    private static int parse(String code) {
        try {
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
