/*
 * Runs on the UI thread to show a permission notice. It uses a fixed title and the message
 * resource id given to it. Cancel only closes the notice, and Open Settings hands off to
 * NotificationSettingsClickListener.
 */
package com.solsatra.android.ANMP.GloftANCN.PackageUtils;

import android.app.AlertDialog;

import com.solsatra.android.ANMP.GloftANCN.mzw.R;

final class NotificationDialog implements Runnable {
	final int messageId;
		
	NotificationDialog(int messageId) {
		this.messageId = messageId;
	}
	
	public void run() {
		
		AlertDialog dialog = new AlertDialog.Builder(PermissionPlugin.activity)
			.setTitle(R.string.PERMISSION_NOTIFICATION_TITLE)
			.setMessage(messageId)
			.setCancelable(false)
			.setNegativeButton(R.string.UTILS_SKB_CANCEL, null)
			.setPositiveButton(R.string.UTILS_SKB_OPEN_SETTINGS, new NotificationSettingsClickListener(this))
			.create();
		
		// With back-key cancelling and outside taps both turned off, and no key listener attached,
		// only the two buttons close this dialog.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();		
	}
}
