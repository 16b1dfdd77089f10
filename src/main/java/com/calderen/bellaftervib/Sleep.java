/*
 * Shows an empty screen and sets the system screen-off timeout to one second, then restores the
 * saved value once the activity is destroyed. Tapping the screen closes it, and leaving it any
 * other way also finishes it in onStop, so the timeout is put back in both cases.
 */
package com.calderen.bellaftervib;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

public class Sleep extends Activity {
	
	private boolean isClick = false;
	private int mPrevTimeout = 60000;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empty);

		findViewById(R.id.body).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isClick = true;
				finish();
			}
		});
		
		setScreenTimeoutOff();
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		if (!isClick) {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		restoreScreenTimeout();
		super.onDestroy();
	}
	
	private void restoreScreenTimeout() {
		ContentResolver cr  = getContentResolver();
		Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, mPrevTimeout);
	}

	private void setScreenTimeoutOff() {

		ContentResolver cr  = getContentResolver();
		try {
			// Saved for restoreScreenTimeout. If the setting can't be read, 60000 ms is restored
			// instead.
			mPrevTimeout = Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT);

		} catch (Exception e) {
			mPrevTimeout = 60000;
		}

		Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 1000 );
	}

}
