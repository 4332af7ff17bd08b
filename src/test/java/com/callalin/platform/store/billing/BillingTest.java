/*
 * Runs the store flows end to end, from NexonStore initialization through Billing's product,
 * payment, finish, restore and promo calls, against PlayBilling and the StubServer from
 * ServerTest. Each test initializes first, because the Billing calls need an initialized store.
 * Tests then read three things: the Transaction handed to the callback, the store requests logged
 * by the server (filtered by store()), and what PlayBilling still holds as owned. Purchase screens
 * open on the Host activity and are closed through PlayBilling. Whether an earlier preparePurchase
 * was made decides whether closing counts as a paid purchase or a cancel.
 */
package com.callalin.platform.store.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.NexonStoreException;
import com.callalin.platform.store.billing.request.NXToyIssueRequest;
import com.callalin.platform.store.billing.request.NXToyPurchaseRequest;
import com.callalin.platform.store.billing.result.NXToyIssueResult;
import com.callalin.stubs.PlayBilling;
import com.callalin.stubs.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.android.sns.Screens;
import kr.co.callalin.android.sns.ServerTest;

/**
 * The store jobs against the Play billing stand-in and the stand-in store server.
 */
public class BillingTest extends ServerTest {
    /**
     * The one product registered with PlayBilling in setUp; any other id is unknown to Play.
     */
    private static final String GEMS = "gem.10";

    /** A game Activity that hands its results to the store, as hosts must. */
    public static class Host extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            NexonStore.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Rebuilt for every test in setUp, so owned purchases and prepared purchases do not carry over
     * between tests.
     */
    private PlayBilling play;
    private Host host;

