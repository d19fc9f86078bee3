/*
 * Lets the back key dismiss PermissionSettingsDialog even though that dialog is non-cancelable.
 * Every other key returns false, so it keeps its normal handling.
 */
package com.solsatra.android.ANMP.GloftANCN.PackageUtils;

import android.content.DialogInterface;
import android.view.KeyEvent;

class PermissionDialogKeyListener implements DialogInterface.OnKeyListener {
	final PermissionSettingsDialog owner;
	PermissionDialogKeyListener(PermissionSettingsDialog owner) {
		this.owner = owner;
	}
	
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss();
                return true;
            }

            return false;
    }
}
