/*
 * Shows IAPLib.instance.dialog exactly as its parent does, and adds nothing.
 */
package com.solsatra.android2d.iap;

class RedeemFollowUpRunnable extends PostConfirmationRunnable {
}
