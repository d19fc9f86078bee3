/*
 * Bridges engine calls to Android runtime permissions. attach stores the activity that every other
 * method uses. Each request method launches PermissionActivity for result 700 and then polls
 * resultCode, which onActivityResult fills on the UI thread: 1 means granted and 2 means refused.
 * Below API 23 no request is made and 1 is returned. The showPermissionsMessage overloads post
 * settings dialogs to the UI thread.
 */
package com.solsatra.android.ANMP.GloftANCN.PackageUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.solsatra.android.ANMP.GloftANCN.PackageUtils.PluginSystem.PluginLifecycle;
import com.solsatra.android.ANMP.GloftANCN.mzw.R;

public class PermissionPlugin implements PluginLifecycle
{	
	/**
	 * Shared with the dialogs and click listeners in this package. It stays null until attach
	 * runs.
	 */
	static Activity activity = null;
	/**
	 * Declared volatile because the UI thread writes it in onActivityResult while the polling
	 * thread in requestPermission reads it.
	 */
	private static volatile int resultCode = 0;
	
	// Callbacks
	@Override
	public	void onStart()
	{
		
	}
	
	@Override
	public	void onStop()
	{		
		
	}
	
	@Override
	public void onPause()
	{
		
	}
	
	@Override
	public	void onResume()
	{
		
	}

	@Override
	public	void attach(Activity activity, ViewGroup layout)
	{
		PermissionPlugin.activity = activity;
		// Resetting to 0 means no request is pending.
		PermissionPlugin.resultCode = REQUEST_NONE;
	}
	
	@Override
	public	boolean	onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Only request code 700, which requestPermission uses, is consumed here. It returns true,
		// and PermissionActivity's 1 or 2 is stored. Other codes return false.
		if (requestCode == 700) {
			PermissionPlugin.resultCode = resultCode;
			return	true;
		}
		
