/*
 * Dismisses the permission dialog and sets result 3. PermissionKeyListener reuses this for the
 * Back key.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;

/**
 * Closes the dialog: the purchase that needed the permission ends (result 3).
 */
class PermissionContinueListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        IAPLib.setResult(3);
    }
}
