/*
 * Handles the Open Settings button of NotificationDialog by opening this app's system details
 * page. The package name comes from the activity that PermissionPlugin stored, so attach must have
 * run first.
 */
package com.solsatra.android.ANMP.GloftANCN.PackageUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

class NotificationSettingsClickListener implements DialogInterface.OnClickListener {   		
	final NotificationDialog owner;
	NotificationSettingsClickListener(NotificationDialog owner) {
		this.owner = owner;
	}
		
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	
		// FLAG_ACTIVITY_NEW_TASK lets the settings screen start as its own task. The package URI
		// picks this app's details page.
		try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + PermissionPlugin.activity.getApplicationContext().getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PermissionPlugin.activity.startActivity(intent);
        } catch (Exception e) {
        	// If opening the details page throws for any reason, the code falls back to the
        	// general application settings list.
        	@SuppressWarnings("deprecation")
			Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PermissionPlugin.activity.startActivity(intent);
        }       
    }
}