		return	false;
	}
	
	private final static int REQUEST_SUCCESS = 1;
	private final static int REQUEST_NONE = 0;
	
	private final static String ANDROID_PERMISSION_ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
	private final static String ANDROID_PERMISSION_GET_ACCOUNTS = "android.permission.GET_ACCOUNTS";
	private final static String ANDROID_PERMISSION_SEND_SMS = "android.permission.SEND_SMS";
	private final static String ANDROID_PERMISSION_RECORD_AUDIO = "android.permission.RECORD_AUDIO";
	private final static String ANDROID_PERMISSION_READ_SMS = "android.permission.READ_SMS";
	private final static String ANDROID_PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
	private final static String ANDROID_PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

	public static boolean isLocationPermissionEnabled() {
		return AndroidUtils.isPermissionEnabled(ANDROID_PERMISSION_ACCESS_COARSE_LOCATION);
	}
	
	public static boolean isContactsPermissionEnabled() {
		return AndroidUtils.isPermissionEnabled(ANDROID_PERMISSION_GET_ACCOUNTS);
	}
	
	public static boolean isSMSPermissionEnabled() {
		return AndroidUtils.isPermissionEnabled(ANDROID_PERMISSION_SEND_SMS);
	}
	
	public static boolean isMicrophonePermissionEnabled() {
		return AndroidUtils.isPermissionEnabled(ANDROID_PERMISSION_RECORD_AUDIO);
	}
	
	public static boolean isReadSMSPermissionEnabled() {
		return AndroidUtils.isPermissionEnabled(ANDROID_PERMISSION_READ_SMS);
	}
	
	public static boolean isPhonePermissionEnabled() {
		return AndroidUtils.isPermissionEnabled(ANDROID_PERMISSION_READ_PHONE_STATE);
	}
	
	public static boolean isStoragePermissionEnabled() {
		return AndroidUtils.isPermissionEnabled(ANDROID_PERMISSION_WRITE_EXTERNAL_STORAGE);
	}
	
	/**
	 * Example: the user grants the permission, so PermissionActivity sets 1. onActivityResult then
	 * stores 1, the loop stops seeing 0, and 1 is returned. Called on the UI thread, the loop is
	 * skipped and 0 is returned at once.
	 */
	private static int requestPermission(String requestPermission) {
		
		// Runtime permission requests exist only from API 23 (M). Older devices fall through and
		// report success.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The reset must happen before the launch, or a result left over from an earlier
			// request would end the wait at once.
			PermissionPlugin.resultCode = REQUEST_NONE;
			
			Intent intent = new Intent();
    		intent.setClassName(activity.getApplicationContext().getPackageName(), "com.solsatra.android.ANMP.GloftANCN.PackageUtils.PermissionActivity");
    		intent.putExtra("permissionType", requestPermission);
	        
    		activity.startActivityForResult(intent, 700);

    		// The engine's thread waits for PermissionActivity's result, which onActivityResult
    		// stores on the UI thread; a call on the UI thread cannot wait for it and gets 0.
    		while (PermissionPlugin.resultCode == REQUEST_NONE && Looper.myLooper() != Looper.getMainLooper()) {
    			// Polls every 50 ms. This blocks the calling thread until a nonzero code arrives.
    			SystemClock.sleep(50);
    		}

    		// A location request also switches the user location in LocationPlugin to match. Any
    		// result other than 1, including 0 from a UI-thread call, disables it.
    		if (requestPermission == ANDROID_PERMISSION_ACCESS_COARSE_LOCATION) {
				if (resultCode == REQUEST_SUCCESS) {
					LocationPlugin.EnableUserLocation();
				} else {
					LocationPlugin.DisableUserLocation();
				}
    		}

    		return PermissionPlugin.resultCode;
    	}
    	return REQUEST_SUCCESS;
	}
	
	public static int requestLocationPermission() {
		return requestPermission(ANDROID_PERMISSION_ACCESS_COARSE_LOCATION);
	}
	
	public static int requestContactsPermission() {
		return requestPermission(ANDROID_PERMISSION_GET_ACCOUNTS);
	}
	
	public static int requestSMSPermission() {
		return requestPermission(ANDROID_PERMISSION_SEND_SMS);
	}
	
	public static int requestMicrophonePermission() {
		return requestPermission(ANDROID_PERMISSION_RECORD_AUDIO);
	}
	
	public static int requestReadSMSPermission() {
		return requestPermission(ANDROID_PERMISSION_READ_SMS);
	}
	
	public static int requestPhonePermission() {
		return requestPermission(ANDROID_PERMISSION_READ_PHONE_STATE);
	}
	
	public static int requestStoragePermission() {
		return requestPermission(ANDROID_PERMISSION_WRITE_EXTERNAL_STORAGE);
	}
	
	// Permission notification messages ids
	static final int LOCATION_PERMISSION_SETTINGS = 1;
	static final int CONTACT_PERMISSION_SETTINGS = 2;

	/**
	 * Maps 1 to the location text and 2 to the contacts text. Other ids leave -1, so no dialog is
	 * shown, and nothing happens below API 23.
	 */
	public static void showPermissionsMessage(int messageId) {
		int	resourceId = -1;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			switch (messageId) {
				case LOCATION_PERMISSION_SETTINGS:
					resourceId = R.string.PERMISSION_NOTIFICATION_BODY_LOCATION;
					break;
				case CONTACT_PERMISSION_SETTINGS:
					resourceId = R.string.PERMISSION_NOTIFICATION_BODY_CONTACTS;
					break;
				default:
					break;
			}
			if (resourceId != -1) {
				activity.runOnUiThread(new NotificationDialog(resourceId));
			}
    	}
	}

	public static void showPermissionsMessage(String title, String message) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			activity.runOnUiThread(new PermissionSettingsDialog(title, message));
		}
	}

	/**
	 * Resolves both string resources on the calling thread and then takes the title/message
	 * overload, which does its own API level check.
	 */
	public static void showPermissionsMessage(int titleId, int messageId) {
		String title = activity.getString(titleId);
		String message = activity.getString(messageId);
		showPermissionsMessage(title, message);
	}
}
