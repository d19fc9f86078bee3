/*
 * Hooks the store's broadcast into the pending-purchase check.
 */
package com.solsatra.android2d.iap.billings.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solsatra.android.ANMP.GloftANCN.mzw.R;
import com.solsatra.android2d.iap.billings.BillingFactory;
import com.solsatra.android2d.iap.utils.SUtils;

/**
 * The store's purchases-updated broadcast: re-checks the pending purchase.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    /**
     * The same action string is used by the IntentFilter registered in PurchaseRunnable.
     */
    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A fresh billing is built on each broadcast; the pending SKU lives in RMS, so no instance
        // state is needed. onReceive runs on the main thread.
        BillingFactory.CreateBilling(SUtils.getStringRS(R.string.k_GoogleBilling)).checkPendingTransaction();
    }
}
