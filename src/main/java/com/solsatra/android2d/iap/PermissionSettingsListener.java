/*
 * Sends the player to system settings to grant the permission.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens this app's page in Settings: the purchase that needed the permission ends (result 3).
 */
class PermissionSettingsListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's own details page.
        intent.setData(Uri.parse("package:" + IAPLib.instance.mainActivity.getPackageName()));
        // Required because the activity is started with a flag for running in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IAPLib.instance.mainActivity.startActivity(intent);
        // Result 3 is set right after starting Settings, so a permission granted there only helps
        // a later purchase.
        IAPLib.setResult(3);
    }
}
