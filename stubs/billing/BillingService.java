// Stand-in for Google Play's in-app billing service (package com.android.vending), which is not
// part of this project. It lists the app's two products (the one-time ad removal and the ad removal
// subscription) with title, description and price, and answers that none is owned. A buy intent
// leads nowhere, so no purchase is ever completed. Only a test's own call to makeOwned makes a
// product owned; its purchase carries no Play signature, so the app's licence check still applies.
package billing;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.ixvizo.newdesignassistant.util.AdsManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingService extends IInAppBillingService.Stub {

    static final String PLAY_PACKAGE = "com.android.vending";
    static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    private static final Map<String, String> owned = new LinkedHashMap<>();
    private final Context context;

    BillingService(Context context) {
        this.context = context;
    }

    /**
     * Hands a fresh stand-in (nothing owned) to Robolectric for the intent the billing library
     * binds, as the device would bind Google Play's service. Call it before the app's first screen
     * starts.
     */
    public static void install(Application app) {
        synchronized (owned) {
            owned.clear();
        }
        Intent intent = new Intent(BIND_ACTION);
        intent.setPackage(PLAY_PACKAGE);
        try {
            Object shadow = Class.forName("org.robolectric.Shadows")
                    .getMethod("shadowOf", Application.class).invoke(null, app);
            shadow.getClass().getMethod("setComponentNameAndServiceForBindServiceForIntent",
                    Intent.class, ComponentName.class, IBinder.class)
                    .invoke(shadow, intent, new ComponentName(PLAY_PACKAGE, "InAppBillingService"),
                            new BillingService(app));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("billing stand-in needs Robolectric", e);
        }
    }

    /** For tests only: the user now owns this product, bought with this developer payload. */
    public static void makeOwned(String productId, String developerPayload) {
        synchronized (owned) {
            owned.put(productId, developerPayload == null ? "" : developerPayload);
        }
    }

    static String typeOf(String productId) {
        return productId.equals(AdsManager.getAdsDisableProductId()) ? "subs" : "inapp";
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (ids != null) {
            for (String id : ids) {
                if (!type.equals(typeOf(id))) continue;
                try {
                    JSONObject sku = new JSONObject();
                    sku.put("productId", id);
                    sku.put("type", type);
                    if (id.equals(AdsManager.getAdsDisableForeverProductId())) {
                        sku.put("title", "Remove ads forever (Store Assistant)");
                        sku.put("description", "Hides the banners for good with a single payment.");
                        sku.put("price", "$9.99");
                        sku.put("price_amount_micros", 9990000L);
                    } else if (id.equals(AdsManager.getAdsDisableProductId())) {
                        sku.put("title", "Remove ads for a year (Store Assistant)");
                        sku.put("description", "Hides the banners while the yearly subscription lasts.");
                        sku.put("price", "$2.99");
                        sku.put("price_amount_micros", 2990000L);
                    } else {
                        continue;
                    }
                    // Every price is fixed in US dollars here; Google Play gives the price and
                    // currency of the user's own store.
                    sku.put("price_currency_code", "USD");
                    details.add(sku.toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        synchronized (owned) {
            if (owned.containsKey(sku)) {
                // ITEM_ALREADY_OWNED, as Play answers for a product the user has.
                result.putInt("RESPONSE_CODE", 7);
                return result;
            }
        }
        // The payment screen is not part of this stand-in: the intent starts nothing and no
        // purchase result ever comes back.
        Intent nowhere = new Intent("billing.stub.PAYMENT_NOT_AVAILABLE");
        nowhere.setPackage(PLAY_PACKAGE);
        result.putInt("RESPONSE_CODE", 0);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, nowhere, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        // continuationToken is ignored and no INAPP_CONTINUATION_TOKEN is ever returned, so every
        // owned product comes back in one reply; Google Play may split a long list across several
        // calls.
        synchronized (owned) {
            for (Map.Entry<String, String> entry : owned.entrySet()) {
                if (!type.equals(typeOf(entry.getKey()))) continue;
                try {
                    JSONObject purchase = new JSONObject();
                    purchase.put("orderId", "stub-order-" + entry.getKey());
                    purchase.put("packageName", packageName);
                    purchase.put("productId", entry.getKey());
                    // purchaseTime is fixed at 0 here, where Google Play reports when the purchase
                    // was made, in milliseconds.
                    purchase.put("purchaseTime", 0L);
                    purchase.put("purchaseState", 0);
                    purchase.put("developerPayload", entry.getValue());
                    purchase.put("purchaseToken", "stub-token-" + entry.getKey());
                    items.add(entry.getKey());
                    data.add(purchase.toString());
                    // Only Google Play can sign a purchase; the stand-in has no key to do so.
                    signatures.add("");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (owned) {
            List<String> ids = new ArrayList<>(owned.keySet());
            for (String id : ids) {
                // Any owned product is consumed here, the subscription included; Google Play
                // consumes only in-app products.
                if (purchaseToken.equals("stub-token-" + id)) {
                    owned.remove(id);
                    return 0;
                }
            }
        }
        return 8;
    }
}
