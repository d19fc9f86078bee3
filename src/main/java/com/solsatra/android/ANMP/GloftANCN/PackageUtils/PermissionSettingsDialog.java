/*
 * Runs on the UI thread to show a non-cancelable dialog with a title and message given at runtime.
 * Open Settings goes to PermissionSettingsClickListener, Cancel just closes, and
 * PermissionDialogKeyListener lets the back key dismiss it.
 */
package com.solsatra.android.ANMP.GloftANCN.PackageUtils;

import android.app.AlertDialog;

import com.solsatra.android.ANMP.GloftANCN.mzw.R;

final class PermissionSettingsDialog implements Runnable {
	final String title;
	final String message;
	PermissionSettingsDialog(String title, String message) {
		this.title = title;
		this.message = message;
	}
	
	public void run() {
		
		AlertDialog dialog = new AlertDialog.Builder(PermissionPlugin.activity)
			.setTitle(title)
			.setMessage(message)
			.setCancelable(false)
			.setNegativeButton(R.string.UTILS_SKB_CANCEL, null)
			.setPositiveButton(R.string.UTILS_SKB_OPEN_SETTINGS, new PermissionSettingsClickListener(this))
			.setOnKeyListener(new PermissionDialogKeyListener(this))
			.create();
		
		// Outside taps never close it, and the back key works only through the key listener.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();		
	}
}
