/*
 * Handles the Open Settings button of PermissionSettingsDialog in the same way as the notification
 * variant. It opens this app's system details page and falls back to the general application
 * settings list if that launch throws. It reads the activity stored by PermissionPlugin.attach.
 */
package com.solsatra.android.ANMP.GloftANCN.PackageUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

class PermissionSettingsClickListener implements DialogInterface.OnClickListener {
	final PermissionSettingsDialog owner;
	PermissionSettingsClickListener(PermissionSettingsDialog owner) {
		this.owner = owner;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	
		try {
            // The package URI picks this app's own details page. FLAG_ACTIVITY_NEW_TASK starts the
            // screen as a separate task.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + PermissionPlugin.activity.getApplicationContext().getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PermissionPlugin.activity.startActivity(intent);
        } catch (Exception e) {
        	// This fallback runs for any exception from the first launch, not only for a missing
        	// activity.
        	@SuppressWarnings("deprecation")
			Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PermissionPlugin.activity.startActivity(intent);
        }       
    }
}
