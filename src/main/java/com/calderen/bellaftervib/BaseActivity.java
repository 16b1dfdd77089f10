package com.calderen.bellaftervib;

import android.app.Activity;
import android.app.AlertDialog;

public class BaseActivity extends Activity {

	/**
	 * The paid-version notice: it only informs, nothing here unlocks the feature.
	 */
	public void alertPaidDialog(int resId) {
		new AlertDialog.Builder(this)
		.setTitle(R.string.app_name)
		.setMessage(resId)
		.setPositiveButton(android.R.string.ok, null)
		.show();
	}
}
