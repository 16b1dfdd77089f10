/*
 * Watches the accelerometer and, once two readings show a sharp enough change, answers the call by
 * simulating a headset hook button press. A caller builds the object and calls sensorStart to
 * register for events. onSensorChanged then samples at most once per 100 ms and compares each
 * sample's axis sum with the previous one. The second sample above the threshold unregisters the
 * listener, optionally vibrates, sets a shared flag in Constant and sends the key press
 * broadcasts.
 */
package com.calderen.bellaftervib;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.KeyEvent;

public class ShakeSensor implements SensorEventListener {

	private SensorManager sensorManager;
	private Sensor accelerormeterSensor;

	private Context mContext;

	private float lastX;
	private float lastY;
	private float lastZ;
	private float x, y, z;
	private float speed;

	private long lastTime;

	private static final int DATA_X = SensorManager.DATA_X;
	private static final int DATA_Y = SensorManager.DATA_Y;
	private static final int DATA_Z = SensorManager.DATA_Z;

	private int SHAKE_THRESHOLD = 800;

	/**
	 * Never cleared, so each instance answers at most once. shakeCount is never reset either, so
	 * any two above-threshold samples trigger, however far apart they are.
	 */
	private boolean isAnswer = false;
	private int shakeCount = 0;

	@SuppressWarnings("deprecation")
	public ShakeSensor(Context context) throws Exception {
		mContext = context;
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		accelerormeterSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public void sensorStart() throws Exception {
		if (accelerormeterSensor != null) {
			sensorManager.registerListener(this, accelerormeterSensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void sensorStop() throws Exception {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {/*no-op*/}

	@Override
	public void onSensorChanged(SensorEvent event) {

		try {

			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

				long currentTime = System.currentTimeMillis();
				long gabOfTime = (currentTime - lastTime);
				// Samples less than 100 ms apart are skipped. On the first sample lastTime is 0,
				// so the gap is the whole clock value and speed comes out near zero.
				if (gabOfTime > 100) {
					lastTime = currentTime;

					x = event.values[DATA_X];
					y = event.values[DATA_Y];
					z = event.values[DATA_Z];

					// Change in the axis sum per millisecond, times 10000. For example, a change
					// of 10 over 200 ms gives 10 / 200 * 10000 = 500, which is below the default
					// 800.
					speed = Math.abs(x + y + z - lastX - lastY - lastZ)
							/ gabOfTime * 10000;

					if (speed > SHAKE_THRESHOLD) {
						shakeCount++;

						if (shakeCount >= 2 && !isAnswer) {
							isAnswer = true;
							// Unregistering first stops further events from arriving while the
							// broadcasts go out.
							sensorStop();
							answerCall();
						}
					}

					lastX = event.values[DATA_X];
					lastY = event.values[DATA_Y];
					lastZ = event.values[DATA_Z];

				}
			}

		} catch (Exception e) {
			MyException.showErrorMsg(mContext, e);
		}

	}

	public void setShakeThreshold(int val) {
		SHAKE_THRESHOLD = val;
	}

	private void answerCall() {

		SettingInfo setting = SettingInfo.getInstance( mContext );
		setting.refreshInfo();
		
		if( setting.getPower_shake_vib() ) {
			Vibrator vibrator = (Vibrator) mContext
					.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(250);
		}
		
		Constant.SHAKE_ANSWER_OK = true;

		try {
			Intent new_intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			new_intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
					KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
			mContext.sendOrderedBroadcast(new_intent, null);
		} catch (Exception e) {
			MyException.showErrorMsg(mContext, e);
		}

		// Sent in its own try block so the up event still goes out if the down event fails.
		try {
			Intent new_intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			new_intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
					KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
			mContext.sendOrderedBroadcast(new_intent, null);
		} catch (Exception e) {
			MyException.showErrorMsg(mContext, e);
		}
	}
}
