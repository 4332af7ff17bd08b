/*
 * Recovers purchases that were left unfinished, in two passes that run one after the other,
 * starting on the main thread. The first pass rebuilds Transactions from the vendor's inventory
 * and the second from stamps the server returns for the user. Each pass sends its Transactions
 * through resolve, which runs one Order at a time and starts the next only when the previous one
 * reports completion. The caller's RestoreCallback receives only the delivery-pass transactions:
 * payment-pass transactions are processed but not returned.
 */
package com.callalin.platform.store.billing;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.request.NXToyRestoreRequest;
import com.callalin.platform.store.billing.result.NXToyRestoreResult;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.internal.Utility;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class Restore
{
	private static final String TAG = Restore.class.getName();

	private static final int EMPTY_INT = -18937;

	private static final int TX_CONSUMED_STATUS = 30;

	private interface RestorePaymentCallback {
		void onRestored();
	}

	private interface ResolveCallback {
		void onResolved();
	}

	/**
	 * Receives the restored stamp transactions, or an empty list when there is no user id, the
	 * request fails or nothing is valid.
	 */
	interface RestoreCallback {
		void onRestored(List<Transaction> txs);
	}
	
	static void restore(@NonNull final RestoreInfo restoreInfo, final RestoreCallback callback) {
		// Posting to the main looper makes the vendor query start on the main thread whatever
		// thread calls this, and restore returns before any work is done.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				ToyLog.d("==================================================");
				ToyLog.d("*** Start to Restore ***");
				restorePayment( restoreInfo, new RestorePaymentCallback() {
					@Override
					public void onRestored() {
						// Delivery starts only after every payment-pass order has completed, so
						// the two passes never overlap.
						restoreDelivery(restoreInfo.getUserId(), callback);
					}
				});
			}
		});
	}

	/**
	 * 인앱 결제 중에서 Consume 되지 않은 인앱 아이템들(PURCHASED 상태, 환불된 PURCHASED 상태)을 복구한다.
	 * @param callback
	 */
	private static void restorePayment(@NonNull final RestoreInfo restoreInfo, final RestorePaymentCallback callback) {
		VendorHolder.getInstance().getVendorInterface().queryInventory(new VendorInterface.IABQueryInventoryCallback() {
			@Override
			public void onResult(List<PurchaseInterface> purchases) {
				ToyLog.d("In restorePayment, Restore purchases size:"+purchases.size());
				// An empty inventory goes straight to the delivery pass.
				if( purchases.size() == 0 ) {
					callback.onRestored();
				}else{
					ToyLog.i("In restorePayment, Vendor Purchase Restore. purchases:"+purchases.size(), "restoreInfo", restoreInfo);

					LinkedList<Transaction> paymentTransactions = new LinkedList<Transaction>();
					String userId = restoreInfo.getUserId();
					for(int i = 0; i< purchases.size(); i++) {
						PurchaseInterface iabPurchase = purchases.get(i);
						String developerPayload = iabPurchase.getDeveloperPayload();
						// The vendor interface extracts the stamp id from the developer payload,
						// and that stamp id decides which kind of transaction is built.
						String stampId = VendorHolder.getInstance().getVendorInterface().getStampIdFromDeveloperPayload(developerPayload);

						Transaction tx;
						// With no stamp id, the purchase is treated as a promotion purchase and
						// starts at PromotionInitialized, using the character id, service payload
						// and meta from restoreInfo.
						if( Utility.isNullOrEmpty(stampId) ) {
							ToyLog.e("In restorePayment, stampId is null. promotion purchase type!!!");
							String characterId = restoreInfo.getCharacterId();
							JSONObject jsonParams = new JSONObject();
							try {
								if (Utility.isNotEmpty(characterId)) {
									jsonParams.put("character_id", characterId);
								}
							} catch (JSONException e) {
							}

							tx = new Transaction(Transaction.State.PromotionInitialized)
							.setProductId(iabPurchase.getProductId())
							.setUserId(userId)
							.setPurchaseId(iabPurchase.getPurchaseId())
							.setPurchaseData(iabPurchase.getPurchaseData())
							.setServicePayload(restoreInfo.getServicePayload())
							.setMeta(restoreInfo.getMeta())
							.setStampParameters(jsonParams);
						}else {
							// With a stamp id, the transaction starts at VendorPurchased and
							// carries that stamp id.
							tx = new Transaction(Transaction.State.VendorPurchased)
							.setProductId(iabPurchase.getProductId())
							.setStampId(stampId)
							.setUserId(userId)
							.setPurchaseId(iabPurchase.getPurchaseId())
							.setPurchaseData(iabPurchase.getPurchaseData());
						}

						ToyLog.i("In restorePayment, Vendor Purchase Transaction:"+tx);
						paymentTransactions.add(tx);
					}

					resolve(paymentTransactions, new ResolveCallback() {
						@Override
						public void onResolved() {
							callback.onRestored();
						}
					});
				}
			}
		});
	}

	/**
	 * Consumes the list it is given: each call pops the head, runs its Order and recurses from the
	 * completion callback. For example, three transactions lead to three orders run in turn, and
	 * the fourth call finds the list empty and calls onResolved. If an order never calls back, the
	 * remaining transactions are never run.
	 */
	private static void resolve(LinkedList<Transaction> transactions, final ResolveCallback resolveCallback){
		if( transactions == null || transactions.isEmpty() ) {
			resolveCallback.onResolved();
			return;
		}

		final LinkedList<Transaction> finalTransactions = transactions;
		Transaction tx = transactions.pop();
		Order order = new Order(tx);
		order.process(new Order.ProcessCallback() {
			@Override
			public void onCompleted(Transaction transaction) {
				ToyLog.d("*** Restored - "+transaction);
				resolve(finalTransactions, resolveCallback);
			}
		});
	}

	/**
	 * 어뷰징, 발정 등으로 아직 COMSUMED 되지 않은 스탬프 정보들을 복구한다.
	 * @param callback
	 */
	private static void restoreDelivery(String userId, final RestoreCallback callback) {

		// With no user id the server is not asked, and the callback gets an empty list.
		if( Utility.isNullOrEmpty(userId) ) {
			callback.onRestored(new LinkedList<Transaction>());
			ToyLog.d("Parameter is invalid. userId:"+userId);

			return;
		}

		NXToyRestoreRequest request = new NXToyRestoreRequest(userId);
		NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult toyResult) {
				// Any nonzero error code ends the pass with an empty list, and the error is not
				// passed on.
				if( toyResult.errorCode != 0 ) {
					callback.onRestored(new LinkedList<Transaction>());
				} else {
					final LinkedList<Transaction> completedCheckoutInfos = new LinkedList<Transaction>();
					NXToyRestoreResult restoreResult = (NXToyRestoreResult) toyResult;

					List<NXToyRestoreResult.RestoreStamp> restoreItems = restoreResult.restore_stamps;
					// A null stamp list is treated as empty.
					for (int i = 0; restoreItems != null && i < restoreItems.size(); i++) {
						NXToyRestoreResult.RestoreStamp restoreItem = restoreItems.get(i);
						ToyLog.d("restoreItem:" + restoreItem);
						String stampId = restoreItem.stamp_id;
						String stampToken = restoreItem.stamp_token;
						// Stamps missing either id or token are skipped and do not reach the
						// result.
						if (Utility.isNullOrEmpty(stampId) || Utility.isNullOrEmpty(stampToken)) {
							ToyLog.e("In makeConsumedStateTransaction, Purchased Info invalid. info:" + restoreItem);
							continue;
						}

						String productId = null;
						List<String> productIds = restoreItem.product_ids;
						// Only the first product id is used; with none, productId stays null.
						if (productIds != null && productIds.size() > 0) {
							productId = productIds.get(0);
						}

						JSONObject servicePayload = null;
						String servicePayloadStr = restoreItem.service_payload;
						if( Utility.isNotEmpty(servicePayloadStr) ) {
							// The payload strings are base64-decoded and then parsed as JSON. A
							// null result becomes an empty object in the Transaction setters.
							servicePayload = Utility.toJSONObject(Utility.base64DecodeStr(servicePayloadStr));
						}

						JSONObject stampPayload = null;
						String stampPayloadStr = restoreItem.stamp_payload;
						if( Utility.isNotEmpty(stampPayloadStr) ) {
							stampPayload = Utility.toJSONObject(Utility.base64DecodeStr(stampPayloadStr));
						}
						// Stamp transactions start at PaymentCompleted.
						Transaction checkoutInfo = new Transaction(Transaction.State.PaymentCompleted)
						.setProductId(productId)
						.setStampId(stampId)
						.setStampToken(stampToken)
						.setServicePayload(servicePayload)
						.setStampParameters(stampPayload);

						ToyLog.d("restore Transaction info:" + checkoutInfo);

						completedCheckoutInfos.add(checkoutInfo);
					}

					if (completedCheckoutInfos == null || completedCheckoutInfos.size() == 0) {
						callback.onRestored(new LinkedList<Transaction>());
					} else {
						// A clone is passed because resolve pops items off its list. The original
						// keeps every transaction so that it can be returned: with two stamps, the
						// clone ends empty and the callback still gets both.
						resolve((LinkedList<Transaction>) completedCheckoutInfos.clone(), new ResolveCallback() {
							@Override
							public void onResolved() {
								ToyLog.d("==================================================");
								callback.onRestored(completedCheckoutInfos);
							}
						});
					}
				}
			}
		});
	}
}
