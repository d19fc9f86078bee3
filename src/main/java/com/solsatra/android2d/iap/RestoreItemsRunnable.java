/*
 * Runs IAPLib.downloadManagedPurchedItems on whatever thread executes it.
 */
package com.solsatra.android2d.iap;

class RestoreItemsRunnable implements Runnable {
    public void run() {
        IAPLib.downloadManagedPurchedItems();
    }
}
