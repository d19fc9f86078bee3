/*
 * Builds the dialog on IAPLib's main activity, so run must execute on the UI thread. The OK button
 * only closes the dialog.
 */
package com.solsatra.android2d.iap;

import android.app.AlertDialog;

/**
 * Shows a limitation text in a dialog with one button.
 */
class LimitationInformingRunnable implements Runnable {
    private final String text;

    LimitationInformingRunnable(String text) {
        this.text = text;
    }

    public void run() {
        new AlertDialog.Builder(IAPLib.instance.mainActivity)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
