/*
 * Reads the shared Context kept by SUtils and checks runtime permissions against it.
 */
package com.solsatra.android.ANMP.GloftANCN.PackageUtils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.solsatra.android.ANMP.GloftANCN.GLUtils.SUtils;

public class AndroidUtils {

	public static Context GetContext() {
		return SUtils.getContext();
	}

	/**
	 * Below API 23 permissions are granted at install time.
	 */
	public static boolean isPermissionEnabled(String permission) {
		// From API 23 the grant is checked at runtime. The context must already be set, or this
		// call throws.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return GetContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
		}
		return true;
	}
}
