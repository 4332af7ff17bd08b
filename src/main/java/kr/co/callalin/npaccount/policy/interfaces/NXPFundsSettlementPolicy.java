/*
 * Declares the two calls that each version of the funds settlement policy provides: a read that
 * answers through the listener, and a write that sends the birth date.
 */
package kr.co.callalin.npaccount.policy.interfaces;

import android.app.Activity;
import android.content.Context;

import kr.co.callalin.toy.listener.NPListener;

/**
 * The funds settlement (purchase age) policy of the user, one implementation per policy API
 * version. getPolicy answers an NXToyFundsSettlementPolicyResult whose policy (type 3) is null when
 * none applies; status DISAGREE means the birth date is still needed, AGREE that the item is to be
 * confirmed.
 */
public interface NXPFundsSettlementPolicy {
    void getPolicy(Activity activity, NPListener listener);

    /**
     * The birth string is passed through as given; the V2 implementation sends it without checking
     * it.
     */
    void putPolicy(Context applicationContext, String birth, NPListener listener);
}
