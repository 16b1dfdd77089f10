/*
 * Drives the torch flasher through the calls the app's screens use, and checks the torch state,
 * the floating stop button and that button's saved position. Each test prepares the shared
 * preferences and, where needed, a torch camera through the inherited helpers. It then starts a
 * flash through the SMSLight singleton or a real activity. Timing is checked by polling with
 * waitFor in both directions and by fixed sleeps that cover spans such as the three-second demo.
 * The floating stop button is found in the shadowed window manager's view list.
 */
package com.calderen.bellaftervib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

public class FlashTest extends TestBase {

	private SetupActivity startSetup() {
		// Calls idle() after setup so that work queued while the screen was being created has
		// finished before the test acts on it.
		SetupActivity a = Robolectric.buildActivity(SetupActivity.class).setup().get();
		idle();
		return a;
	}

	/** Starts a flash as the app's callers do. */
	private SMSLight flash(int speed, float duration, boolean isLoop) {
		SMSLight light = SMSLight.getInstance(app);
		// Clears the exit flag before starting, because loopFlashStopsOnExit shows that setting it
		// to true stops a running flash; refreshInfo then runs before flashStart, in the order the
		// callers use.
		light.setIsExit(false);
		light.refreshInfo();
		light.flashStart(speed, duration, isLoop);
		return light;
	}

	private List<View> overlays() {
		// getViews lists the views added to the shadowed window manager, which is where the
		// floating stop button appears.
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	@Test
	public void pickingAFlashSpeedBlinksTheTorchForTheDemo() throws Exception {
		addTorchCamera();
		SetupActivity a = startSetup();
		Spinner speed = (Spinner) a.findViewById(R.id.int_flash_speed_time);
		// The ACTION_DOWN touch comes before setSelection, as a user's pick would; position 9 is
		// saved as speed 10, one above the index.
		speed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		speed.setSelection(9);
		idle();
		assertEquals(10, prefs().getInt("int_flash_speed_time", 0));

		// The torch going on, then off, then on again, each within a second, shows that it blinks
		// rather than simply staying lit.
		assertTrue(waitFor(() -> torchOn(), 1000));
		assertTrue(waitFor(() -> !torchOn(), 1000));
		assertTrue(waitFor(() -> torchOn(), 1000));
		// The demo lasts 3 s, then the torch stays off.
		Thread.sleep(3200);
		// The torch is checked once straight away and then again over 400 ms, so a late blink
		// still fails the test.
		assertFalse(torchOn());
		assertFalse(waitFor(() -> torchOn(), 400));
	}

	@Test
	public void testButtonUsesTheOlderCameraForTypeTwo() throws Exception {
		// Flash type 2 selects the android.hardware.Camera path; its private camera field is read
		// through reflection, so renaming that field breaks this test.
		prefs().edit().putInt("PREF_INT_FLASH_TYPE", 2).commit();
		SetupActivity a = startSetup();
		a.findViewById(R.id.btn_flash_type).performClick();
		SMSLight light = SMSLight.getInstance(app);

		assertTrue(waitFor(() -> {
			Camera camera = (Camera) getField(light, "camera");
			return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
		}, 1000));
		// The field going back to null within 5 s shows that the camera is released after the test
		// flash.
		assertTrue(waitFor(() -> getField(light, "camera") == null, 5000));
	}

	@Test
	public void loopFlashStopsOnExit() throws Exception {
		addTorchCamera();
		// Speed 10 with duration 0 and loop true keeps flashing until setIsExit(true) is called.
		SMSLight light = flash(10, 0, true);
		assertTrue(waitFor(() -> torchOn(), 1000));
		Thread.sleep(500);
		// Seeing the torch on again after 500 ms shows that the loop is still running.
		assertTrue(waitFor(() -> torchOn(), 500));

		light.setIsExit(true);
		// The 300 ms pause lets the flash see the exit flag before the torch state is read.
		Thread.sleep(300);
		assertFalse(torchOn());
		assertFalse(waitFor(() -> torchOn(), 400));
	}

	@Test
	public void batteryUnderTheSaverKeepsTheTorchOff() throws Exception {
		addTorchCamera();
		// A saver threshold of 30 with a sticky battery level of 20 out of 100 keeps the torch
		// off; level 40 out of 100 is above the threshold, so the same flash lights it.
		prefs().edit().putString("PREF_BATTERY_SAVER", "30").commit();
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 20).putExtra(BatteryManager.EXTRA_SCALE, 100));
		flash(10, 1, false);
		assertFalse(waitFor(() -> torchOn(), 700));

		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
		flash(10, 1, false);
		assertTrue(waitFor(() -> torchOn(), 700));
	}

	@Test
	public void forceStopButtonFloatsWhileFlashingAndEndsIt() throws Exception {
		addTorchCamera();
		ShadowSettings.setCanDrawOverlays(true);
		// The position string is x#y#width#height, so 30#40#150#90 becomes the layout params
		// asserted below; overlay drawing was allowed on the line above.
		prefs().edit().putBoolean("power_force_stop", true).putString("PREF_FORCE_STOP_POSITION", "30#40#150#90").commit();
		// A 10-second flash keeps the button on screen long enough to click it.
		flash(5, 10, false);

		assertTrue(waitFor(() -> overlays().size() == 1, 1000));
		Button stop = (Button) overlays().get(0);
		assertEquals("STOP", stop.getText().toString());
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) stop.getLayoutParams();
		assertEquals(30, params.x);
		assertEquals(40, params.y);
		assertEquals(150, params.width);
		assertEquals(90, params.height);

		stop.performClick();
		// Clicking STOP removes the overlay and leaves the torch off.
		assertTrue(waitFor(() -> overlays().isEmpty(), 1500));
		assertFalse(torchOn());
	}

	@Test
	public void noForceStopButtonWithoutTheOverlayPermission() throws Exception {
		// setCanDrawOverlays is not called here, so the flash still runs but adds no window.
		addTorchCamera();
		flash(5, 1, false);
		assertTrue(waitFor(() -> torchOn(), 1000));
		assertTrue(overlays().isEmpty());
	}

	@Test
	public void movingTheForceStopButtonSavesItsPosition() {
		prefs().edit().putString("PREF_FORCE_STOP_POSITION", "10#20#200#100").commit();
		MoveButton a = Robolectric.buildActivity(MoveButton.class).setup().get();
		// The draggable button sits one level inside the first child of the content view.
		View button = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		button = ((ViewGroup) button).getChildAt(0);
		assertEquals(10f, button.getX(), 0);
		assertEquals(20f, button.getY(), 0);

		// The drag moves the pointer from 50,50 to 120,90, a shift of 70,40, so 10,20 becomes
		// 80,60; the move alone saves nothing, and only ACTION_UP stores the new position with the
		// size 200#100 unchanged.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 90, 0));
		assertEquals("10#20#200#100", prefs().getString("PREF_FORCE_STOP_POSITION", ""));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 120, 90, 0));
		assertEquals("80#60#200#100", prefs().getString("PREF_FORCE_STOP_POSITION", ""));
	}
}
