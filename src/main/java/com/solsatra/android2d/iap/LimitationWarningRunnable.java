/*
 * Shows the same one-button dialog as LimitationInformingRunnable.
 */
package com.solsatra.android2d.iap;

class LimitationWarningRunnable extends LimitationInformingRunnable {
    LimitationWarningRunnable(String text) {
        super(text);
    }
}
