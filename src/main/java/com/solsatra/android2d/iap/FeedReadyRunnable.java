/*
 * Runs IAPLib.resumeLastModuleStateAfterRefreshFeed on whatever thread executes it.
 */
package com.solsatra.android2d.iap;

class FeedReadyRunnable implements Runnable {
    public void run() {
        IAPLib.resumeLastModuleStateAfterRefreshFeed();
    }
}
