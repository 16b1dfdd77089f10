/*
 * Keeps the app's settings as one shared, cached object. refreshInfo copies every value from the
 * default shared preferences into fields, supplying defaults for keys never written, and the
 * getters read those cached fields. The setInfo overloads write one key straight to storage and
 * leave the fields alone, while the field setters change only the in-memory copy, so the two sides
 * agree only after refreshInfo runs again. A separate private file named "bellaftervib" holds the
 * per-app flash list and the contact lists, read and written directly on each call.
 */
package com.calderen.bellaftervib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Iterator;

/**
 * getInstance uses the constructor that does not load preferences, so every field keeps its
 * declared false, 0 or empty value until some caller runs refreshInfo.
 */
public class SettingInfo {

	/**
	 * Starts null and is filled on the first setInfo or refreshInfo call, which all share this one
	 * handle.
	 */
	private SharedPreferences settingActivity;
	/**
	 * Only the context passed to the first getInstance call is kept; later calls return the
	 * existing instance and ignore their argument.
	 */
	private Context mContext = null;
	private static SettingInfo settingInfo;

	/**
	 * Loaded from the preference key "power", not from a key matching this field's name.
	 */
	private boolean power_vib = false;
	private boolean power_flash = false;
	private boolean power_shake = false;
	private boolean power_flash_sms = false;
	private boolean bell_sound_increase = false;
	private boolean power_screen_off = false;
	private boolean power_missed_call = false;
	private boolean power_unread_sms = false;
	private boolean power_repeat_noti = false;
	/**
	 * Not read by refreshInfo; only getPower_notification assigns it.
	 */
	private boolean power_notification = false;
	private boolean mode_silent = false;
	private boolean mode_ringer = false;
	private boolean power_all_flash = false;
	private boolean power_calling = false;
	private boolean power_special_num = false;
	private boolean power_shake_vib = false;
	private boolean power_use_only_vib = false;
	private boolean power_speakerphone = false;
	private boolean power_force_stop = false;
	
	
	private int int_bell_start_time = 0;
	private int int_bell_volumn = 0;
	private int int_flash_start_time = 0;
	private int int_flash_speed_time = 0;
	private int int_flash_sms_speed_time = 0;
	/**
	 * Holds a float despite its prefix and is read with getFloat from the key
	 * "float_flash_duration_time".
	 */
	private float int_flash_duration_time = 0;
	private int int_shake_sensitive = 0;
	private int int_flash_missed_call_repeat = 0;
	private int int_flash_max_repeat_time = 0;
	/**
	 * Read from the key "PREF_INT_FLASH_TYPE".
	 */
	private int int_flash_type = 0;
	
	private String power_all_flash_his = "";
	private String work_time_start = "";
	private String work_time_end = "";
	private String force_stop_position = "";
	private String work_time_notice = "";
	private String battery_saver = "";
	
	/**
	 * Both ad counters are stored as strings and default to "99991231_1" in refreshInfo.
	 */
	private String ad_count_per_day = "";
	private String ad_count_per_day2 = "";
	
	private SettingInfo(Context context) {
		this.mContext = context;
	}

	/**
	 * With makeInfo true the fields are loaded at construction, so no separate refreshInfo call is
	 * needed for this instance.
	 */
	private SettingInfo(Context context, boolean makeInfo) {
		this.mContext = context;
		if(makeInfo) {
			refreshInfo();
		}
	}
	
	/**
	 * Lazily creates the single instance with no locking and returns the same object on every
	 * later call.
	 */
	public static SettingInfo getInstance(Context context) {
		if (settingInfo == null) {
			settingInfo = new SettingInfo(context);
		}
		return settingInfo;
	}
	
