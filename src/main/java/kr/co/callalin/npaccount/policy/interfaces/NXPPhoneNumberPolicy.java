/*
 * Declares the four phone number policy calls: checking whether a policy exists, reading it for a
 * number, and adding or removing it.
 */
package kr.co.callalin.npaccount.policy.interfaces;

import android.content.Context;

import kr.co.callalin.toy.listener.NPListener;

/**
 * The phone number collection policy of the user, one implementation per policy API version.
 * Every call answers with an NXToyPhoneNumberPolicyResult.
 */
public interface NXPPhoneNumberPolicy {
    /**
     * Only hasPolicy and getPolicy take a Context; putPolicy and deletePolicy need only the phone
     * number.
     */
    void hasPolicy(Context applicationContext, NPListener listener);

    void getPolicy(Context applicationContext, String phoneNumber, NPListener listener);

    void putPolicy(String phoneNumber, NPListener listener);

    void deletePolicy(String phoneNumber, NPListener listener);
}
