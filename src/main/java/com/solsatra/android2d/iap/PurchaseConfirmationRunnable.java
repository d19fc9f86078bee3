/*
 * Looks up the item by package type and index, then inflates its confirmation layout. The layout
 * is filled with the billing's confirm text, price and optional provider text. The dialog is
 * created and stored but not shown.
 */
package com.solsatra.android2d.iap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftANCN.mzw.R;
import com.solsatra.android2d.iap.billings.Billing;
import com.solsatra.android2d.iap.utils.ShopItem;

/**
 * Builds the purchase confirmation: OK sends the request, Cancel ends it (result 3).
 */
class PurchaseConfirmationRunnable implements Runnable {
    private final int itemIndex;
    private final String packageType;
    private final long bundleNumber;

    PurchaseConfirmationRunnable(int itemIndex, String packageType, long bundleNumber) {
        this.itemIndex = itemIndex;
        this.packageType = packageType;
        this.bundleNumber = bundleNumber;
    }

    public void run() {
        // The package type is lower-cased for the lookup, matching how PurchaseRunnable finds the
        // same item.
        ShopItem item = IAPLib.getShopProfile().getItems(packageType.toLowerCase()).get(itemIndex);
        Billing billing = item.getBilling();
        // The layout is chosen per item by IAPLib.getOSConfirmationLayout. It must contain
        // iap_confirm_text and iap_price; iap_provider_text is optional.
        View view = IAPLib.instance.mainActivity.getLayoutInflater().inflate(IAPLib.getOSConfirmationLayout(item), null);
        ((TextView) view.findViewById(R.id.iap_confirm_text)).setText(billing.getConfirmText());
        ((TextView) view.findViewById(R.id.iap_price)).setText(billing.getFormattedPrice());
        TextView providerText = (TextView) view.findViewById(R.id.iap_provider_text);
        if (providerText != null) {
            providerText.setText(billing.getProviderText());
        }
        // The dialog cannot be cancelled, so Back cannot close it and one of the two buttons
        // always decides the purchase.
        AlertDialog dialog = new AlertDialog.Builder(IAPLib.instance.mainActivity)
                .setTitle(item.getName())
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the request through IAPLib with the same three values this
                        // runnable was given.
                        IAPLib.SendRequestExec(itemIndex, packageType, bundleNumber);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        IAPLib.setResult(3);
                    }
                })
                .create();
        // Only stored here; PostConfirmationRunnable shows it later. Any dialog stored before this
        // one is replaced.
        IAPLib.instance.dialog = dialog;
    }
}