	/**
	 * Writes only to storage; the matching field keeps its old value until refreshInfo reloads it.
	 */
	public void setInfo(String key, boolean value) {
		if(settingActivity == null) {
			settingActivity =  PreferenceManager.getDefaultSharedPreferences(mContext);
		}
		SharedPreferences.Editor prefEditor 	= settingActivity.edit();
		prefEditor.putBoolean(key, value);
		// commit writes synchronously and returns false when the write fails, which is what
		// triggers the toast below.
		boolean result = prefEditor.commit();
		if(!result) {
			MyException.showToastMsg(mContext, mContext.getText(R.string.commit_error));
		}
	}
	
	public void setInfo(String key, int value) {
		if(settingActivity == null) {
			settingActivity =  PreferenceManager.getDefaultSharedPreferences(mContext);
		}
		SharedPreferences.Editor prefEditor 	= settingActivity.edit();
		prefEditor.putInt(key, value);
		boolean result = prefEditor.commit();
		if(!result) {
			MyException.showToastMsg(mContext, mContext.getText(R.string.commit_error));
		}
	}
	
	/**
	 * The stored type must match the getter refreshInfo uses for that key; for example
	 * "float_flash_duration_time" is read with getFloat, and SharedPreferences throws
	 * ClassCastException if an int was stored there.
	 */
	public void setInfo(String key, float value) {
		if(settingActivity == null) {
			settingActivity =  PreferenceManager.getDefaultSharedPreferences(mContext);
		}
		SharedPreferences.Editor prefEditor 	= settingActivity.edit();
		prefEditor.putFloat(key, value);
		boolean result = prefEditor.commit();
		if(!result) {
			MyException.showToastMsg(mContext, mContext.getText(R.string.commit_error));
		}
	}
	
	public void setInfo(String key, String value) {
		if(settingActivity == null) {
			settingActivity =  PreferenceManager.getDefaultSharedPreferences(mContext);
		}
		SharedPreferences.Editor prefEditor 	= settingActivity.edit();
		prefEditor.putString(key, value);
		boolean result =prefEditor.commit();
		if(!result) {
			MyException.showToastMsg(mContext, mContext.getText(R.string.commit_error));
		}
	}
	
