/*
 * First step of a normal purchase: asks the vendor whether the product can be bought. On success
 * it records the product, writes its price and currency into the stamp parameters, marks the
 * transaction VendorChecked and moves on to the issue state. Otherwise it records an error and
 * fails the order.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.ProductInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;

import org.json.JSONException;
import org.json.JSONObject;

class OrderVendorCheckState extends OrderState {
    // region 컨트롤
    protected OrderState getNextOrderState() {
        return new OrderIssueState();
    }

    protected Transaction.State getCompletionState() {
        return Transaction.State.VendorChecked;
    }
    // endregion

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Checking the product is available.");

        VendorInterface vendorService = VendorHolder.getInstance().getVendorInterface();
        vendorService.checkPurchasableProduct(transaction.getProductId(), new VendorInterface.IABPurchasableProductCallback() {
            @Override
            public void onResult(ProductInterface productDetails, Constants.ErrorCode errorCode) {
                // Two failure paths: a vendor error is passed through as is, and a null product
                // without an error is reported as UnknownError.
                if(errorCode != null) {
                    transaction.setError(Error.createError(errorCode));
                    order.setOrderState(new OrderFailState());
                } else {
                    if (productDetails == null) {
                        ToyLog.d("In OrderVendorCheckState, productDetails is null!!! internal logic error.");
                        transaction.setError(Error.createError(Constants.ErrorCode.UnknownError));
                        order.setOrderState(new OrderFailState());
                    } else {
                        // 상품을 콜백성공이면 가격 정보를 셋팅 transaction의 stamp에 price와 currency 세팅
                        JSONObject stampParameter = transaction.getStampParameters();
                        try {
                            // The price is sent as the vendor's micros amount in string form, so
                            // 1,200,000 micros becomes "1200000".
                            stampParameter.put("price", String.valueOf(productDetails.getPriceAmountMicros()));
                            stampParameter.put("currency", productDetails.getPriceCurrencyCode());
                        } catch (JSONException e) {
                            // A JSON failure here is only printed, and the order continues even if
                            // price or currency is missing.
                            e.printStackTrace();
                        }

                        // transaction으로 파라미터 데이터 셋팅
                        transaction.setProduct(productDetails);
                        transaction.setStampParameters(stampParameter);
                        transaction.setState(getCompletionState());   // 작업완료한 상태로 변경.

                        // orderState의 이전 상태가 완료, 이제 다음 상태로 변경해야한다.
                        order.setOrderState(getNextOrderState());
                    }
                }
            }
        });
    }
}