    @Before
    public void setUp() throws Exception {
        // The price is in micros, so 1,990,000 is what getPriceAmountMicros and the "price" stamp
        // parameter report back.
        play = PlayBilling.install().addProduct(GEMS, "10 gems", 1_990_000L, "USD");
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    @After
    public void tearDown() {
        // Clears NexonStore's static state so the next test's initialize starts from scratch.
        NexonStore.dispose();
    }

    /**
     * A successful initialize reports a null error, which await would treat as no answer yet.
     * Wrapping the error in a one-element array gives a non-null value either way, and [0] holds
     * the error or null.
     */
    private NexonStore.Error[] initialize() throws InterruptedException {
        AtomicReference<NexonStore.Error[]> result = new AtomicReference<>();
        NexonStore.initialize("client-1", RuntimeEnvironment.getApplication(), error -> result.set(new NexonStore.Error[]{error}));
        return Screens.await(result::get);
    }

    /**
     * Returns once the payment callback fires. If Play's purchase screen opens first, it is closed
     * so a result comes back: a paid purchase if preparePurchase was called beforehand, a cancel
     * otherwise.
     */
    private Transaction pay(String productId) throws InterruptedException {
        AtomicReference<Transaction> result = new AtomicReference<>();
        Billing.requestPayment(new PaymentInfo(productId).setUserId("u1").setItemId("item-7"), host, result::set);
        // the order ends early, or opens Play's purchase screen, which the player then leaves
        Screens.await(() -> result.get() != null || shadowOf(host).getLastIntentSenderRequest() != null ? Boolean.TRUE : null);
        // No result yet means the wait ended on the purchase screen request, so the screen must be
        // closed before the final wait can succeed.
        if (result.get() == null) {
            play.closePurchaseScreen(host);
        }
        return Screens.await(result::get);
    }

    private Transaction finish(String stampToken) throws InterruptedException {
        AtomicReference<Transaction> result = new AtomicReference<>();
        Billing.finish(stampToken, result::set);
        return Screens.await(result::get);
    }

    /** The store requests received (the log collector's left out), as "path body". */
    private List<String> store() {
        List<String> requests = new ArrayList<>();
        for (StubServer.Received r : server.received) {
            if (r.path.contains("/v1/")) {
                requests.add(r.path + " " + r.body);
            }
        }
        return requests;
    }

    @Test
    public void initializeFindsTheGoogleVendor() throws Exception {
        assertNull(initialize()[0]);
        assertTrue(NexonStore.isInitialized());
        assertEquals("gps", NexonStore.getMarketType());
        assertTrue(NexonStore.getTicket().startsWith("ttc.ne1."));
    }

    @Test
    public void initializeRefusesAMissingClientIdOrPermissionAndReportsNoPlayBilling() throws Exception {
        try {
            // The overload without a client id throws at once, before any callback, so the
            // callback here must never run.
            NexonStore.initialize(RuntimeEnvironment.getApplication(), error -> fail());
            fail();
        } catch (NexonStoreException e) {
            assertTrue(e.getMessage().contains("NexonStoreClientId"));
        }
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        String[] declared = info.requestedPermissions;
        // Leaves only INTERNET declared, so the BILLING permission check fails; the original array
        // is put back afterwards so the rest of the test sees the declared permissions.
        info.requestedPermissions = new String[]{Manifest.permission.INTERNET};
        try {
            initialize();
            fail();
        } catch (NexonStoreException e) {
            assertTrue(e.getMessage().contains("BILLING"));
        }
        info.requestedPermissions = declared;
        // Binding the billing service intent to a null component makes the service unreachable, so
        // initialize reports BillingVendorUnavailableError and the store stays uninitialized.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), null, null);
        assertEquals(Constants.ErrorCode.BillingVendorUnavailableError.getValue(), initialize()[0].code);
        assertFalse(NexonStore.isInitialized());
    }

    @Test
    public void productsHaveDetailsOrPlaceholders() throws Exception {
        initialize();
        AtomicReference<List<Product>> result = new AtomicReference<>();
        // Both ids come back in request order: the known one with Play's details, the unknown one
        // as a placeholder with only its id and a null title.
        Billing.requestProducts(Arrays.asList(GEMS, "unknown"), (products, error) -> result.set(products));
        List<Product> products = Screens.await(result::get);
        assertEquals(2, products.size());
        assertEquals(1_990_000L, products.get(0).getPriceAmountMicros());
        assertEquals("10 gems", products.get(0).getTitle());
        assertEquals("unknown", products.get(1).getProductId());
        assertNull(products.get(1).getTitle());
    }

    @Test
    public void paidPurchaseIsVerifiedAndConsumed() throws Exception {
        initialize();
        play.preparePurchase(GEMS);
        Transaction transaction = pay(GEMS);
        assertNull(transaction.getError());
        assertEquals(Transaction.State.PaymentCompleted, transaction.getState());
        assertNotNull(transaction.getStampToken());
        assertEquals("1990000", transaction.getStampParameters().getString("price"));
        // An order is issued on the store server before Play is paid, and the purchase is reported
        // to the server afterwards.
        assertTrue(store().get(0).startsWith("/sdk/v1/issue") && store().get(1).startsWith("/sdk/v1/purchase"));
        // Nothing is left owned on Play, so the verified purchase was consumed.
        assertTrue(play.ownedPurchases().isEmpty());
    }

    @Test
    public void unpaidPurchaseScreenIsACancelAndCancelsTheStamp() throws Exception {
        initialize();
        // No preparePurchase here, so closing the purchase screen counts as the player backing
        // out.
        Transaction transaction = pay(GEMS);
        assertEquals(Transaction.State.Canceled, transaction.getState());
        assertEquals(Constants.ErrorCode.BillingVendorPurchaseUserCancel.getValue(), transaction.getError().code);
        // The stamp issued before the screen opened is cancelled on the server after the cancel.
        assertTrue(store().get(0).startsWith("/sdk/v1/issue") && store().get(1).startsWith("/sdk/v1/cancel"));
    }

    @Test
    public void refusalsFailThePayment() throws Exception {
        initialize();
        assertEquals(Constants.ErrorCode.BillingVendorItemUnavailableError.getValue(), pay("unknown").getError().code);
        // Only the next issue request fails; the code is mapped from error_code and the message is
        // taken from the "error" field, as the asserts below check.
        server.failNext("/sdk/v1/issue", 400, "{\"error_code\":24705,\"error\":\"Limit.\",\"error_description\":\"exceeded\"}");
        Transaction transaction = pay(GEMS);
        assertEquals(Transaction.State.Failed, transaction.getState());
        assertEquals(Constants.ErrorCode.ExceedLimitPurchase.getValue(), transaction.getError().code);
        assertEquals("Limit.", transaction.getError().message);
    }

    @Test
    public void aPurchaseRecordPlayNeverMadeIsRefused() throws Exception {
        initialize();
        // Posts an issue request straight to the server, bypassing Billing, to get a stamp id
        // without any purchase on Play.
        String stampId = ((NXToyIssueResult) post(new NXToyIssueRequest("u1", GEMS, "client-1",
                new JSONObject(), new JSONObject(), new JSONObject(), OrderIssueState.ISSUE_TYPE_NORMAL))).stamp_id;
        // Purchase data whose token PlayBilling never issued; the server refuses to record it
        // against the stamp.
        String forged = "{\"orderId\":\"GPA.0000-9\",\"productId\":\"" + GEMS + "\",\"purchaseToken\":\"token.forged\"}";
        assertEquals(Constants.ErrorCode.InvalidTransactionFlow.getValue(), post(new NXToyPurchaseRequest(stampId, forged)).errorCode);
    }

    @Test
    public void finishConfirmsDelivery() throws Exception {
        initialize();
        play.preparePurchase(GEMS);
        Transaction finished = finish(pay(GEMS).getStampToken());
        assertEquals(Transaction.State.Finished, finished.getState());
        assertNull(finished.getError());
    }

    @Test
    public void finishRefusesAnEmptyOrFinishedToken() throws Exception {
        initialize();
        // An empty stamp token is refused as an invalid parameter.
        assertEquals(Constants.ErrorCode.BillingParameterInvalidError.getValue(), finish("").getError().code);
        play.preparePurchase(GEMS);
        String token = pay(GEMS).getStampToken();
        finish(token);
        // A stamp that has already been finished cannot be finished a second time.
        assertEquals(Constants.ErrorCode.AlreadyConsumedReceipt.getValue(), finish(token).getError().code);
    }

    @Test
    public void restoreDeliversAPromotionPurchaseAndUnfinishedStamps() throws Exception {
        initialize();
        // A purchase owned on Play that no order issued, which restore has to pick up as a
        // promotion.
        play.own(GEMS, "");
        AtomicReference<List<Transaction>> result = new AtomicReference<>();
        Billing.restore(host, new RestoreInfo("u1"), false, result::set);
        List<Transaction> restored = Screens.await(result::get);
        // Restore consumes the owned purchase on Play and issues it on the server as a promotion.
        // It hands back one unfinished transaction, which finish can then complete.
        assertTrue(play.ownedPurchases().isEmpty());
        assertTrue(store().get(0).contains("issue_type=promotion"));
        assertEquals(1, restored.size());
        assertEquals(GEMS, restored.get(0).getProductId());
        assertEquals(Transaction.State.Finished, finish(restored.get(0).getStampToken()).getState());
    }

    @Test
    public void promoPaymentSimulationReturnsThePurchaseData() throws Exception {
        initialize();
        play.preparePurchase(GEMS);
        AtomicReference<Transaction> result = new AtomicReference<>();
        // Opens the purchase screen directly, so it is closed here rather than through pay().
        Billing.simulatePromoPayment(host, GEMS, result::set);
        play.closePurchaseScreen(host);
        Transaction transaction = Screens.await(result::get);
        assertNull(transaction.getError());
        assertTrue(transaction.getPurchaseData().contains("\"productId\":\"" + GEMS + "\""));
        // The purchase stays owned and no store request is sent, so the simulation only returns
        // Play's purchase data.
        assertEquals(1, play.ownedPurchases().size());
        assertTrue(store().isEmpty());
    }
}