	/**
	 * The defaults given here are what a fresh install sees, such as a bell start time of 5, a
	 * volume of 3 and a shake sensitivity of 2500.
	 */
	public void refreshInfo() {
		if(settingActivity == null) {
			settingActivity =  PreferenceManager.getDefaultSharedPreferences(mContext);
		}
		power_vib				= settingActivity.getBoolean("power", true);
		power_flash				= settingActivity.getBoolean("power_flash", true);
		power_shake				= settingActivity.getBoolean("power_shake", true);
		power_flash_sms			= settingActivity.getBoolean("power_flash_sms", true);
		power_all_flash			= settingActivity.getBoolean("power_all_flash", true);
		bell_sound_increase 	= settingActivity.getBoolean("bell_sound_increase", true);
		power_screen_off 		= settingActivity.getBoolean("power_screen_off", false);
		power_missed_call		= settingActivity.getBoolean("power_missed_call", true);
		power_unread_sms		= settingActivity.getBoolean("power_unread_sms", false);
		power_repeat_noti		= settingActivity.getBoolean("power_repeat_noti", false);
		mode_silent				= settingActivity.getBoolean("mode_silent", false);
		mode_ringer				= settingActivity.getBoolean("mode_ringer", false);
		power_calling			= settingActivity.getBoolean("power_calling", false);
		power_special_num		= settingActivity.getBoolean("power_special_num", false);
		power_shake_vib			= settingActivity.getBoolean("power_shake_vib", true);
		power_use_only_vib		= settingActivity.getBoolean("power_use_only_vib", false);
		power_speakerphone		= settingActivity.getBoolean("power_speakerphone", false);
		power_force_stop		= settingActivity.getBoolean("power_force_stop", true);
		
		
		int_bell_start_time 		=    settingActivity.getInt("int_bell_start_time", 5);
		int_bell_volumn 			=    settingActivity.getInt("int_bell_volumn", 3);
		int_flash_start_time 		=   settingActivity.getInt("int_flash_start_time", 0);
		int_flash_speed_time 		=   settingActivity.getInt("int_flash_speed_time", 5);
		int_flash_sms_speed_time 	=   settingActivity.getInt("int_flash_sms_speed_time", 5);
		int_flash_duration_time 	=   settingActivity.getFloat("float_flash_duration_time", 3f);
		int_shake_sensitive 		=   settingActivity.getInt("int_shake_sensitive", 2500);
		int_flash_missed_call_repeat =   settingActivity.getInt("int_flash_missed_call_repeat", 1);
		int_flash_max_repeat_time 	=   settingActivity.getInt("int_flash_max_repeat_time", 30);
		int_flash_type				= 	settingActivity.getInt("PREF_INT_FLASH_TYPE", 1);
		
		
		power_all_flash_his		= settingActivity.getString("power_all_flash_his", "");
		// Work hours are kept as "HH:mm" strings; the defaults 00:00 to 23:59 span the whole day.
		work_time_start			= settingActivity.getString("work_time_start", "00:00");
		work_time_end			= settingActivity.getString("work_time_end", "23:59");
		work_time_notice		= settingActivity.getString("work_time_notice", "99991231");
		
		battery_saver			= settingActivity.getString("PREF_BATTERY_SAVER", "OFF");
		// Stored as four '#'-separated numbers in one string.
		force_stop_position		= settingActivity.getString("PREF_FORCE_STOP_POSITION", "0#0#200#200");
		
		ad_count_per_day		= settingActivity.getString("PREF_AD_COUNT_PER_DAY", "99991231_1");
		ad_count_per_day2		= settingActivity.getString("PREF_AD_COUNT_PER_DAY2", "99991231_1");
		
	}

	
	/**
	 * Needs the notification listener to be active and the all-flash switch on; both must be true
	 * for a true result.
	 */
	public boolean getPower_notification()
	{
	    // Below API 18 the field is never assigned, so it stays false and the method returns
	    // false.
	    if( Constant.ANDROID_VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR2 )
	    {
	        power_notification = NotificationService.isActive();
	    }
	    
	    if( power_notification == true && this.power_all_flash == true )
	        return true;
	    else
	        return false;
	}
	
	
	private String getAppListString() {
    	// Uses the private "bellaftervib" file, not the default preferences that setInfo and
    	// refreshInfo use.
    	SharedPreferences shared  = mContext.getSharedPreferences("bellaftervib", Context.MODE_PRIVATE);
    	return shared.getString("APP_LIST", "");
    }
	
	public String getAppListName() {
    	SharedPreferences shared  = mContext.getSharedPreferences("bellaftervib", Context.MODE_PRIVATE);
    	return shared.getString("APP_LIST_NAME", "");
    }
	
	private void setAppListString(String value) {
    	SharedPreferences setting = mContext.getSharedPreferences("bellaftervib", Context.MODE_PRIVATE);
    	SharedPreferences.Editor prefEditor = setting.edit();
		prefEditor.putString("APP_LIST", value);
		prefEditor.commit();
    }
	
	public void setAppList(HashMap<String, AppInfoVO> appPkg) throws Exception {
		StringBuffer sb = new StringBuffer();
		AppInfoVO appInfo;
		String key;
		// The leading placeholder record is why getAppList starts parsing at index 1; an empty map
		// stores just this record.
		sb.append("X@0@0@0@0@0");
		Iterator<String> itr = appPkg.keySet().iterator();
		
		while (itr.hasNext()) {
			key = itr.next();
			appInfo = appPkg.get(key);
			sb.append("#").append(appInfo.getPackageName())
			.append("@").append(appInfo.getSpeed())
			.append("@").append(appInfo.getDuration())
			.append("@").append(appInfo.getColor())
			.append("@").append(appInfo.getThick())
			.append("@").append(appInfo.getOnlyScreen());
		}
		setAppListString(sb.toString());
	}
	
