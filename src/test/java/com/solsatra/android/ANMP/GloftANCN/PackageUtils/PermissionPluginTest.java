/*
 * Robolectric tests of PermissionPlugin and PermissionActivity against a fresh MainActivity. The
 * static checks follow granted permissions. The request methods, called off the UI thread, block
 * until the result for request code 700 comes back, then return that result code.
 * PermissionActivity finishes with 1 on a grant and 2 otherwise. showPermissionsMessage builds
 * dialogs whose positive button opens the app's details settings. The request helper plays both
 * sides: an engine thread calls the request while the test answers the activity it started.
 */
package com.solsatra.android.ANMP.GloftANCN.PackageUtils;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.*;
import static android.view.KeyEvent.*;
import static com.solsatra.android.ANMP.GloftANCN.PackageUtils.PermissionPlugin.*;
import static com.solsatra.android.ANMP.GloftANCN.mzw.R.string.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Button;

import com.solsatra.android.ANMP.GloftANCN.Await;
import com.solsatra.android.ANMP.GloftANCN.MainActivity;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PermissionPluginTest {
	/**
	 * Index-aligned with the checks and requests arrays below; reordering one side without the
	 * other breaks the pairing.
	 */
	private static final String[] PERMISSIONS = { ACCESS_COARSE_LOCATION, GET_ACCOUNTS, SEND_SMS, RECORD_AUDIO,
			READ_SMS, READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE };
	private MainActivity activity;

	@Before
	public void start() {
		// Each test builds and sets up a new activity, and its checks and dialogs are made against
		// that activity.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void checksAnswerTrueOnlyWhenGranted() {
		BooleanSupplier[] checks = { PermissionPlugin::isLocationPermissionEnabled, PermissionPlugin::isContactsPermissionEnabled,
				PermissionPlugin::isSMSPermissionEnabled, PermissionPlugin::isMicrophonePermissionEnabled,
				PermissionPlugin::isReadSMSPermissionEnabled, PermissionPlugin::isPhonePermissionEnabled,
				PermissionPlugin::isStoragePermissionEnabled };
		// Each check must be false before its own permission is granted and true after, so a check
		// that answers for an earlier permission fails at its own index.
		for (int i = 0; i < checks.length; i++) {
			assertFalse(checks[i].getAsBoolean());
			shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS[i]);
			assertTrue(PERMISSIONS[i], checks[i].getAsBoolean());
		}
	}

	@Test
	public void engineRequestsWaitForPermissionActivitysResult() throws Exception {
		IntSupplier[] requests = { PermissionPlugin::requestLocationPermission, PermissionPlugin::requestContactsPermission,
				PermissionPlugin::requestSMSPermission, PermissionPlugin::requestMicrophonePermission,
				PermissionPlugin::requestReadSMSPermission, PermissionPlugin::requestPhonePermission,
				PermissionPlugin::requestStoragePermission };
		for (int i = 0; i < requests.length; i++) {
			// i % 2 alternates the answer: even indexes get 1 and odd ones get 2. For example,
			// index 3 (microphone) is answered 2 and must return 2.
			assertEquals(1 + i % 2, request(requests[i], PERMISSIONS[i], 1 + i % 2));
		}
		// Location was index 0 and was answered 1, which set userLocationEnabled; answering it
		// with 2 below clears the flag.
		assertTrue(LocationPlugin.userLocationEnabled);
		assertEquals(2, request(PermissionPlugin::requestLocationPermission, ACCESS_COARSE_LOCATION, 2));
		assertFalse(LocationPlugin.userLocationEnabled);
		assertEquals(0, requestSMSPermission());	// the UI thread does not wait
	}

	/** Asks on an engine thread as the native engine does, and answers as PermissionActivity does. */
	private int request(IntSupplier request, String permission, int answer) throws Exception {
		// The request blocks its caller, so a FutureTask runs it on its own thread named engine.
		FutureTask<Integer> engine = new FutureTask<>(request::getAsInt);
		new Thread(engine, "engine").start();
		// Idles the main looper until the request has posted its startActivityForResult.
		Await.until("the request", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		var started = shadowOf(activity).getNextStartedActivityForResult();
		// Code 700 marks the plugin's request, and the permission travels in the permissionType
		// extra.
		assertEquals(700, started.requestCode);
		assertEquals(PermissionActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(permission, started.intent.getStringExtra("permissionType"));
		// The engine thread must still be blocked until the result is delivered.
		assertFalse(engine.isDone());
		shadowOf(activity).receiveResult(started.intent, answer, null);
		// The delivered result code becomes the request's return value; the ten-second bound stops
		// a hung request from stalling the test.
		return engine.get(10, TimeUnit.SECONDS);
	}

	@Test
	public void activityFinishesWith1WhenGrantedElse2() {
		String[] sms = { SEND_SMS };
		var asking = ask();
		// As soon as it is set up, PermissionActivity asks for the single permission from its
		// extra, using request code 701.
		var request = shadowOf(asking.get()).getLastRequestedPermission();
		assertArrayEquals(sms, request.requestedPermissions);
		assertEquals(701, request.requestCode);
		assertFalse(asking.get().isFinishing());
		// A grant delivered while the activity is paused, as happens under the system dialog,
		// still finishes with 1 once it resumes.
		asking.pause().get().onRequestPermissionsResult(701, sms, new int[] { PERMISSION_GRANTED });
		assertResult(1, asking.resume().get());

		asking = ask();
		asking.get().onRequestPermissionsResult(701, sms, new int[] { PERMISSION_DENIED });
		assertResult(2, asking.get());
		asking = ask();
		// Back is treated like a denial.
		asking.get().onKeyDown(KEYCODE_BACK, new KeyEvent(ACTION_DOWN, KEYCODE_BACK));
		assertResult(2, asking.get());
		// With no permissionType extra, the activity finishes with 2 straight away.
		assertResult(2, Robolectric.buildActivity(PermissionActivity.class).setup().get());
		// Pausing and resuming without any answer also finishes with 2.
		assertResult(2, ask().pause().resume().get());

		// onActivityResult claims only code 700 and returns false for 701, which belongs to
		// PermissionActivity.
		PermissionPlugin plugin = new PermissionPlugin();
		assertTrue(plugin.onActivityResult(700, 1, null));
		assertFalse(plugin.onActivityResult(701, 1, null));
	}

	@Test
	public void showPermissionsMessageExplainsThePermission() {
		// The int code LOCATION_PERMISSION_SETTINGS picks the location title and body. An
		// unrecognised code such as 3 shows nothing new, so the latest dialog is still the
		// location one.
		showPermissionsMessage(LOCATION_PERMISSION_SETTINGS);
		AlertDialog location = assertDialog(text(PERMISSION_NOTIFICATION_TITLE), text(PERMISSION_NOTIFICATION_BODY_LOCATION));
		showPermissionsMessage(3);
		assertSame(location, assertDialog(null, null));
	}

	@Test
	public void messageOverloadsShowTheirDialog() {
		showPermissionsMessage("Title", "Message");
		assertDialog("Title", "Message");
		// This overload takes string resource ids, here reused as title and message.
		showPermissionsMessage(UTILS_SKB_CANCEL, UTILS_SKB_OPEN_SETTINGS);
		assertDialog(text(UTILS_SKB_CANCEL), text(UTILS_SKB_OPEN_SETTINGS));
	}

	@Test
	public void openSettingsCancelAndBack() {
		// Both the string overload and the location overload get a positive
		// UTILS_SKB_OPEN_SETTINGS button that opens the details settings for "package:" plus the
		// package name.
		for (Runnable show : new Runnable[] { () -> showPermissionsMessage("T", "M"),
				() -> showPermissionsMessage(LOCATION_PERMISSION_SETTINGS) }) {
			show.run();
			press(AlertDialog.BUTTON_POSITIVE, UTILS_SKB_OPEN_SETTINGS);
			Intent settings = shadowOf(activity).getNextStartedActivity();
			assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
			assertEquals("package:" + activity.getPackageName(), settings.getDataString());
		}
		showPermissionsMessage("T", "M");
		AlertDialog dialog = assertDialog(null, null);
		// The string-overload dialog closes on back.
		dialog.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_BACK));
		assertFalse(dialog.isShowing());

		showPermissionsMessage(LOCATION_PERMISSION_SETTINGS);
		dialog = assertDialog(null, null);
		// The location dialog ignores back, both the down and the up event, and only its negative
		// button closes it.
		dialog.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(ACTION_UP, KEYCODE_BACK));
		assertTrue(dialog.isShowing());
		press(AlertDialog.BUTTON_NEGATIVE, UTILS_SKB_CANCEL);
		assertFalse(dialog.isShowing());
	}

	/**
	 * Builds and sets up a PermissionActivity asking for SEND_SMS, shaped like the intent the
	 * plugin starts.
	 */
	private ActivityController<PermissionActivity> ask() {
		return Robolectric.buildActivity(PermissionActivity.class, new Intent().putExtra("permissionType", SEND_SMS)).setup();
	}

	/**
	 * Checks that the activity is finishing and has the given result code.
	 */
	private static void assertResult(int code, Activity finished) {
		assertTrue(finished.isFinishing());
		assertEquals(code, shadowOf(finished).getResultCode());
	}

	private String text(int id) {
		return activity.getString(id);
	}

	/**
	 * Idles the main looper so a posted dialog gets shown, then returns the latest alert dialog. A
	 * null title skips both text checks, including the message.
	 */
	private static AlertDialog assertDialog(String title, String message) {
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		if (title != null) {
			assertEquals(title, shadowOf(dialog).getTitle().toString());
			assertEquals(message, shadowOf(dialog).getMessage().toString());
		}
		return dialog;
	}

	/**
	 * Checks the button label before clicking, then idles so the work the click posts runs.
	 */
	private void press(int which, int label) {
		Button button = assertDialog(null, null).getButton(which);
		assertEquals(text(label), button.getText().toString());
		button.performClick();
		ShadowLooper.idleMainLooper();
	}
}
