/*
 * Stand-in for the store's billing service (its purchase screen and purchase list), which is not
 * part of this project. It answers unpaid: no purchase goes through and nothing is owned, unless a
 * test's own call to setPaid marks a SKU paid.
 */
package com.solsatra.android2d.iap.billings.google;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlayStore {
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final Set<String> paid = new HashSet<String>();
    private static final List<String> owned = new ArrayList<String>();
    private static int orders = 0;
    private static boolean bound = false;

    public static synchronized Intent getBuyIntent(String sku) {
        bound = true;
        return new Intent(ACTION_PURCHASE).putExtra("sku", sku);
    }

    /** What the purchase screen answers to a buy intent: the SKU is bought only when it was set paid. */
    public static synchronized Intent answer(Intent buyIntent) {
        String sku = buyIntent.getStringExtra("sku");
        if (!paid.remove(sku)) {
            return new Intent().putExtra(RESPONSE_CODE, 1);
        }
        owned.add(sku);
        orders++;
        // This answer carries no INAPP_DATA_SIGNATURE extra, and its purchase data has no
        // packageName, purchaseTime or purchaseState. The store's billing service, by contrast,
        // signs the purchase data it returns and includes those fields.
        return new Intent().putExtra(RESPONSE_CODE, 0).putExtra(PURCHASE_DATA,
                "{\"productId\":\"" + sku + "\",\"orderId\":\"GPA." + orders + "\",\"purchaseToken\":\"token-" + orders + "\"}");
    }

    /** The activity result code that goes with an answer. */
    public static int resultCode(Intent answer) {
        return answer.getIntExtra(RESPONSE_CODE, 1) == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }

    public static synchronized List<String> getPurchases() {
        return new ArrayList<String>(owned);
    }

    public static synchronized void consume(String sku) {
        owned.remove(sku);
    }

    public static synchronized void release() {
        bound = false;
    }

    public static synchronized boolean isBound() {
        return bound;
    }

    /** For tests only: the next purchase of this SKU is paid. */
    public static synchronized void setPaid(String sku) {
        paid.add(sku);
    }
}
