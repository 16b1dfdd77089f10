package com.calderen.bellaftervib;

import android.os.Build;

public class Constant {

	/** The device's SDK level. */
	public static final int ANDROID_VERSION = Build.VERSION.SDK_INT;

	public static final int TEXT_COLOR_GRAY = 0xFF888888;

	/**
	 * Set by ShakeSensor when a shake answered the call; IncomingCallReceiver reads it when the
	 * call goes off hook and clears it.
	 */
	public static boolean SHAKE_ANSWER_OK = false;

	/** The banner's ad unit: the ad service's published test banner. */
	public static String getAdmobID() {
		return "ca-app-pub-3940256099942544/6300978111";
	}
}
