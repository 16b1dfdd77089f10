package com.calderen.bellaftervib;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

/**
 * Shared instance that blinks the camera torch on its own thread, for calls, notifications and
 * the setup screen's demo flashes.
 */
@SuppressWarnings("deprecation")
public class SMSLight {

	private static SMSLight smsLight;

	private Context mContext;
	private SettingInfo setting;
	private Handler handler;

	private int flashType = 1;
	private String batterySaver = "OFF";
	private boolean power_force_stop = false;
	private String force_stop_position = "0#0#200#200";

	private volatile boolean isExit = false;
	// Each flashStart takes the next number; a flash whose number is no longer current ends.
	private volatile int flashCount = 0;

	private Camera camera;
	private Button btn_force_stop;

	private SMSLight(Context context) {
		mContext = context;
		setting = SettingInfo.getInstance(context);
		handler = new Handler(Looper.getMainLooper());
	}

	public static SMSLight getInstance(Context context) {
		if (smsLight == null)
			smsLight = new SMSLight(context);
		return smsLight;
	}

	/**
	 * true ends any flashing at its next step and leaves the torch off.
	 */
	public void setIsExit(boolean isExit) {
		this.isExit = isExit;
	}

	public void refreshInfo() {
		setting.refreshInfo();
		flashType = setting.getInt_flash_type();
		batterySaver = setting.getBattery_saver();
		power_force_stop = setting.getPower_force_stop();
		force_stop_position = setting.getForce_stop_position();
	}

	/**
	 * Blinks the torch: speed 1 to 10 keeps it on and off for 1000 down to 100 ms each. It stops
	 * after duration seconds, or, when isLoop is true, only on setIsExit(true).
	 */
	public void flashStart(int speed, final float duration, final boolean isLoop) {
		if (isBatteryLow())
			return;

		final int myCount = ++flashCount;
		final long interval = Math.max(100, 1100 - speed * 100);

		new Thread(new Runnable() {
			public void run() {
				long endTime = System.currentTimeMillis() + (long) (duration * 1000);
				showForceStop();
				boolean on = false;
				try {
					while (!isExit && myCount == flashCount
							&& (isLoop || System.currentTimeMillis() < endTime)) {
						on = !on;
						setTorch(on);
						Thread.sleep(interval);
					}
				} catch (Exception e) {
					MyException.showErrorMsg(mContext, e, false);
				} finally {
					if (myCount == flashCount) {
						torchOff();
						hideForceStop();
					}
				}
			}
		}).start();
	}

	/**
	 * Below the battery saver's level ("OFF" or a percentage) no flash is used.
	 */
	private boolean isBatteryLow() {
		if ("OFF".equals(batterySaver))
			return false;
		Intent battery = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null)
			return false;
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		return level >= 0 && level * 100 / scale < Integer.parseInt(batterySaver);
	}

	/**
	 * Type 1 switches the torch through CameraManager, type 2 through the older Camera.
	 */
	private synchronized void setTorch(boolean on) throws Exception {
		if (flashType == 2) {
			if (camera == null)
				camera = Camera.open();
			Camera.Parameters params = camera.getParameters();
			params.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(params);
			if (on)
				camera.startPreview();
		} else {
			CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
			for (String id : cameraManager.getCameraIdList()) {
				if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id)
						.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
					cameraManager.setTorchMode(id, on);
					return;
				}
			}
		}
	}

	private synchronized void torchOff() {
		try {
			setTorch(false);
		} catch (Exception e) {
			MyException.showErrorMsg(mContext, e, false);
		}
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * With power_force_stop on and overlays allowed, a STOP button floats at the stored
	 * "x#y#width#height" while flashing; a tap ends the flashing.
	 */
	private void showForceStop() {
		if (!power_force_stop || !Settings.canDrawOverlays(mContext))
			return;
		final String[] pos = force_stop_position.split("#");
		handler.post(new Runnable() {
			public void run() {
				if (btn_force_stop != null)
					return;
				WindowManager.LayoutParams params = new WindowManager.LayoutParams(
						Integer.parseInt(pos[2]), Integer.parseInt(pos[3]),
						WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
				params.gravity = Gravity.TOP | Gravity.LEFT;
				params.x = Integer.parseInt(pos[0]);
				params.y = Integer.parseInt(pos[1]);
				btn_force_stop = new Button(mContext);
				btn_force_stop.setText("STOP");
				btn_force_stop.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						setIsExit(true);
					}
				});
				getWindowManager().addView(btn_force_stop, params);
			}
		});
	}

	private void hideForceStop() {
		handler.post(new Runnable() {
			public void run() {
				if (btn_force_stop != null) {
					getWindowManager().removeView(btn_force_stop);
					btn_force_stop = null;
				}
			}
		});
	}

	private WindowManager getWindowManager() {
		return (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	}
}
