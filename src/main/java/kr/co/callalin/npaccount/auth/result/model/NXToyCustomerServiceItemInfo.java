package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * One item of the customer-service info (NXToyCustomerServiceInfoResult.result.items). Nothing
 * reads its fields yet, so it declares none; Gson skips what it does not declare.
 */
public class NXToyCustomerServiceItemInfo extends NXClassInfo {
}
