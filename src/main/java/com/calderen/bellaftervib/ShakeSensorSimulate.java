/*
 * Records how hard the user shakes the phone so an average shake strength can be read back. A
 * single shared instance comes from getInstance, and sensorStart registers it. Each accelerometer
 * sample at least 100 ms after the last gets a speed computed the same way as in the shake
 * detector, and speeds above 400 are added to a list. getSensitive averages that list and empties
 * it.
 */
package com.calderen.bellaftervib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Vector;

public class ShakeSensorSimulate implements SensorEventListener {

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

	private static final int SHAKE_THRESHOLD = 400;

	private boolean isAnswer = false;
	private int shakeCount = 0;

	Vector<Float> vector;

	/**
	 * Shared instance. removeInstance drops it, so the next getInstance builds a fresh one with an
	 * empty list.
	 */
	private static ShakeSensorSimulate _INSTANCE = null;

	public static ShakeSensorSimulate getInstance(Context context)
			throws Exception {
		if (_INSTANCE == null)
			_INSTANCE = new ShakeSensorSimulate(context);

		return _INSTANCE;
	}

	public static void removeInstance() {
		_INSTANCE = null;
	}

	@SuppressWarnings("deprecation")
	private ShakeSensorSimulate(Context context) throws Exception {
		mContext = context;
		vector = new Vector<Float>();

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
	public void onAccuracyChanged(Sensor sensor, int accuracy) {/* no-op */
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		try {

			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

				long currentTime = System.currentTimeMillis();
				long gabOfTime = (currentTime - lastTime);
				if (gabOfTime > 100) {
					lastTime = currentTime;

					x = event.values[DATA_X];
					y = event.values[DATA_Y];
					z = event.values[DATA_Z];

					speed = Math.abs(x + y + z - lastX - lastY - lastZ)
							/ gabOfTime * 10000;

					// Only values above 400 are kept, so gentle movement does not pull the average
					// down.
					if (speed > SHAKE_THRESHOLD) {
						addSpeed(speed);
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

	private synchronized void addSpeed(float sensitive) {
		vector.add(sensitive);
	}

	/**
	 * Averages the recorded speeds and clears them, so each call covers only the samples since the
	 * previous call. For example, 500 and 700 give 600. With nothing recorded it returns 400, the
	 * same floor used for recording.
	 */
	public int getSensitive() throws Exception {
		int size = vector.size();

		float sum = 0;
		for (int i = 0; i < size; i++) {
			sum += vector.get(i);
		}

		vector.clear();

		int sensitive;
		if (size != 0) {
			// The cast truncates toward zero, so 600.8 becomes 600.
			sensitive = (int) (sum / size);
		} else
			sensitive = SHAKE_THRESHOLD;

		return sensitive;
	}
}
