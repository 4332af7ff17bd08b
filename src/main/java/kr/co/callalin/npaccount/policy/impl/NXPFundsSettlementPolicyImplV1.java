/*
 * Adapts the V1 purchase policy list into the funds settlement result. getPolicy asks
 * NXPPolicyManager for the list, copies the error fields and the tag across, and turns a matching
 * V1 code into one NXPPolicy of the funds settlement type that carries that entry's terms.
 * putPolicy has no V1 form and uses the V2 static put.
 */
package kr.co.callalin.npaccount.policy.impl;

import android.app.Activity;
import android.content.Context;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.auth.result.model.NXToyPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.policy.interfaces.NXPFundsSettlementPolicy;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Funds settlement policy over the V1 purchase policy codes: "years needed" asks for the birth
 * date (DISAGREE), "under age" has the item confirmed (AGREE); any other code means no policy.
 */
public class NXPFundsSettlementPolicyImplV1 implements NXPFundsSettlementPolicy {

    @Override
    public void getPolicy(Activity activity, final NPListener listener) {
        NXPPolicyManager.getInstance().getPolicyListV1(activity, NXPPolicyManager.TYPE_POLICY_PURCHASE, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // The error code, text, detail and tag are copied whether or not the call
                // succeeded, so a failure reaches the listener with its values intact but in a
                // different class.
                NXToyFundsSettlementPolicyResult fundsResult = new NXToyFundsSettlementPolicyResult(result.errorCode, result.errorText, result.errorDetail);
                fundsResult.requestTag = result.requestTag;
                // The cast to NXToyPolicyResult is made only on success, and a null list skips the
                // loop.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode() && ((NXToyPolicyResult) result).result.policy != null) {
                    // Every matching entry overwrites result.policy, so the last one wins: the
                    // codes [under age, years needed] end as DISAGREE.
                    for (NXToyPolicy policy : ((NXToyPolicyResult) result).result.policy) {
                        int status = policy.code == NXPPolicyManager.CODE_POLICY_JAPAN_SETTLEMENT_FOUND_YEARS ? NXPPolicyManager.POLICY_DISAGREE
                                : policy.code == NXPPolicyManager.CODE_POLICY_JAPAN_SETTLEMENT_FOUND_UNDER_AGE ? NXPPolicyManager.POLICY_AGREE
                                : NXPPolicyManager.POLICY_NONE;
                        // Entries with other codes are skipped; if none match, result.policy keeps
                        // whatever value the new result set began with.
                        if (status != NXPPolicyManager.POLICY_NONE) {
                            NXPPolicy fundsPolicy = new NXPPolicy();
                            fundsPolicy.setType(NXPPolicyManager.CODE_POLICY_TYPE_FUNDS_SETTLEMTNT);
                            fundsPolicy.setStatus(status);
                            fundsPolicy.setTermsList(policy.terms);
                            fundsResult.result.policy = fundsPolicy;
                        }
                    }
                }
                // With a null listener the result is dropped without notice.
                if (listener != null) {
                    listener.onResult(fundsResult);
                }
            }
        });
    }

    @Override
    public void putPolicy(Context applicationContext, String birth, NPListener listener) {
        NXPFundsSettlementPolicyImplV2.put(applicationContext, birth, listener);
    }
}
