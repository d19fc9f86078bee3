/*
 * Maps the Back key onto the Continue button of the permission dialog.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back does what Continue does.
 */
class PermissionKeyListener implements DialogInterface.OnKeyListener {
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The Continue listener does not read which. Returning true consumes Back so the
            // dialog does not also cancel itself; all other keys get default handling.
            new PermissionContinueListener().onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            return true;
        }
        return false;
    }
}
