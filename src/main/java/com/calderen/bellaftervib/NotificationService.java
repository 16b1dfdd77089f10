package com.calderen.bellaftervib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Flashes the torch for notifications of the apps chosen in AppListActivity, and repeats that
 * flash while the notification stays posted.
 */
public class NotificationService extends NotificationListenerService {

	private static boolean isActive = false;

	private SettingInfo setting;
	private Handler handler = new Handler(Looper.getMainLooper());
	// Pending repeat flashes, by notification key.
	private HashMap<String, Runnable> repeatTasks = new HashMap<String, Runnable>();

	/**
	 * True while the system has this listener connected, that is while notification access is
	 * granted.
	 */
	public static boolean isActive() {
		return isActive;
	}

	@Override
	public void onListenerConnected() {
		isActive = true;
	}

	@Override
	public void onListenerDisconnected() {
		isActive = false;
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		try {
			setting = SettingInfo.getInstance(getApplicationContext());
			setting.refreshInfo();
			if (!setting.getPower_notification())
				return;
			AppInfoVO appInfo = setting.getAppList().get(sbn.getPackageName());
			if (appInfo == null)
				return;

			flash(appInfo);

			cancelRepeat(sbn.getKey());
			if (setting.getPower_repeat_noti()) {
				scheduleRepeat(sbn.getKey(), appInfo, setting.getInt_flash_missed_call_repeat(),
						setting.getInt_flash_max_repeat_time() * 60000L / setting.getInt_flash_missed_call_repeat());
			}
		} catch (Exception e) {
			MyException.showErrorMsg(getApplicationContext(), e, false);
		}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		cancelRepeat(sbn.getKey());
	}

	private void cancelRepeat(String key) {
		Runnable task = repeatTasks.remove(key);
		if (task != null)
			handler.removeCallbacks(task);
	}

	private void scheduleRepeat(final String key, final AppInfoVO appInfo, final int left, final long interval) {
		if (left <= 0) {
			repeatTasks.remove(key);
			return;
		}
		Runnable task = new Runnable() {
			public void run() {
				setting.refreshInfo();
				if (!setting.getPower_notification() || !setting.getPower_repeat_noti()) {
					repeatTasks.remove(key);
					return;
				}
				flash(appInfo);
				scheduleRepeat(key, appInfo, left - 1, interval);
			}
		};
		repeatTasks.put(key, task);
		handler.postDelayed(task, interval);
	}

	/**
	 * Flashes with the app's speed and duration, or the shared ones where the app's are 0, unless
	 * it is outside the work time, the screen is on with power_screen_off, or a call is in
	 * progress with power_calling.
	 */
	private void flash(AppInfoVO appInfo) {
		if (!isWorkTime(setting.getWork_time_start(), setting.getWork_time_end()))
			return;
		if (setting.getPower_screen_off()
				&& ((PowerManager) getSystemService(Context.POWER_SERVICE)).isInteractive())
			return;
		if (setting.getPower_calling()
				&& ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getCallState() != TelephonyManager.CALL_STATE_IDLE)
			return;

		int speed = appInfo.getSpeed() != 0 ? appInfo.getSpeed() : setting.getInt_flash_sms_speed_time();
		float duration = appInfo.getDuration() != 0 ? appInfo.getDuration() : setting.getInt_flash_duration_time();

		SMSLight light = SMSLight.getInstance(getApplicationContext());
		light.setIsExit(false);
		light.refreshInfo();
		light.flashStart(speed, duration, false);
	}

	/**
	 * "HH:mm" bounds; an end before the start runs past midnight.
	 */
	private boolean isWorkTime(String start, String end) {
		Calendar now = Calendar.getInstance();
		int current = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		int from = toMinutes(start);
		int to = toMinutes(end);
		if (from <= to)
			return from <= current && current <= to;
		return current >= from || current <= to;
	}

	private int toMinutes(String time) {
		String[] arrTime = time.split(":");
		return Integer.valueOf(arrTime[0]) * 60 + Integer.valueOf(arrTime[1]);
	}
}