	/**
	 * Parses the string written by setAppList back into a map keyed by package name, dropping
	 * packages whose app name can no longer be found.
	 */
	public HashMap<String, AppInfoVO> getAppList() {
		HashMap<String, AppInfoVO> hashAppList = new HashMap<String, AppInfoVO>();
		try {
			String packageStr = getAppListString();
			// An empty stored string splits into one empty element, so the loop below never runs
			// and an empty map is returned.
			String[] arrPackage = packageStr.split("#");
			String[] arrAppInfo;
			int len = arrPackage.length;
			AppInfoVO appInfo;
			// Index 0 is the placeholder record and is skipped.
			for (int i = 1; i < len; i++) {
				arrAppInfo = arrPackage[i].split("@");
				appInfo = new AppInfoVO();
				if (arrAppInfo.length >= 1) {
					appInfo.setPackageName(arrAppInfo[0]);
					appInfo.setAppName(Common.findAppNameFromPkg(mContext, arrAppInfo[0]));
					// Records whose app name lookup gives "(unknown)" are left out of the result.
					if ("(unknown)".equals(appInfo.getAppName())) {
						continue;
					}
				}
				// Fields are optional by position, so shorter records leave the later values at
				// AppInfoVO's own defaults; speed and duration are read only when both are
				// present.
				if (arrAppInfo.length >= 3) {
					// An empty field becomes 0 here, but a non-numeric one throws
					// NumberFormatException; the catch sits outside the loop, so parsing stops and
					// the records already added are still returned.
					appInfo.setSpeed("".equals(arrAppInfo[1]) ? 0:Integer.valueOf(arrAppInfo[1]));
					appInfo.setDuration("".equals(arrAppInfo[2]) ? 0f:Float.valueOf(arrAppInfo[2]));
				}
				if (arrAppInfo.length >= 4) {
					appInfo.setColor("".equals(arrAppInfo[3]) ? 0:Integer.valueOf(arrAppInfo[3]));
				}
				if (arrAppInfo.length >= 5) {
					// An empty thickness field defaults to 10 rather than 0.
					appInfo.setThick("".equals(arrAppInfo[4]) ? 10:Integer.valueOf(arrAppInfo[4]));
				}
				if (arrAppInfo.length >= 6) {
					appInfo.setOnlyScreen("".equals(arrAppInfo[5]) ? 0:Integer.valueOf(arrAppInfo[5]));
				}
				// A package listed twice keeps the later record, since put replaces the earlier
				// one.
				hashAppList.put(appInfo.getPackageName(), appInfo);
			}
		} catch (Exception e) {
			MyException.showErrorMsg(mContext, e);
		}
		return hashAppList;
	}
	
	public String getContactList() {
		SharedPreferences shared  = mContext.getSharedPreferences(
				"bellaftervib", Context.MODE_PRIVATE);
		return shared.getString("CONTACT_LIST", "");
	}
	
	public String getContactListName() {
		SharedPreferences shared  = mContext.getSharedPreferences(
				"bellaftervib", Context.MODE_PRIVATE);
		return shared.getString("CONTACT_LIST_NAME", "");
	}
	
