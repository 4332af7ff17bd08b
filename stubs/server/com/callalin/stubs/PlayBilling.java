package com.callalin.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Play Store app's billing service and purchase screen, bound (through
 * Robolectric's ShadowApplication) to the intent the store's IabHelper binds. Its catalogue and
 * owned purchases start empty. The purchase screen ({@link PurchaseScreen}, showing the product and
 * its price) pays only for a product a test's own {@link #preparePurchase} set up, when the test
 * closes it; otherwise the player leaves it unpaid.
 */
public final class PlayBilling extends IInAppBillingService.Stub {
    private static final String VENDING = "com.android.vending";
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;
    /** Every purchase record Play made, kept as Google's servers keep them for a store server's queries. */
    private static final Set<String> MADE = ConcurrentHashMap.newKeySet();

    /** Product id to its details JSON. */
    private final Map<String, String> catalogue = new LinkedHashMap<>();
    /** Purchase token to an owned, unconsumed purchase. */
    private final Map<String, JsonObject> owned = new LinkedHashMap<>();
    private final Set<String> prepared = new HashSet<>();
    private String[] screen;
    private int orders;

    /** Binds a fresh Play billing service for this process. */
    public static PlayBilling install() {
        PlayBilling play = new PlayBilling();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(VENDING),
                new ComponentName(VENDING, "com.android.vending.billing.InAppBillingService"), play);
        return play;
    }

    /** A product on sale, as set up in the developer console. */
    public synchronized PlayBilling addProduct(String productId, String title, long priceMicros, String currency) {
        JsonObject details = new JsonObject();
        details.addProperty("productId", productId);
        details.addProperty("type", "inapp");
        details.addProperty("title", title);
        // The price text is the currency code followed by the amount with two decimals, while Play
        // gives a price already formatted for the user's locale.
        details.addProperty("price", String.format("%s %.2f", currency, priceMicros / 1e6));
        details.addProperty("price_amount_micros", priceMicros);
        details.addProperty("price_currency_code", currency);
        catalogue.put(productId, details.toString());
        return this;
    }

    /** The next purchase screen for this product ends paid. */
    public synchronized void preparePurchase(String productId) {
        prepared.add(productId);
    }

    /** An owned purchase made earlier outside the game (such as a redeemed promotion code). */
    public synchronized void own(String productId, String developerPayload) {
        record(RuntimeEnvironment.getApplication().getPackageName(), productId, developerPayload);
    }

    public synchronized ArrayList<String> ownedPurchases() {
        ArrayList<String> purchases = new ArrayList<>();
        for (JsonObject purchase : owned.values()) {
            purchases.add(purchase.toString());
        }
        return purchases;
    }

    /**
     * The player leaves the purchase screen the host opened; the system hands the outcome to the
     * host's onActivityResult.
     */
    public void closePurchaseScreen(Activity host) {
        int requestCode = shadowOf(host).getLastIntentSenderRequest().requestCode;
        Intent data = null;
        synchronized (this) {
            if (screen != null && prepared.remove(screen[1])) {
                // Only the purchase data goes back; Play also returns the purchase's signature as
                // INAPP_DATA_SIGNATURE, which this stub never sets.
                data = new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", record(screen[0], screen[1], screen[2]));
            }
            screen = null;
        }
        shadowOf(host).callOnActivityResult(requestCode, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    /** Whether Play made this purchase record, as a store server asks Google before it pays. */
    static boolean made(String purchaseRecord) {
        return MADE.contains(purchaseRecord);
    }

    private String record(String packageName, String productId, String developerPayload) {
        int order = ++orders;
        JsonObject purchase = new JsonObject();
        purchase.addProperty("orderId", "GPA.0000-" + order);
        purchase.addProperty("packageName", packageName);
        purchase.addProperty("productId", productId);
        purchase.addProperty("purchaseTime", System.currentTimeMillis());
        purchase.addProperty("purchaseState", 0);
        purchase.addProperty("developerPayload", developerPayload == null ? "" : developerPayload);
        purchase.addProperty("purchaseToken", "token." + productId + "." + order);
        owned.put(purchase.get("purchaseToken").getAsString(), purchase);
        MADE.add(purchase.toString());
        return purchase.toString();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Any type other than "inapp", subscriptions included, gives BILLING_UNAVAILABLE here, and
        // apiVersion and packageName are ignored; Play also answers OK for "subs" where the device
        // supports subscriptions.
        return "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (catalogue.containsKey(productId)) {
                details.add(catalogue.get(productId));
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
                                                       String developerPayload, Bundle extraParams) {
        Bundle answer = new Bundle();
        int response = !catalogue.containsKey(sku) ? ITEM_UNAVAILABLE : OK;
        for (JsonObject purchase : owned.values()) {
            if (sku.equals(purchase.get("productId").getAsString())) {
                response = ITEM_ALREADY_OWNED;
            }
        }
        answer.putInt("RESPONSE_CODE", response);
        if (response == OK) {
            screen = new String[]{packageName, sku, developerPayload};
            Intent purchaseScreen = new Intent().setComponent(new ComponentName(VENDING, PurchaseScreen.class.getName()))
                    .putExtra("details", catalogue.get(sku)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, purchaseScreen,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        // Only INAPP_PURCHASE_DATA_LIST is filled, from every owned purchase whatever the package
        // or type asked for, and continuationToken is ignored; Play also returns
        // INAPP_PURCHASE_ITEM_LIST and INAPP_DATA_SIGNATURE_LIST.
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", ownedPurchases());
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // packageName is ignored here, so the token is consumed whichever package asks.
        return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }

    /** Play's purchase screen: the product's title and price; back or Cancel leaves it unpaid. */
    public static class PurchaseScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            JsonObject details = JsonParser.parseString(getIntent().getStringExtra("details")).getAsJsonObject();
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            for (String field : new String[] {"title", "price"}) {
                TextView text = new TextView(this);
                text.setText(details.get(field).getAsString());
                layout.addView(text);
            }
            Button cancel = new Button(this);
            cancel.setText("Cancel");
            cancel.setOnClickListener(view -> finish());
            layout.addView(cancel);
            setContentView(layout);
        }
    }
}
