/*
 * Error details attached to a billing transaction: an integer code and two texts, message and
 * description.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * The error of a billing transaction (NXToyBillingTransaction.error): the store error's code and
 * texts; code 0 when the transaction has none.
 */
public class NXToyBillingTransactionError extends NXClassInfo {
    public int code;
    public String message;
    public String description;
}
