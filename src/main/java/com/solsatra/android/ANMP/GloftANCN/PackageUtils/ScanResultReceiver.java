/*
 * Reacts to scan-results broadcasts by queueing one shared ScanResultTask on WifiInfoPlugin's
 * single-thread executor.
 */
package com.solsatra.android.ANMP.GloftANCN.PackageUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScanResultReceiver extends BroadcastReceiver {

	final Runnable scanTask = new ScanResultTask(this);
	
	public void onReceive(Context context, Intent intent) {
		// Submitting to the executor moves JSON building off the thread that delivers the
		// broadcast. It also runs the work in order with WifiScanTask.
		WifiInfoPlugin.scanExecutor.submit(scanTask);
	}
}
