/*
 * Asks the billing server to issue a stamp for the transaction before the vendor purchase. It
 * sends the user, product, client ID, meta, service payload, stamp parameters and issue type, then
 * validates the reply. It stores the stamp ID, developer payload and encrypted user ID on the
 * transaction. On success it moves on to the vendor purchase state; on any failure it goes to
 * OrderFailState. The payload format depends on the vendor's store type.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.request.NXToyIssueRequest;
import com.callalin.platform.store.billing.result.NXToyIssueResult;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.internal.Utility;

import org.json.JSONObject;

class OrderIssueState extends OrderState {
    public static final String ISSUE_TYPE_NORMAL = "normal";
    public static final String ISSUE_TYPE_PROMOTION = "promotion";

    /**
     * Protected hooks let a subclass change the next state, the completion state and the issue
     * type sent with the request.
     */
    protected OrderState getNextOrderState() {
        return new OrderVendorPurchaseState();
    }

    protected Transaction.State getCompletionState() {
        return Transaction.State.Issued;
    }

    protected String getIssueType() {
        return ISSUE_TYPE_NORMAL;
    }

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to issue request");

        // Without an initialized store there is no client ID to send, so the order fails before
        // any request is made.
        if(NexonStore.isInitialized() == false) {
            transaction.setError(Error.createError(Constants.ErrorCode.BillingIabNotInitializedError));
            order.setOrderState(new OrderFailState());
            return;
        }

        NXToyIssueRequest request = new NXToyIssueRequest(
                transaction.getUserId(),
                transaction.getProductId(),
                NexonStore.getClientId(),
                transaction.getMeta(),
                transaction.getServicePayload(),
                transaction.getStampParameters(),
                getIssueType()
        );

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // 에러 처리 이후로 아무 처리도 하지 않는다.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // A non-success server code is mapped to a store error code, keeping the
                    // server's text and detail, and the order stops there.
                    order.getTransaction().setError(Error.createError(Utility.wrappingToyErrorToStoreErrorCode(result.errorCode),
                            result.errorText,
                            result.errorDetail));
                    order.setOrderState(new OrderFailState());
                    return;
                }

                Transaction transaction = order.getTransaction();
                NXToyIssueResult issueResult = (NXToyIssueResult) result;

                String stampId = issueResult.stamp_id;
                String storeType = VendorHolder.getInstance().getVendorInterface().getStoreType();
                String payload = null;
                String encryptedUserId = issueResult.enc_user_id;

                ToyLog.d("storeType:" + storeType);

                // Store types "gps" and "sgs" use the server payload as is, and "one" uses the
                // reprocessed form. Any other type leaves the payload null, which the check below
                // turns into ServerResponseInvalidError.
                if("gps".equals(storeType) || "sgs".equals(storeType)) {
                    // gps or sgs
                    payload = issueResult.payload;

                }
                else if("one".equals(storeType)) {
                    // one
                    payload = getReprocessedPayloadForOneStore(issueResult.payload);

                } else {
                    // not supported
                }

                // Both the stamp ID and the payload must be non-empty before the vendor purchase
                // can go ahead.
                if (Utility.isNullOrEmpty(stampId) || Utility.isNullOrEmpty(payload)) {
                    ToyLog.e("stampId or developerPayload shouldn't be null  stampId:" + stampId + ", developerPayload:" + payload);

                    transaction.setError(Constants.ErrorCode.ServerResponseInvalidError);
                    order.setOrderState(new OrderFailState());
                    return;
                }

                ToyLog.d("transaction.servicePayload:" + transaction.getServicePayload() + " ,  issueResult.payload:" + payload);

                // The state becomes Issued only after every issued field is stored, so the next
                // state sees a complete transaction.
                transaction.setPayload(payload);
                transaction.setStampId(stampId);
                transaction.setState(getCompletionState());
                transaction.setEncryptedUserId(encryptedUserId);

                order.setOrderState(getNextOrderState());
            }
        });
    }

    // OneStore payload: base64 JSON reduced to "stamp_id,user_id"
    private String getReprocessedPayloadForOneStore(String payload) {
        // For example, a payload decoding to {"stamp_id":"s1","user_id":"u9"} becomes "s1,u9". A
        // null input, bad base64, bad JSON or a missing key yields null, and the caller then
        // rejects it.
        String res = null;
        if(payload == null)
            return res;

        try {
            payload = Utility.base64DecodeStr(payload);
            JSONObject jsonStampId = new JSONObject(payload);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append( jsonStampId.getString("stamp_id") ).append(",").append( jsonStampId.getString("user_id") );
            res = stringBuilder.toString();
        } catch (Exception e) {
            ToyLog.e("In getReprocessedPayloadForOneStore, exception:" + e.toString());
        }

        return res;
    }
}
