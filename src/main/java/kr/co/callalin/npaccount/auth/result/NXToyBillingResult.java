/*
 * Wraps a store billing outcome as a result: the store's error becomes the status and error
 * strings, and toModel copies each store Transaction into an NXToyBillingTransaction.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Product;
import com.callalin.platform.store.billing.Transaction;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;

/**
 * Result of a billing call: the store's error (none is success) as the error fields, with the
 * products, the transaction or the restored transactions the call returns.
 */
public class NXToyBillingResult extends NXToyResult {
    /**
     * A null error gives 0 and two empty strings; otherwise code, message and description fill
     * statusCode, errorCode and errorMessage in that order, e.g. code 3, message "m", description
     * "d" give 3, "m", "d".
     */
    public NXToyBillingResult(NexonStore.Error error, NXToyRequestTag tag) {
        super(error == null ? 0 : error.code, error == null ? "" : error.message, error == null ? "" : error.description, tag.getValue());
    }

    public NXToyBillingResult(Transaction transaction, NXToyRequestTag tag) {
        // The base fields come from the transaction's own error; a null transaction throws
        // NullPointerException here.
        this(transaction.getError(), tag);
        result.transaction = toModel(transaction);
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * No constructor here sets products or transactions, so they stay null until a caller
         * fills them.
         */
        public List<Product> products;
        public NXToyBillingTransaction transaction;
        public List<NXToyBillingTransaction> transactions;
    }

    public static NXToyBillingTransaction toModel(Transaction transaction) {
        NXToyBillingTransaction model = new NXToyBillingTransaction();
        // The state is carried across by its value, not its enum type.
        model.state = NXToyBillingTransaction.State.getStateFromValue(transaction.getState().getValue());
        model.productId = transaction.getProductId();
        model.stampId = transaction.getStampId();
        model.stampToken = transaction.getStampToken();
        model.servicePayload = transaction.getServicePayloadString();
        // Error fields are copied only when the transaction has an error; a successful transaction
        // leaves model.error as the new model holds it.
        if (transaction.getError() != null) {
            model.error.code = transaction.getError().code;
            model.error.message = transaction.getError().message;
            model.error.description = transaction.getError().description;
        }
        return model;
    }
}
