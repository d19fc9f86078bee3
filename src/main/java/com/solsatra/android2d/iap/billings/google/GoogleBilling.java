/*
 * Replaces Billing's shop-server path with the store. request saves the SKU to RMS and opens the
 * store's buy screen from the UI thread. handleActivityResult turns the store's answer into result
 * 7 or 3. The saved SKU acts as the pending marker, and hasPendingTransaction,
 * checkPendingTransaction and sendDeliveryConfirmation all key on it.
 */
package com.solsatra.android2d.iap.billings.google;

import android.app.Activity;
import android.content.Intent;

import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.billings.Billing;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.SUtils;

import org.json.JSONObject;

/**
 * Purchases through the store's billing service: the store's purchase screen answers through the
 * activity result.
 */
public class GoogleBilling extends Billing {
    public static final int REQUEST_CODE = 10001;

    public GoogleBilling(String type) {
        super(type);
    }

    @Override
    protected void request(String data) {
        try {
            // The SKU comes from createRequestData's JSON and is saved before the store opens, so
            // handleActivityResult can match the answer against it.
            final String sku = new JSONObject(data).getString("sku");
            RMS.saveSku(sku);
            final Activity activity = IAPLib.getMainActivity();
            // Posted to the UI thread because request can be called from PurchaseRunnable's
            // thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.startActivityForResult(PlayStore.getBuyIntent(sku), REQUEST_CODE);
                }
            });
        } catch (Exception e) {
            IAPLib.setResult(3);
        }
    }

    /** The store's answer to the purchase: 7 when it took the pending SKU's payment, else 3. */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are left for the caller. Every result with this code is
        // consumed, success or not.
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        try {
            JSONObject purchase = new JSONObject(data.getStringExtra(PlayStore.PURCHASE_DATA));
            // All three checks must pass: RESULT_OK, a response code of 0 (it defaults to -1 when
            // absent), and a productId equal to the saved SKU. Missing data or purchase JSON
            // throws and falls through to result 3.
            if (resultCode == Activity.RESULT_OK && data.getIntExtra(PlayStore.RESPONSE_CODE, -1) == 0 && RMS.getSku().equals(purchase.getString("productId"))) {
                RMS.savePurchaseTicket(purchase.getString("purchaseToken"));
                RMS.rms_SaveInfo(purchase.getString("orderId"), 39);
                IAPLib.setResult(7);
                return true;
            }
        } catch (Exception e) {
        }
        IAPLib.setResult(3);
        return true;
    }

    public static void onDestroy() {
        PlayStore.release();
    }

    @Override
    public boolean hasPendingTransaction() {
        return SUtils.isValidString(RMS.getSku());
    }

    /** A pending SKU that the store now lists as owned was paid. */
    @Override
    public void checkPendingTransaction() {
        // The store is asked for owned SKUs only when a SKU is saved; a match marks the pending
        // result delivered.
        if (hasPendingTransaction() && PlayStore.getPurchases().contains(RMS.getSku())) {
            RMS.savePendingTransactionResult("delivered");
        }
    }

    /** Consumes the delivered SKU, so that it can be bought again. */
    @Override
    public void sendDeliveryConfirmation() {
        // The saved SKU itself is not cleared here.
        PlayStore.consume(RMS.getSku());
    }

    @Override
    public void onFeedReady() {
        // Once the feed is in, a purchase left pending is checked against the store right away.
        checkPendingTransaction();
    }
}
