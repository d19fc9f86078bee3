/*
 * Runs one purchase off the UI thread. The item is found by package type and index, and the
 * limitation check runs first. The item's index, type, bundle and started flag, plus the last
 * purchase, are written to RMS before any billing call. Only then does the billing get the request
 * built by createRequestData. Any failure, including a limitation refusal, ends with result 3.
 */
package com.solsatra.android2d.iap;

import static com.solsatra.android2d.iap.Constants.ms;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.solsatra.android2d.iap.billings.Billing;
import com.solsatra.android2d.iap.billings.google.GoogleBilling;
import com.solsatra.android2d.iap.billings.google.IabBroadcastReceiver;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.ShopItem;

/**
 * The purchase thread: checks the limit when limitation is on, keeps the purchase in RMS, then
 * starts the item's billing request. The store's broadcast receiver is registered once, on the
 * application context (exported: the store is another app).
 */
class PurchaseRunnable implements Runnable {
    private final String packageType;
    private final int itemIndex;
    private final long bundleNumber;

    PurchaseRunnable(String packageType, int itemIndex, long bundleNumber) {
        this.packageType = packageType;
        this.itemIndex = itemIndex;
        this.bundleNumber = bundleNumber;
    }

    public void run() {
        try {
            ShopItem item = IAPLib.getShopProfile().getItems(packageType.toLowerCase()).get(itemIndex);
            // CheckFreemiumLimitation is called only when limitationEnabled is set. Any non-zero
            // answer stops the purchase before RMS is touched.
            if (IAPLib.limitationEnabled && IAPLib.CheckFreemiumLimitation(item) != 0) {
                IAPLib.setResult(3);
                return;
            }
            Billing billing = item.getBilling();
            RMS.rmsSave(ms[2], String.valueOf(itemIndex));
            RMS.rmsSave(ms[6], packageType);
            RMS.rmsSave(ms[3], String.valueOf(bundleNumber));
            // ms[5] holds the purchase-started key and is set to "1" here.
            RMS.rmsSave(ms[5], "1");
            RMS.saveLastPurchase(item, IAPLib.getPackOrderPurchased(item.getPricePoint(), packageType), IAPLib.getShopProfile().getProfileId());
            // The field is static, so the null test registers the receiver at most once while the
            // field stays set, for every later purchase too.
            if (billing instanceof GoogleBilling && IAPLib.broadcastReceiver == null) {
                IAPLib.broadcastReceiver = new IabBroadcastReceiver();
                Context context = IAPLib.instance.mainActivity.getApplicationContext();
                IntentFilter filter = new IntentFilter(IabBroadcastReceiver.ACTION);
                // From API 33 a receiver registered on a context must declare whether other apps
                // may reach it; older versions take no flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(IAPLib.broadcastReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    context.registerReceiver(IAPLib.broadcastReceiver, filter);
                }
            }
            // Sends only after RMS holds the purchase. startRequest also stores the type and data
            // for a later redeem.
            billing.startRequest(billing.createRequestData(bundleNumber));
        } catch (Exception e) {
            IAPLib.setResult(3);
        }
    }
}
