/*
 * Back dismisses the terms dialog and is consumed; every other key falls through to the dialog's
 * default handling.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.view.KeyEvent;

class TermsKeyListener implements DialogInterface.OnKeyListener {
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
