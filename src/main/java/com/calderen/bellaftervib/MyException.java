package com.calderen.bellaftervib;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * Logs errors and shows messages. Callers may run on Timer threads, so every toast and dialog is
 * shown on the main thread.
 */
public class MyException {

	private static final String TAG = "bellaftervib";

	public static void showErrorMsg(Context context, Exception e) {
		showErrorMsg(context, e, true);
	}

	/**
	 * isShow says whether the user sees the error as a toast too; it is always logged.
	 */
	public static void showErrorMsg(Context context, Exception e, boolean isShow) {
		Log.e(TAG, String.valueOf(e), e);
		if (isShow && context != null) {
			showToastMsg(context, String.valueOf(e));
		}
	}

	public static void showLog(String msg) {
		Log.d(TAG, msg);
	}

	public static void showToastMsg(Context context, int resId) {
		showToastMsg(context, context.getText(resId));
	}

	public static void showToastMsg(final Context context, final CharSequence msg) {
		runOnMain(new Runnable() {
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * A dialog needs an activity context to be shown.
	 */
	public static void showAlertMsg(final Context context, final String msg) {
		runOnMain(new Runnable() {
			public void run() {
				new AlertDialog.Builder(context)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok, null)
				.show();
			}
		});
	}

	private static void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
