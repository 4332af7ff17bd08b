package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * The error of a billing transaction (NXToyBillingTransaction.error). Nothing reads its fields
 * yet, so it declares none; Gson skips what it does not declare.
 */
public class NXToyBillingTransactionError extends NXClassInfo {
}
