/*
 * Runs the vendor in-app purchase step of an order by opening the vendor's purchase flow with the
 * transaction's product id, payload and encrypted user id. The callback then records the outcome
 * on the shared Transaction and moves the order to a cancel, fail or purchase state.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;

class OrderVendorPurchaseState extends OrderState
{
	@Override
	void process(final Order order) {
		final Transaction transaction = order.getTransaction();
		ToyLog.d("[Billing#"+order.getLoggerSerialNumber()+"] Attempt to vendor-purchase in Android In-App Billing");

		/* in-app billing 구매창 팝업 */
		VendorHolder.getInstance().getVendorInterface().purchaseProduct(
				order.getActivity()
				, transaction.getProductId()
				, transaction.getPayload()
				, transaction.getEncryptedUserId()
				, new VendorInterface.IABPurchaseCallback() {
			@Override
			public void onFailed(Constants.ErrorCode error) {
				ToyLog.d("[Billing#"+order.getLoggerSerialNumber()+"] Vendor purchase failure");
				// The error is stored on the transaction before the state changes, so the next
				// state can read it.
				transaction.setError(Error.createError(error));
				// Only a user cancel goes to the cancel state; every other error code goes to the
				// fail state.
				if( error == Constants.ErrorCode.BillingVendorPurchaseUserCancel ) {
					order.setOrderState( new OrderCancelState() );
				} else {
					order.setOrderState( new OrderFailState() );
				}
			}

			@Override
			public void onSuccess(PurchaseInterface purchase) {
				ToyLog.d("[Billing#"+order.getLoggerSerialNumber()+"] Vendor purchase success");

				// The vendor's own values overwrite what the transaction held, so later states use
				// the purchase as the vendor recorded it.
				transaction.setProductId(purchase.getProductId());
				transaction.setPayload(purchase.getDeveloperPayload());
				transaction.setPurchaseData(purchase.getPurchaseData());
				transaction.setPurchaseId(purchase.getPurchaseId());
				// This also appends VendorPurchased to the transaction's state history.
				transaction.setState(Transaction.State.VendorPurchased);

				order.setOrderState( new OrderPurchaseState() );
			}
		});
	}
}
