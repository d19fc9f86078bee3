/*
 * Builds a confirmation dialog for a redeem.
 */
package com.solsatra.android2d.iap;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.solsatra.android.ANMP.GloftANCN.mzw.R;
import com.solsatra.android2d.iap.billings.Billing;

/**
 * Builds the redeem dialog: OK sends the stored request again, Cancel ends it (result 3).
 */
class RedeemBillingRunnable implements Runnable {
    private final Billing billing;

    RedeemBillingRunnable(Billing billing) {
        this.billing = billing;
    }

    public void run() {
        // Created, not shown: this replaces IAPLib.instance.dialog, which
        // PostConfirmationRunnable, and RedeemFollowUpRunnable through it, shows.
        IAPLib.instance.dialog = new AlertDialog.Builder(IAPLib.instance.mainActivity)
                .setMessage(R.string.IAP_REDEEM_CONFIRM)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends whatever data the last startRequest saved, through this billing's
                        // own request path.
                        billing.startRequest(billing.getStoredRequestData());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        IAPLib.setResult(3);
                    }
                })
                .create();
    }
}
