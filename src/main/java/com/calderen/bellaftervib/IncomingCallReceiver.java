package com.calderen.bellaftervib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives the phone state: a ringing call starts VibrateBell, the shake sensor and the call
 * flash; answering or ending it stops them. The system makes a new receiver for each broadcast,
 * so what lives from ringing to off hook is static.
 */
public class IncomingCallReceiver extends BroadcastReceiver {

	private static String lastState = TelephonyManager.EXTRA_STATE_IDLE;
	private static ShakeSensor shakeSensor;
	private static Timer flashTimer;

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context ctx, Intent intent) {
		Context context = ctx.getApplicationContext();
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		// The system may send the same state twice (with and without the number).
		if (state == null || state.equals(lastState))
			return;
		lastState = state;

		try {
			SettingInfo setting = SettingInfo.getInstance(context);
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

			if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
				setting.refreshInfo();
				// Read before VibrateBell puts the ringer into vibrate mode.
				boolean isRingMode = audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;

				if (setting.getPower_vib()) {
					VibrateBell.getInstance(context).doStart(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
				}

				if (setting.getPower_shake()) {
					shakeSensor = new ShakeSensor(context);
					shakeSensor.setShakeThreshold(setting.getInt_shake_sensitive());
					shakeSensor.sensorStart();
				}

				if (setting.getPower_flash() && setting.getPower_all_flash()
						&& !(setting.getPower_use_only_vib() && isRingMode)) {
					final SMSLight light = SMSLight.getInstance(context);
					light.refreshInfo();
					final int speed = setting.getInt_flash_speed_time();
					flashTimer = new Timer();
					flashTimer.schedule(new TimerTask() {
						public void run() {
							// Cleared only now, so that a stop set by IDLE reaches the last call's flash.
							light.setIsExit(false);
							light.flashStart(speed, 0, true);
						}
					}, setting.getInt_flash_start_time() * 1000L);
				}
			} else {
				VibrateBell.getInstance(context).doStop();
				if (shakeSensor != null) {
					shakeSensor.sensorStop();
					shakeSensor = null;
				}
				if (flashTimer != null) {
					flashTimer.cancel();
					flashTimer = null;
				}
				SMSLight.getInstance(context).setIsExit(true);

				if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) && Constant.SHAKE_ANSWER_OK) {
					setting.refreshInfo();
					if (setting.getPower_speakerphone()) {
						audioManager.setMode(AudioManager.MODE_IN_CALL);
						audioManager.setSpeakerphoneOn(true);
					}
				}
				Constant.SHAKE_ANSWER_OK = false;
			}
		} catch (Exception e) {
			MyException.showErrorMsg(context, e, false);
		}
	}
}
