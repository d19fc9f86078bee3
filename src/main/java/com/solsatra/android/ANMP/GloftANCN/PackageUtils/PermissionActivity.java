/*
 * Asks for one runtime permission and then finishes with result 1 if it was granted, or 2 for
 * every other outcome: denied, cancelled, back key, no extras, or resumed again without an answer.
 * PermissionPlugin starts it with request code 700 and reads that result code in onActivityResult.
 */
package com.solsatra.android.ANMP.GloftANCN.PackageUtils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;

public class PermissionActivity extends Activity {
	
	private final int STATE_STARTING = 1;
	private final int STATE_RESUMED = 2;
	private final int STATE_FINISHED = 3;
	
	private int state = STATE_STARTING;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The permission name comes from the "permissionType" extra. Request code 701 is
			// matched in onRequestPermissionsResult.
			requestPermissions(new String[] { extras.getString("permissionType") }, 701);
			state = STATE_STARTING;
		} else {
			setResult(2);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(2);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
		// Setting FINISHED before finish() keeps a later onResume from overwriting the result with
		// 2.
		state = STATE_FINISHED;
		switch (requestCode) {
			case 701: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setResult(1);
				} else {
					setResult(2);
				}
				finish();
				break;
			}
		}
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate. A second resume while still RESUMED means the system
        // dialog closed without delivering a result.
        if (state == STATE_STARTING) {
			state = STATE_RESUMED;
        } else  {
			if (state == STATE_RESUMED) {
				// Resumed again without a permission result
				setResult(2);
				finish();
			}
        }
	}
}
