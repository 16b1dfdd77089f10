package com.calderen.bellaftervib;

import android.content.Context;
import android.content.pm.PackageManager;

public class Common {

	/**
	 * The installed app's label, or "(unknown)" when the package is not installed.
	 */
	public static String findAppNameFromPkg(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		try {
			return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "(unknown)";
		}
	}
}