	/**
	 * Unlike setInfo, the commit result is not checked, so a failed write shows no message.
	 */
	public void setContactList(String value) {
		SharedPreferences setting = mContext.getSharedPreferences(
				"bellaftervib", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = setting.edit();
		prefEditor.putString("CONTACT_LIST", value);
		prefEditor.commit();
	}
	
	public void setContactListName(String value) {
		SharedPreferences setting = mContext.getSharedPreferences(
				"bellaftervib", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = setting.edit();
		prefEditor.putString("CONTACT_LIST_NAME", value);
		prefEditor.commit();
	}
	
	public boolean getPower_vib() {
		return power_vib;
	}
	/**
	 * Changes only the cached value; nothing is written to storage.
	 */
	public void setPower_vib(boolean power_vib) {
		this.power_vib = power_vib;
	}
	public boolean getPower_flash() {
		return power_flash;
	}
	public void setPower_flash(boolean power_flash) {
		this.power_flash = power_flash;
	}
	public boolean getPower_shake() {
		return power_shake;
	}
	public void setPower_shake(boolean power_shake) {
		this.power_shake = power_shake;
	}
	
	/**
	 * Returns false whatever value refreshInfo or the setter stored in the field.
	 */
	public boolean getPower_flash_sms() {
		return false;
	}
	public void setPower_flash_sms(boolean power_flash_sms) {
		this.power_flash_sms = power_flash_sms;
	}
	public boolean getBell_sound_increase() {
		return bell_sound_increase;
	}
	public void setBell_sound_increase(boolean bell_sound_increase) {
		this.bell_sound_increase = bell_sound_increase;
	}
	public boolean getPower_screen_off() {
		return power_screen_off;
	}
	public void setPower_screen_off(boolean power_screen_off) {
		this.power_screen_off = power_screen_off;
	}
	/**
	 * Returns false regardless of the cached field.
	 */
	public boolean getPower_missed_call() {
		return false;
	}
	public void setPower_missed_call(boolean power_missed_call) {
		this.power_missed_call = power_missed_call;
	}
	/**
	 * Returns false regardless of the cached field.
	 */
	public boolean getPower_unread_sms() {
		return false;
	}
	public void setPower_unread_sms(boolean power_unread_sms) {
		this.power_unread_sms = power_unread_sms;
	}
	public int getInt_bell_start_time() {
		return int_bell_start_time;
	}
	public void setInt_bell_start_time(int int_bell_start_time) {
		this.int_bell_start_time = int_bell_start_time;
	}
	public int getInt_bell_volumn() {
		return int_bell_volumn;
	}
	public void setInt_bell_volumn(int int_bell_volumn) {
		this.int_bell_volumn = int_bell_volumn;
	}
	public int getInt_flash_start_time() {
		return int_flash_start_time;
	}
	public void setInt_flash_start_time(int int_flash_start_time) {
		this.int_flash_start_time = int_flash_start_time;
	}
	public int getInt_flash_speed_time() {
		return int_flash_speed_time;
	}
	public void setInt_flash_speed_time(int int_flash_speed_time) {
		this.int_flash_speed_time = int_flash_speed_time;
	}
	public int getInt_flash_sms_speed_time() {
		return int_flash_sms_speed_time;
	}
	public void setInt_flash_sms_speed_time(int int_flash_sms_speed_time) {
		this.int_flash_sms_speed_time = int_flash_sms_speed_time;
	}
	/**
	 * Returns the float loaded from "float_flash_duration_time", 3 when that key is unset.
	 */
	public float getInt_flash_duration_time() {
		return int_flash_duration_time;
	}
	public void setInt_flash_duration_time(float int_flash_duration_time) {
		this.int_flash_duration_time = int_flash_duration_time;
	}
	public int getInt_shake_sensitive() {
		return int_shake_sensitive;
	}
	public void setInt_shake_sensitive(int int_shake_sensitive) {
		this.int_shake_sensitive = int_shake_sensitive;
	}
	public int getInt_flash_missed_call_repeat() {
		return int_flash_missed_call_repeat;
	}
	public void setInt_flash_missed_call_repeat(int int_flash_missed_call_repeat) {
		this.int_flash_missed_call_repeat = int_flash_missed_call_repeat;
	}
	public boolean getMode_silent() {
		return mode_silent;
	}
	public void setMode_silent(boolean mode_silent) {
		this.mode_silent = mode_silent;
	}
	public boolean getMode_ringer() {
		return mode_ringer;
	}
	public void setMode_ringer(boolean mode_ringer) {
		this.mode_ringer = mode_ringer;
	}
	public boolean getPower_all_flash() {
		return power_all_flash;
	}
	public void setPower_all_flash(boolean power_all_flash) {
		this.power_all_flash = power_all_flash;
	}
	public String getPower_all_flash_his() {
		return power_all_flash_his;
	}
	/**
	 * Updates only the cached history string; persisting it needs a setInfo call with key
	 * "power_all_flash_his".
	 */
	public void setPower_all_flash_his(String power_all_flash_his) {
		this.power_all_flash_his = power_all_flash_his;
	}
	public boolean getPower_calling() {
		return power_calling;
	}
	public void setPower_calling(boolean power_calling) {
		this.power_calling = power_calling;
	}
	public boolean getPower_special_num() {
		return power_special_num;
	}
	public void setPower_special_num(boolean power_special_num) {
		this.power_special_num = power_special_num;
	}
	public boolean getPower_shake_vib() {
		return power_shake_vib;
	}
	public void setPower_shake_vib(boolean power_shake_vib) {
		this.power_shake_vib = power_shake_vib;
	}
	public boolean getPower_use_only_vib() {
		return power_use_only_vib;
	}
	public void setPower_use_only_vib(boolean power_use_only_vib) {
		this.power_use_only_vib = power_use_only_vib;
	}
	public String getWork_time_start() {
		return work_time_start;
	}
	public void setWork_time_start(String work_time_start) {
		this.work_time_start = work_time_start;
	}
	public String getWork_time_end() {
		return work_time_end;
	}
	public void setWork_time_end(String work_time_end) {
		this.work_time_end = work_time_end;
	}
	public boolean getPower_speakerphone() {
		return power_speakerphone;
	}
	public void setPower_speakerphone(boolean power_speakerphone) {
		this.power_speakerphone = power_speakerphone;
	}
	public boolean getPower_force_stop() {
		return power_force_stop;
	}
	public void setPower_force_stop(boolean power_force_stop) {
		this.power_force_stop = power_force_stop;
	}
	public String getForce_stop_position() {
		return force_stop_position;
	}
	/**
	 * Only the cached string changes; refreshInfo reloads it from "PREF_FORCE_STOP_POSITION" and
	 * would overwrite this value.
	 */
	public void setForce_stop_position(String force_stop_position) {
		this.force_stop_position = force_stop_position;
	}
	public String getWork_time_notice() {
		return work_time_notice;
	}
	public void setWork_time_notice(String work_time_notice) {
		this.work_time_notice = work_time_notice;
	}
	public String getAd_count_per_day() {
		return ad_count_per_day;
	}
	public void setAd_count_per_day(String ad_count_per_day) {
		this.ad_count_per_day = ad_count_per_day;
	}
	public int getInt_flash_max_repeat_time() {
		return int_flash_max_repeat_time;
	}
	public void setInt_flash_max_repeat_time(int int_flash_max_repeat_time) {
		this.int_flash_max_repeat_time = int_flash_max_repeat_time;
	}
	public boolean getPower_repeat_noti() {
		return power_repeat_noti;
	}
	public void setPower_repeat_noti(boolean power_repeat_noti) {
		this.power_repeat_noti = power_repeat_noti;
	}
	/**
	 * Loaded from "PREF_INT_FLASH_TYPE" with a default of 1.
	 */
	public int getInt_flash_type() {
		return int_flash_type;
	}
	public void setInt_flash_type(int int_flash_type) {
		this.int_flash_type = int_flash_type;
	}
	public String getBattery_saver() {
		return battery_saver;
	}
	/**
	 * The cached value is reloaded from "PREF_BATTERY_SAVER", default "OFF", whenever refreshInfo
	 * runs.
	 */
	public void setBattery_saver(String battery_saver) {
		this.battery_saver = battery_saver;
	}
	public String getAd_count_per_day2() {
		return ad_count_per_day2;
	}
	public void setAd_count_per_day2(String ad_count_per_day2) {
		this.ad_count_per_day2 = ad_count_per_day2;
	}
	
	
}
