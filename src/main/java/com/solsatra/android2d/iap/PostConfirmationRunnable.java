/*
 * Shows the dialog stored in IAPLib.instance.dialog, if there is one.
 */
package com.solsatra.android2d.iap;

class PostConfirmationRunnable implements Runnable {
    public void run() {
        if (IAPLib.instance.dialog != null) {
            IAPLib.instance.dialog.show();
        }
    }
}
