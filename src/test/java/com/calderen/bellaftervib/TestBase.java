/*
 * Before each test, points app at the current Application and clears the app's static instances
 * and flags; after each test, tells the SMS flash to exit. The helpers read the default
 * preferences and read or write private fields by reflection. They also drain the main looper,
 * poll conditions in real time, add a camera with a flash and read its torch, and register
 * installed apps with launcher activities in the package manager.
 */
package com.calderen.bellaftervib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Shared set-up: the app's singletons keep the first Application they saw, so each test starts
 * them anew on its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {

	/**
	 * Reassigned before every test; subclasses use it for system services, preferences and package
	 * setup.
	 */
	protected Application app;

	@Before
	public void resetSingletons() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Nulling these fields drops instances built against an earlier test's Application. The
		// flags and lastState are set back to their starting values.
		setStatic(SettingInfo.class, "settingInfo", null);
		setStatic(VibrateBell.class, "vibrateBell", null);
		setStatic(SMSLight.class, "smsLight", null);
		setStatic(NotificationService.class, "isActive", false);
		setStatic(IncomingCallReceiver.class, "lastState", "IDLE");
		ShakeSensorSimulate.removeInstance();
		Constant.SHAKE_ANSWER_OK = false;
	}

	@After
	public void stopFlash() throws Exception {
		SMSLight.getInstance(app).setIsExit(true);
		// Gives the flash thread time to see the exit flag before the next test resets the
		// singletons.
		Thread.sleep(250);
	}

	protected SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
		// Finds only fields declared on c itself, not inherited ones. The null target works only
		// because the field is static.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	protected static Object getField(Object o, String name) throws Exception {
		// Looks in the runtime class of o only, so a field declared in a superclass throws
		// NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	protected void idle() {
		// Runs every task queued on the main looper, so UI work posted by handlers has completed
		// before assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Polls the condition in real time (the flash runs on its own thread), idling the main looper. */
	protected boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Idles before each check because the condition may depend on work posted to the main
			// looper.
			idle();
			if (condition.call())
				return true;
			Thread.sleep(20);
		}
		// One last check after the deadline, so a condition that became true during the final
		// sleep still returns true.
		return condition.call();
	}

	/** A back camera with a flash unit, id "0". */
	protected void addTorchCamera() {
		CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
		((ShadowCameraCharacteristics) Shadow.extract(chars)).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
		// The flash-unit flag is set before the camera is added under id "0", the id that torchOn
		// reads.
		cameraShadow().addCamera("0", chars);
	}

	protected ShadowCameraManager cameraShadow() {
		return Shadow.extract(app.getSystemService(Context.CAMERA_SERVICE));
	}

	protected boolean torchOn() {
		try {
			// The shadow's torch state is a Boolean that gets unboxed, so an id with no state
			// stored yet throws NullPointerException.
			return cameraShadow().getTorchMode("0");
		} catch (NullPointerException e) {
			return false; // never switched yet
		}
	}

	/** Installs an app with a launcher activity; also handles the given extra action if not null. */
	protected ComponentName installApp(String pkg, String label, String activity, IntentFilter extra) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		// The label goes in as nonLocalizedLabel so that no resources are needed to read it, and
		// the icon is a plain blue drawable.
		shadowOf(app.getPackageManager()).installPackage(info);
		shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
		ComponentName cn = new ComponentName(pkg, activity);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// The MAIN/LAUNCHER filter lets launcher queries and launch-intent lookups for the package
		// find cn.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, launcher);
		if (extra != null)
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, extra);
		return cn;
	}
}
