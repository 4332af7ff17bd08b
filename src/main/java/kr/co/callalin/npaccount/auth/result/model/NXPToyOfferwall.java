package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * The offerwall the enter answer offers (NXToyEnterResult.result.offerwall). Nothing reads its
 * fields yet, so it declares none; Gson skips what it does not declare.
 */
public class NXPToyOfferwall extends NXClassInfo {
}
