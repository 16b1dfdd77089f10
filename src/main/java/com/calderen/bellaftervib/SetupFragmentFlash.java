/*
 * Settings page for flash alerts: it inflates setup_2, loads the SettingInfo singleton and binds
 * every toggle, spinner and time field to a stored key, writing each user change back at once with
 * setInfo. The enable* methods show or hide dependent rows with aniFrameON/aniFrameOFF, based on
 * which feature flags are on. Spinner picks are only saved after onTouch sets isTouch, so
 * setSelection calls made while filling the screen are not written back. Opening the app list or
 * app detail sets isOpenAppList, so onResume rebuilds the notification section on return.
 * TimePickerFragment edits the work start and end times through displayTime.
 */
package com.calderen.bellaftervib;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class SetupFragmentFlash extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, View.OnTouchListener{
	
	/**
	 * Argument key for the section number; onCreateView reads it with getArguments().getInt, so
	 * this fragment must be created with an argument bundle.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";
	
	/**
	 * Application context rather than the activity; it feeds the adapters and the package manager
	 * lookups in enablePowerNotification.
	 */
	private Context context;
	/**
	 * Shared settings store; methods call refreshInfo before reading so they see values just
	 * written by setInfo here or by other activities.
	 */
	private SettingInfo setting;
	/**
	 * Root view inflated once in onCreateView; every enable* method looks up its frames in it, so
	 * none of them may run before onCreateView.
	 */
	private View layout_2;
	
	private Button btn_flash_type;
	private ToggleButton tb_power_flash, tb_power_notification, tb_power_calling, tb_power_screen_off,
	tb_power_use_only_vib, tb_power_repeat_noti, tb_power_notification_applist, tb_power_all_flash, tb_power_force_stop;
	/**
	 * Declared as a plain Button, so onClick gives it its own case instead of letting it reach the
	 * CompoundButton cast in the default branch.
	 */
	private Button tb_power_flash_sms;
	private Spinner sp_int_flash_start_time, sp_int_flash_speed_time, sp_int_flash_sms_speed_time, sp_int_flash_duration_time, sp_int_flash_missed_call_repeat, sp_int_flash_max_repeat_time, sp_int_flash_type;
	private Spinner sp_battery_saver;
	private TextView tv_work_time_start, tv_work_time_end, tv_img_force_stop_move;
	/**
	 * Integer values parsed from arr_flash_max_repeat_time in the same order as the spinner items,
	 * so index i holds the value shown by item i; used in both directions.
	 */
	private int[] MAX_TIME_VALUE;
	/**
	 * Float values parsed from arr_flash_duration_time, index-aligned with the duration spinner
	 * items in the same way.
	 */
	private float[] DURATION_VALUE;
	int sectionNumber=0;
	/**
	 * Set by any touch on any spinner and cleared by the next onItemSelected, including the
	 * battery listener, so only a user pick is persisted.
	 */
	private boolean isTouch = false;
	/**
	 * Passed as isInit by setRefresh; true until the first refresh after the page is built.
	 */
	private boolean isFirst = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		
		context = getActivity().getApplicationContext();
		setHasOptionsMenu(true);
		// Requires the argument bundle; getArguments() returning null would throw here.
		sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
 
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		layout_2 = inflater.inflate(R.layout.setup_2, container, false);
		
		// Fills all widget fields and initial values before the view is handed back.
		onCreate2(layout_2);
		
		return layout_2;
		
	}
	
	protected void onCreate2(View v) {
		try {
			this.setting = SettingInfo.getInstance(getActivity().getApplicationContext());
			// Reload persisted values so the page starts from what is stored, not from a stale
			// cached copy.
			this.setting.refreshInfo();
			
			tb_power_flash = (ToggleButton) v.findViewById(R.id.power_flash);
			// Clicks from every registered view go through onClick by id; an id with no case
			// reaches the default branch, which casts to CompoundButton.
			tb_power_flash.setOnClickListener(this);
			
			tb_power_flash_sms = (Button) v.findViewById(R.id.power_flash_sms);
			tb_power_flash_sms.setOnClickListener(this);
			
			tb_power_notification = (ToggleButton) v.findViewById(R.id.power_notification);
			tb_power_notification.setOnClickListener(this);
			
			tb_power_screen_off = (ToggleButton) v.findViewById(R.id.power_screen_off);
			tb_power_screen_off.setOnClickListener(this);
			
			tb_power_repeat_noti = (ToggleButton) v.findViewById(R.id.power_repeat_noti);
			tb_power_repeat_noti.setOnClickListener(this);
			
			tb_power_notification_applist = (ToggleButton) v.findViewById(R.id.power_notification_applist);
			tb_power_notification_applist.setOnClickListener(this);
			
			tb_power_all_flash = (ToggleButton) v.findViewById(R.id.power_all_flash_2);
			tb_power_all_flash.setOnClickListener(this);
			
			tb_power_calling = (ToggleButton) v.findViewById(R.id.power_calling);
			tb_power_calling.setOnClickListener(this);
			
			tb_power_use_only_vib = (ToggleButton) v.findViewById(R.id.power_use_only_vib);
			tb_power_use_only_vib.setOnClickListener(this);
			
			tb_power_force_stop = (ToggleButton) v.findViewById(R.id.power_force_stop);
			tb_power_force_stop.setOnClickListener(this);
			
			btn_flash_type = (Button) v.findViewById(R.id.btn_flash_type);
			btn_flash_type.setOnClickListener(this);
			
			sp_int_flash_start_time = (Spinner) v.findViewById(R.id.int_flash_start_time);
			sp_int_flash_start_time.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, getResources().getStringArray(R.array.arr_flash_start_time)));
			sp_int_flash_start_time.setOnItemSelectedListener(this);
			// The touch listener sets isTouch, which lets onItemSelected tell a user pick from a
			// programmatic setSelection.
			sp_int_flash_start_time.setOnTouchListener(this);
			
			// One adapter instance backs both the flash speed and the SMS speed spinners, so both
			// always offer the same list.
			ArrayAdapter<String> speedAdpater = new ArrayAdapter<String>(context, R.layout.spinner_item, getResources().getStringArray(R.array.arr_flash_speed_time));
			
			sp_int_flash_speed_time = (Spinner) v.findViewById(R.id.int_flash_speed_time);
			sp_int_flash_speed_time.setAdapter(speedAdpater);
			sp_int_flash_speed_time.setOnItemSelectedListener(this);
			sp_int_flash_speed_time.setOnTouchListener(this);
			
			sp_int_flash_sms_speed_time = (Spinner) v.findViewById(R.id.int_flash_sms_speed_time);
			sp_int_flash_sms_speed_time.setAdapter(speedAdpater);
			sp_int_flash_sms_speed_time.setOnItemSelectedListener(this);
			sp_int_flash_sms_speed_time.setOnTouchListener(this);
			
			String[] arrFlashDuration = getResources().getStringArray(R.array.arr_flash_duration_time);
			ArrayAdapter<String> durationAdpater = new ArrayAdapter<String>(context, R.layout.spinner_item, arrFlashDuration);
			
			// Parsed from the same strings the adapter shows, which keeps DURATION_VALUE
			// index-aligned with the spinner; a non-numeric item throws NumberFormatException and
			// the catch below skips the rest of setup.
			DURATION_VALUE = new float[arrFlashDuration.length];
			for (int i = 0; i < arrFlashDuration.length; i++) {
				DURATION_VALUE[i] = Float.valueOf(arrFlashDuration[i]);
			}
			
			sp_int_flash_duration_time = (Spinner) v.findViewById(R.id.int_flash_duration_time);
			sp_int_flash_duration_time.setAdapter(durationAdpater);
			sp_int_flash_duration_time.setOnItemSelectedListener(this);
			sp_int_flash_duration_time.setOnTouchListener(this);
			
			ArrayAdapter<String> repeatAdpater = new ArrayAdapter<String>(context, R.layout.spinner_item, getResources().getStringArray(R.array.arr_flash_repeat_time));

			sp_int_flash_missed_call_repeat = (Spinner) v.findViewById(R.id.int_flash_missed_call_repeat);
			sp_int_flash_missed_call_repeat.setAdapter(repeatAdpater);
			sp_int_flash_missed_call_repeat.setOnItemSelectedListener(this);
			sp_int_flash_missed_call_repeat.setOnTouchListener(this);
			
			String[] arrFlashMaxRepeatTime = getResources().getStringArray(R.array.arr_flash_max_repeat_time);
			ArrayAdapter<String> repeatMaxAdpater = new ArrayAdapter<String>(context, R.layout.spinner_item, arrFlashMaxRepeatTime);
					
			// Same index alignment as DURATION_VALUE, here for the max repeat spinner;
			// Integer.valueOf throws on an item that is not an integer.
			MAX_TIME_VALUE = new int[arrFlashMaxRepeatTime.length];
			for (int i = 0; i < arrFlashMaxRepeatTime.length; i++) {
				MAX_TIME_VALUE[i] = Integer.valueOf(arrFlashMaxRepeatTime[i]);
			}

			sp_int_flash_max_repeat_time = (Spinner) v.findViewById(R.id.int_flash_max_repeat_time);
			sp_int_flash_max_repeat_time.setAdapter(repeatMaxAdpater);
			sp_int_flash_max_repeat_time.setOnItemSelectedListener(this);
			sp_int_flash_max_repeat_time.setOnTouchListener(this);
			
			ArrayAdapter<String> typeAdpater = new ArrayAdapter<String>(context, R.layout.spinner_item, getResources().getStringArray(R.array.arr_flash_type));

			sp_int_flash_type = (Spinner) v.findViewById(R.id.int_flash_type);
			sp_int_flash_type.setAdapter(typeAdpater);
			sp_int_flash_type.setOnItemSelectedListener(this);
			sp_int_flash_type.setOnTouchListener(this);
			
			tv_work_time_start = (TextView) v.findViewById(R.id.work_time_start);
			tv_work_time_start.setOnClickListener(this);
			tv_work_time_start.setTextColor(Constant.TEXT_COLOR_GRAY);
			tv_work_time_end = (TextView) v.findViewById(R.id.work_time_end);
			tv_work_time_end.setOnClickListener(this);
			tv_work_time_end.setTextColor(Constant.TEXT_COLOR_GRAY);
			
			tv_img_force_stop_move = (TextView) v.findViewById(R.id.img_force_stop_move);
			tv_img_force_stop_move.setOnClickListener(this);
			
			//배터리 제한 Spinner
			ArrayAdapter<String> batteryAdpater = new ArrayAdapter<String>(
					context, "OFF".equals(setting.getBattery_saver())?R.layout.spinner_item_gray:R.layout.spinner_item_white, getResources().getStringArray(R.array.arr_battery));
			// The closed view uses gray text when the stored value is "OFF" and white otherwise,
			// while the dropdown rows use the normal spinner_item layout.
			batteryAdpater.setDropDownViewResource(R.layout.spinner_item);
			sp_battery_saver = (Spinner) v.findViewById(R.id.battery_saver);
			sp_battery_saver.setAdapter(batteryAdpater);
			// The battery spinner uses its own listener (batteryOnItemSelected) but still shares
			// the onTouch flag with the others.
			sp_battery_saver.setOnItemSelectedListener(batteryOnItemSelected);
			sp_battery_saver.setOnTouchListener(this);
			
			
			TextView img_alarm_flash = (TextView) v.findViewById(R.id.img_alarm_flash);
			img_alarm_flash.setOnClickListener(this);
			img_alarm_flash.setTextColor(Constant.TEXT_COLOR_GRAY);
			
			View img_alarm_flash2 = v.findViewById(R.id.img_alarm_flash2);
			img_alarm_flash2.setOnClickListener(this);
			
			// Reset so the first setRefresh after building the view animates in init mode.
			this.isFirst=true;
			// Runs last, after every widget field is assigned, because it touches all of them.
			this.initSetValue(true);
		} catch (Exception e) {
			// Any failure shows an error and leaves the widgets after the failing step unbound.
			MyException.showErrorMsg(getActivity().getApplicationContext(), e);
		}
	}
	
	/**
	 * Shows or hides the sections first, then puts stored values into the toggles, time fields and
	 * spinners; isInit is forwarded to the frame animations.
	 */
	private void initSetValue(boolean isInit) throws Exception{
		this.enablePowerFlash(setting.getPower_flash(), isInit);
		this.enablePowerMissedCall(isInit);
		this.enableFlashCommonProperty(isInit);
		
		setToggleView(tb_power_flash, setting.getPower_flash());
		setToggleView(tb_power_notification, setting.getPower_notification());
		setToggleView(tb_power_screen_off, setting.getPower_screen_off());
		setToggleView(tb_power_repeat_noti, setting.getPower_repeat_noti());
		// The app list toggle is always shown off, because a click on it opens the app detail
		// screen instead of storing a value.
		setToggleView(tb_power_notification_applist, false);
		setToggleView(tb_power_all_flash, setting.getPower_all_flash());
		setToggleView(tb_power_calling, setting.getPower_calling());
		setToggleView(tb_power_use_only_vib, setting.getPower_use_only_vib());
		setToggleView(tb_power_force_stop, setting.getPower_force_stop());
		
		tv_work_time_start.setText(setting.getWork_time_start());
		tv_work_time_end.setText(setting.getWork_time_end());
		
		setSpinnerView(sp_int_flash_type, setting.getInt_flash_type());
		setSpinnerView(sp_battery_saver, setting.getBattery_saver());
		
		// The spinner values are only applied when their section is visible; the conditions match
		// those in enablePowerFlash, enablePowerMissedCall and enableFlashCommonProperty.
		if (setting.getPower_flash()) {
			setSpinnerView(sp_int_flash_start_time, setting.getInt_flash_start_time());
			setSpinnerView(sp_int_flash_speed_time, setting.getInt_flash_speed_time());
		}
		
		if (setting.getPower_missed_call() || setting.getPower_unread_sms() || setting.getPower_repeat_noti()) {
			setSpinnerView(sp_int_flash_missed_call_repeat, setting.getInt_flash_missed_call_repeat());
			setSpinnerView(sp_int_flash_max_repeat_time, setting.getInt_flash_max_repeat_time());
		}
		
		if (setting.getPower_flash_sms() || setting.getPower_notification() || setting.getPower_missed_call()
				|| setting.getPower_unread_sms() || setting.getPower_repeat_noti()) {
			setSpinnerView(sp_int_flash_sms_speed_time, setting.getInt_flash_sms_speed_time());
			setSpinnerView(sp_int_flash_duration_time, setting.getInt_flash_duration_time());
		}
	}
	
	/**
	 * Runs only when isOpenAppList is set and the page has focus; it reloads the notification
	 * toggle, rebuilds the app grid and re-checks the common section, then clears both flags, so
	 * later resumes skip it until an app screen is opened again.
	 */
	private void setRefresh(boolean hasFocus) throws Exception{
		if(this.isOpenAppList && hasFocus){
			boolean power_notification = setting.getPower_notification();
			setToggleView(tb_power_notification, power_notification);
			enablePowerNotification(power_notification, isFirst);
			enableFlashCommonProperty(this.isFirst);
			this.isOpenAppList = false;
			isFirst=false;
		}
	}
	

	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Fixed ids are handled first; all other clicks come from toggle buttons and go through the
	 * master switch check in the default branch.
	 */
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.bell_volumn_value:
				break;
			case R.id.work_time_start:
			case R.id.work_time_end:
				popupTimePicker(v.getId());
				break;
			case R.id.img_force_stop_move:
				// Opens the MoveButton screen.
				Intent i = new Intent(getActivity().getApplicationContext(), MoveButton.class);
				startActivity(i);
				break;
			case R.id.btn_flash_type:			
				this.flashTypeTest();
				break;
				
			case R.id.img_alarm_flash2:
			case R.id.img_alarm_flash:
				
				this.openAlarmFlash();				
				break;
				
			case R.id.power_flash_sms:
				MyException.showToastMsg(getActivity().getApplicationContext(), R.string.alert_add_sms);
				break;

			default:
				// Only CompoundButton views may reach this branch; isChecked already holds the new
				// state after the click.
				CompoundButton buttonView1 = (CompoundButton) v;
				boolean isChecked = buttonView1.isChecked();
				
				// When the master switch power_all_flash is off, flash, notification and repeat
				// are pushed back to off with an alert; the other toggles, including the master
				// switch itself, still pass through.
				if (!setting.getPower_all_flash()) {
					switch (v.getId()) {
					case R.id.power_flash:
					case R.id.power_notification:
					case R.id.power_repeat_noti:
						setToggleView(buttonView1, false);
						showAlertMsg(getActivity().getApplicationContext(), getString(R.string.alert_all_flash));
						return;
					}
				}
				
				switch (v.getId()) {
				case R.id.power_flash:
					// setToggleValue redraws the toggle and stores it under the key; the dependent
					// rows are then shown or hidden without init mode.
					setToggleValue(buttonView1, isChecked, "power_flash");
					enablePowerFlash(isChecked, false);
					break;
				case R.id.power_use_only_vib:
					setToggleValue(buttonView1, isChecked, "power_use_only_vib");
					break;
				case R.id.power_notification:
					// Nothing is stored here: the app list activity decides the notification
					// state, and setRefresh reads it back on resume.
					openAppList();
					break;
				case R.id.power_notification_applist:
					// The view is reset to off, and -1 is passed as LINK_INDEX, unlike the grid,
					// which passes an item position.
					setToggleView(buttonView1, false);
					openAppDetail(-1);
					break;
				case R.id.power_all_flash_2:
					setToggleValue(buttonView1, isChecked, "power_all_flash");
					// Saves or restores the five feature flags and redraws the whole page.
					toggleAllFlash(isChecked);
					break;
				case R.id.power_calling:
					setToggleValue(buttonView1, isChecked, "power_calling");
					break;
				case R.id.power_force_stop:
					setToggleValue(buttonView1, isChecked, "power_force_stop");
					break;
				case R.id.power_repeat_noti:		
						// 재알림기능은 jellybean 4.3 이상만 가능
						if (Constant.ANDROID_VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							setToggleValue(buttonView1, isChecked, "power_repeat_noti");
							// Reload before the enable methods, which read the missed call, unread
							// SMS and repeat flags to decide visibility.
							this.setting.refreshInfo();
							this.enablePowerMissedCall(false);
							this.enableFlashCommonProperty(false);
						} else {
							showAlertMsg(getActivity().getApplicationContext(), getString(R.string.alert_version_43));
							// On older versions the stored value is forced to false, whatever the
							// click did.
							setToggleValue(buttonView1, false, "power_repeat_noti");		        
						}
					break;
				case R.id.power_screen_off:
					setToggleValue(buttonView1, isChecked, "power_screen_off");
					break;
				}
				break;
			}
			
		} catch (Exception e) {
			MyException.showErrorMsg(getActivity().getApplicationContext(), e);
		}
	}
	
	/**
	 * Builds the frame and separator arrays for the flash rows on each call; when on, it reloads
	 * the settings and restores the start and speed spinners before showing the rows, and when off
	 * it collapses them with the frame_all background.
	 */
	private void enablePowerFlash(boolean isChecked, boolean isInit) throws Exception {

		RelativeLayout[] layout = { 
				(RelativeLayout) layout_2.findViewById(R.id.frame_power_flash), 
				(RelativeLayout) layout_2.findViewById(R.id.frame_int_flash_start_time), 
				(RelativeLayout) layout_2.findViewById(R.id.frame_int_flash_speed_time), 
				(RelativeLayout) layout_2.findViewById(R.id.frame_power_use_only_vib) };
		
		TextView[] line = { 
				(TextView) layout_2.findViewById(R.id.frame_int_flash_start_time_line), 
				(TextView) layout_2.findViewById(R.id.frame_int_flash_speed_time_line),
				(TextView) layout_2.findViewById(R.id.frame_power_use_only_vib_line) };
		if (isChecked) {
			this.setting.refreshInfo();
			setSpinnerView(this.sp_int_flash_start_time, setting.getInt_flash_start_time());
			setSpinnerView(this.sp_int_flash_speed_time, setting.getInt_flash_speed_time());			
			aniFrameON(layout, line, R.drawable.frame_top, isInit);			
		} else {
			aniFrameOFF(layout, line, R.drawable.frame_all, isInit);
		}
	}

	
	/**
	 * The common speed, duration, screen off and calling rows stay visible while any of the five
	 * flags is on; for example, only power_repeat_noti true still shows them.
	 */
	private void enableFlashCommonProperty(boolean isInit) throws Exception {
		this.setting.refreshInfo();
		boolean power_flash_sms = setting.getPower_flash_sms();
		boolean power_notification = setting.getPower_notification();
		boolean power_missed_call = setting.getPower_missed_call();
		boolean power_unread_sms = setting.getPower_unread_sms();
		boolean power_repeat_noti = setting.getPower_repeat_noti();

		RelativeLayout[] layout = { 
				(RelativeLayout) layout_2.findViewById(R.id.frame_int_flash_sms_speed_time), 
				(RelativeLayout) layout_2.findViewById(R.id.frame_int_flash_duration_time),
				(RelativeLayout) layout_2.findViewById(R.id.frame_power_screen_off),
				(RelativeLayout) layout_2.findViewById(R.id.frame_power_calling)				
				};
		TextView[] line = { (TextView) layout_2.findViewById(R.id.frame_int_flash_duration_time_line),
				(TextView) layout_2.findViewById(R.id.frame_power_screen_off_line),
				(TextView) layout_2.findViewById(R.id.frame_power_calling_line),
				(TextView) layout_2.findViewById(R.id.gap_1)};

		if (power_flash_sms || power_notification || power_missed_call || power_unread_sms || power_repeat_noti) {
			setSpinnerView(this.sp_int_flash_sms_speed_time, setting.getInt_flash_sms_speed_time());
			setSpinnerView(this.sp_int_flash_duration_time, setting.getInt_flash_duration_time());
			aniFrameON(layout, line, R.drawable.frame_top, isInit);
		} else {
			// Passes 0 as the background resource instead of a drawable when hiding.
			aniFrameOFF(layout, line, 0, isInit);
		}
		
	}
	
	/**
	 * Has no separator lines, so an empty array is passed; when on, it rebuilds the grid from the
	 * stored app map and loads each icon from the PackageManager by package name.
	 */
	private void enablePowerNotification(boolean power_notification, boolean isInit) throws Exception {
		RelativeLayout[] layout = { 
				(RelativeLayout) layout_2.findViewById(R.id.frame_power_notification),
				(RelativeLayout) layout_2.findViewById(R.id.frame_notification_applist ), 
				(RelativeLayout) layout_2.findViewById(R.id.frame_notification_applist_bottom) };

		TextView[] line = {};
		
		ExpandGridView gridApplist = (ExpandGridView) layout_2.findViewById(R.id.grid_notification_applist);
		gridApplist.setExpanded(true);
		
		if (power_notification) {			
			HashMap<String, AppInfoVO> appInfo = this.setting.getAppList();
			ArrayList<AppInfoVO> arrAppInfo = new ArrayList<AppInfoVO>();

			PackageManager packageManager = context.getPackageManager();
			if (appInfo.size() != 0) {
				Iterator<String> keys = appInfo.keySet().iterator();
				while (keys.hasNext()) {
					String key = keys.next();
					AppInfoVO appInfoVO = appInfo.get(key);
					// getApplicationIcon throws NameNotFoundException for a package that is not
					// installed; it propagates out and stops the rebuild.
					appInfoVO.setIcon(packageManager.getApplicationIcon(appInfoVO.getPackageName()));
					arrAppInfo.add(appInfoVO);
				}
			}
			// HashMap order is arbitrary, so the list is sorted by app name with the locale
			// Collator before it is shown.
			Collections.sort(arrAppInfo, myComparator);

			AppGridListAdapter adapter = new AppGridListAdapter(context, R.layout.app_grid_list_row, arrAppInfo);
			gridApplist.setAdapter(adapter);

			gridApplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						// The position refers to the sorted list and is sent as LINK_INDEX; any
						// exception here is dropped.
						openAppDetail(position);
					} catch (Exception e) {
					}
				}
			});

			layout[0].setBackgroundResource(R.drawable.frame_top);
			
			aniFrameON(layout, line, R.drawable.frame_top, isInit);
		} else {
			aniFrameOFF(layout, line, R.drawable.frame_all, isInit);
		}

	}

	
	/**
	 * The repeat rows stay visible while missed call, unread SMS or repeat is on, and the repeat
	 * spinners are restored first.
	 */
	private void enablePowerMissedCall(boolean isInit) throws Exception {
		this.setting.refreshInfo();
		boolean power_missed_call = setting.getPower_missed_call();
		boolean power_unread_sms = setting.getPower_unread_sms();
		boolean power_repeat_noti = setting.getPower_repeat_noti();
		
		RelativeLayout[] layout = { 
				(RelativeLayout) layout_2.findViewById(R.id.frame_power_repeat_noti), 
				(RelativeLayout) layout_2.findViewById(R.id.frame_int_flash_missed_call_repeat), 
				(RelativeLayout) layout_2.findViewById(R.id.frame_int_flash_max_repeat_time) };
		
		TextView[] line = {
				(TextView) layout_2.findViewById(R.id.frame_int_flash_missed_call_repeat_line), 
				(TextView) layout_2.findViewById(R.id.frame_int_flash_max_repeat_time_line) };

		if (power_missed_call || power_unread_sms || power_repeat_noti) {
			setSpinnerView(this.sp_int_flash_missed_call_repeat, setting.getInt_flash_missed_call_repeat());
			setSpinnerView(this.sp_int_flash_max_repeat_time, setting.getInt_flash_max_repeat_time());
			
			aniFrameON(layout, line, R.drawable.frame_top, isInit);
			
		} else {
			aniFrameOFF(layout, line, R.drawable.frame_all, isInit);
		}
	}

	
	/**
	 * Sets isOpenAppList before leaving so that onResume refreshes the notification section on
	 * return.
	 */
	private void openAppList() throws Exception {
		this.isOpenAppList = true;
		
		Intent i = new Intent(getActivity().getApplicationContext(), AppListActivity.class);
		startActivity(i);

		// The slide transition is applied right after startActivity, which is where
		// overridePendingTransition takes effect.
		getActivity().overridePendingTransition(R.anim.anim_enter_to_left, R.anim.anim_exit_to_left);
	}
	
	private void  openAppDetail(int pos) throws Exception{
		
		this.isOpenAppList = true;
		
		Intent i = new Intent(getActivity().getApplicationContext(), AppDetailActivity.class);
		// -1 comes from the app list toggle; a zero-based sorted grid position comes from an item
		// click.
		i.putExtra("LINK_INDEX", pos);
		startActivity(i);

		getActivity().overridePendingTransition(R.anim.anim_enter_to_left, R.anim.anim_exit_to_left);
		
	}

	/**
	 * Only the battery spinner is handled: it selects the first item equal to value, and if none
	 * matches the selection stays as it was, though the background is still set.
	 */
	public void setSpinnerView(AdapterView<?> spinner, String value) throws Exception {
		switch (spinner.getId()) {
		case R.id.battery_saver:
			String[] arrBattery = getResources().getStringArray(R.array.arr_battery);
			for (int i = 0; i < arrBattery.length; i++) {
				if (arrBattery[i].equals(value)) {
					spinner.setSelection(i);
					break;
				}
			}
			
			// "OFF" gives the off background; any other value, including null, gives the on
			// background.
			if("OFF".equals(value))
				spinner.setBackgroundResource(R.drawable.toggle_off);
			else
				spinner.setBackgroundResource(R.drawable.toggle_on);
				
			
			
			break;
	
		default:
			break;
		}
		
		
	}

	
	/**
	 * Only the duration spinner is handled: it uses an exact float match against DURATION_VALUE,
	 * which works because stored durations are parsed from the same item strings; a value with no
	 * match leaves the selection unchanged.
	 */
	public void setSpinnerView(AdapterView<?> spinner, float value) throws Exception {
		switch (spinner.getId()) {
		case R.id.int_flash_duration_time:
			for (int i = 0; i < this.DURATION_VALUE.length; i++) {
				if (value == this.DURATION_VALUE[i]) {
					spinner.setSelection(i);
					break;
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Maps a stored int to a spinner position; the value-1 cases assume item p shows p+1 (stored 3
	 * selects position 2), and the start time uses the value directly as the position.
	 */
	public void setSpinnerView(AdapterView<?> spinner, int value) throws Exception {
		switch (spinner.getId()) {
		case R.id.int_flash_type:
			spinner.setSelection(value-1);
			break;
		case R.id.int_flash_start_time:
		
			spinner.setSelection(value);
			break;
		case R.id.int_flash_speed_time:
			spinner.setSelection(value-1);
			break;
		case R.id.int_flash_missed_call_repeat:
			// Values above 5 are clamped to 5 and saved, because the assignment inside the call
			// also changes value; for example, stored 8 is saved as 5 and selects position 4.
			if(value > 5) setting.setInfo("int_flash_missed_call_repeat", value=5);
			spinner.setSelection(value-1);
			break;
		case R.id.int_flash_max_repeat_time:
			// The max repeat is found by value in MAX_TIME_VALUE instead of by offset; a value
			// that is not listed leaves the selection unchanged.
			for (int i = 0; i < this.MAX_TIME_VALUE.length; i++) {
				if (value == this.MAX_TIME_VALUE[i]) {
					spinner.setSelection(i);
					break;
				}
			}
			break;
		case R.id.int_flash_sms_speed_time:
			spinner.setSelection(value-1);
			break;
		
		default:
			break;
		}
		
		
	}
	
	/**
	 * Synchronized on the fragment; the view is updated before the value is stored.
	 */
	public synchronized void setToggleValue(CompoundButton buttonView, boolean isChecked, String key) throws Exception {
		setToggleView(buttonView, isChecked);
		setting.setInfo(key, isChecked);
	}

	
	@Override
	public boolean onTouch(View view, MotionEvent arg1) {
		// Returns false so the spinner still handles the touch and opens its dropdown.
		this.isTouch=true;
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> spinner, View arg1, int position, long arg3) {
		
		// The flag is cleared before any work, so the next programmatic selection is not mistaken
		// for a user pick.
		if(this.isTouch){
			this.isTouch=false;
			try {
				int id = spinner.getId();		
				Object obj = spinner.getItemAtPosition(position);
				// Duration is parsed as a float and stored under its float key; the battery
				// spinner is skipped because its own listener saves it.
				if (id == R.id.int_flash_duration_time) {
					 float value2 = Float.valueOf(obj.toString());
					 setting.setInfo("float_flash_duration_time", value2);
					
				} else if (id != R.id.battery_saver) {
					// Integer.valueOf throws NumberFormatException on item text that is not an
					// integer; the catch below shows it.
					int value = Integer.valueOf(obj.toString());
					switch (id) {
					case R.id.int_flash_type:
						
						this.setting.setInfo("PREF_INT_FLASH_TYPE", value);
						break;
					case R.id.int_flash_start_time:
						this.setting.setInfo("int_flash_start_time", value);
						break;
					case R.id.int_flash_speed_time:						
						this.setting.setInfo("int_flash_speed_time", value);
						break;
					case R.id.int_flash_missed_call_repeat:
						this.setting.setInfo("int_flash_missed_call_repeat", value);
						this.setting.refreshInfo();
						break;
					case R.id.int_flash_max_repeat_time:
						String strValue = obj.toString();
						// Finds the position of the first item with the same text, then stores the
						// matching entry of MAX_TIME_VALUE.
						ArrayAdapter<String> myAdap = (ArrayAdapter<String>) this.sp_int_flash_max_repeat_time.getAdapter(); 
						int pos = myAdap.getPosition(strValue);
						

						this.setting.setInfo("int_flash_max_repeat_time", this.MAX_TIME_VALUE[pos]);
						this.setting.refreshInfo();
						break;
					case R.id.int_flash_sms_speed_time:
						this.setting.setInfo("int_flash_sms_speed_time", value);
						break;
					case R.id.int_flash_duration_time:
						this.setting.setInfo("float_flash_duration_time", value);
						break;

					default:
						MyException.showToastMsg(getActivity().getApplicationContext(), "Nothing Choice");
						break;
					}
				}
							
				// After saving, a speed or duration pick plays a demo flash with the new values.
				SMSLight demoLight;
				switch (id) {
				case R.id.int_flash_speed_time:
						demoLight = SMSLight.getInstance(getActivity().getApplicationContext());
						demoLight.setIsExit(false);
						demoLight.refreshInfo();				
						// The flash speed demo uses the picked item value and a fixed duration of
						// 3.0.
						demoLight.flashStart(Integer.valueOf(obj.toString()), 3.0F, false);
					break;
				case R.id.int_flash_sms_speed_time:
				case R.id.int_flash_duration_time:
						// Reloads so the demo reads both the SMS speed and the duration, one of
						// which was just saved.
						this.setting.refreshInfo();
						
						int speed = this.setting.getInt_flash_sms_speed_time();
						float duration = this.setting.getInt_flash_duration_time();
						
						demoLight = SMSLight.getInstance(getActivity().getApplicationContext());
						demoLight.setIsExit(false);
						demoLight.refreshInfo();				
						demoLight.flashStart(speed, duration, false);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				MyException.showErrorMsg(getActivity().getApplicationContext(), e);
			}
			
		}
	}

	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		// Clears the flag so a later programmatic selection is not taken as a user pick.
		this.isTouch=false;
	}
	
	/**
	 * Turning the master switch off saves the five flags as one '#'-joined history string and then
	 * clears them; turning it back on restores them from that string, after which the page is
	 * refreshed and redrawn.
	 */
	public void toggleAllFlash(boolean isChecked) throws Exception {
	
		setting.refreshInfo();
		
		String[] arrHis;
		if (isChecked) {
			String history = setting.getPower_all_flash_his();
			
			// Without a saved history, or with fewer than five parts, it returns before the redraw
			// and leaves every flag as it is.
			if ("".equals(history)) return;
			arrHis = history.split("#");
			if (arrHis.length < 5 ) return;
			
			// Boolean.parseBoolean gives true only for "true", ignoring case, so any other part
			// restores as false.
			setting.setInfo("power_flash", Boolean.parseBoolean(arrHis[0]));
			setting.setInfo("power_flash_sms", Boolean.parseBoolean(arrHis[1]));
			setting.setInfo("power_missed_call", Boolean.parseBoolean(arrHis[2]));
			setting.setInfo("power_unread_sms", Boolean.parseBoolean(arrHis[3]));
			setting.setInfo("power_repeat_noti", Boolean.parseBoolean(arrHis[4]));
		} else {
			// For example flash on, SMS off, missed call off, unread on, repeat off gives
			// "true#false#false#true#false".
			String history = setting.getPower_flash() + "#" + setting.getPower_flash_sms() + "#" + setting.getPower_missed_call() + "#" +
					setting.getPower_unread_sms() + "#" + setting.getPower_repeat_noti() ;
			
			// The history is saved before the flags are cleared, so it holds the state from before
			// the switch-off.
			setting.setInfo("power_all_flash_his", history);
			
			setting.setInfo("power_flash", false);
			setting.setInfo("power_flash_sms", false);
			setting.setInfo("power_missed_call", false);
			setting.setInfo("power_unread_sms", false);
			setting.setInfo("power_repeat_noti", false);
		}	

		setting.refreshInfo();
		// initSetValue(false) re-runs the section and value logic without init mode; the
		// notification section is redrawn separately because initSetValue does not cover it.
		this.initSetValue(false);
		this.enablePowerNotification(setting.getPower_notification(), false);
		
	}
	
	private AdapterView.OnItemSelectedListener batteryOnItemSelected = new AdapterView.OnItemSelectedListener() {  
	    public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {  
	    	if(isTouch){
				isTouch = false;			
				try {
					// Only runs for a touch-initiated pick, like onItemSelected above.
					if(position==0){
						spinner.setBackgroundResource(R.drawable.toggle_off);
						((TextView) spinner.getChildAt(0)).setTextColor(Constant.TEXT_COLOR_GRAY);
					}else{
						spinner.setBackgroundResource(R.drawable.toggle_on);
						((TextView) spinner.getChildAt(0)).setTextColor(Color.WHITE);
					
						String msg = getString(R.string.psc_msg_9);
						msg = msg.replaceAll("@num@", spinner.getItemAtPosition(position).toString());
						
						MyException.showToastMsg(context.getApplicationContext(), msg);
					}
				    
				    // Stores the item text itself, which setSpinnerView(String) matches back on
				    // the next load.
				    String value = spinner.getItemAtPosition(position).toString(); 				    
				    setting.setInfo("PREF_BATTERY_SAVER", value);
				} catch (Exception e) {
					MyException.showErrorMsg(getActivity().getApplicationContext(), e, false);
				}
				
			}
	    }
	 
	    public void onNothingSelected(AdapterView<?> spinner) {  
	    	isTouch=false;
	    }  
	} ;
	
	
	/**
	 * Starts true, so the first onResume after creation also runs setRefresh with isFirst true.
	 */
	boolean isOpenAppList = true; //다시 돌아온 설정화면에서 ( onResume에서 ) 새로고침 할지 결정하는 변수.
	
	/**
	 * fragment 내에서 refresh를 하기위함.
	 * */
	public void onResume() {
		try {
			// Runs before super.onResume; a failure is shown as an error and does not stop the
			// resume.
			this.setRefresh(true);
		} catch (Exception e) {
			MyException.showErrorMsg(getActivity().getApplicationContext(), e);
		}
		super.onResume();
	}
	
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * APP List정렬을 위한 comparator
	 * */
	static final Comparator<AppInfoVO> myComparator = new Comparator<AppInfoVO>() {
		// Uses the default locale, so the app order follows that locale's rules for app names.
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(AppInfoVO object1, AppInfoVO object2) {
			return collator.compare(object1.getAppName(), object2.getAppName());
		}
	};
	
	/**
	 * The target fragment lets the dialog read the current time text and call displayTime back.
	 */
	private void popupTimePicker(int id) {
	    DialogFragment newFragment = new TimePickerFragment(id);
	    newFragment.setTargetFragment(this, 0);
	    newFragment.show(getFragmentManager(), "timePicker");
	}
	
	public void displayTime(int id, int hourOfDay, int minute) {
		// Zero-pads to HH:mm, so 9 and 5 give "09:05", which onCreateDialog later splits on ':'.
		String strHour = (hourOfDay < 10)? "0" + hourOfDay : String.valueOf(hourOfDay);
		String strMin = (minute < 10)? "0" + minute : String.valueOf(minute);
		String strTime = strHour + ":" + strMin;
		
		// The stored key and the updated text view follow the id the picker was opened for; any
		// other id changes nothing.
		if (id == R.id.work_time_start) {
			this.setting.setInfo("work_time_start", strTime);
			this.tv_work_time_start.setText(strTime);
		} else if (id == R.id.work_time_end) {
			this.setting.setInfo("work_time_end", strTime);
			this.tv_work_time_end.setText(strTime);
		}		
	}
	
	/**
	 * Static, with its id in the arguments and the page as its target fragment, so the fragment
	 * manager can make it again when the screen is recreated with the picker open.
	 */
	@SuppressLint("ValidFragment")
	public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
		
		/**
		 * View id of the time field being edited; onCreateDialog sets it and onTimeSet uses it.
		 */
		private int resourceID;
		
		/**
		 * The fragment manager needs the no-argument constructor to recreate the dialog.
		 */
		public TimePickerFragment() {
		}
		
		public TimePickerFragment(int id) {
			Bundle args = new Bundle();
			args.putInt("resourceID", id);
			setArguments(args);
		}
		
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        
	    	// Read from the arguments so it survives recreation.
	    	resourceID = getArguments().getInt("resourceID");
	    	SetupFragmentFlash page = (SetupFragmentFlash) getTargetFragment();
	    	String strTime = "";
	    	if (resourceID == R.id.work_time_start) {
	    		strTime = page.tv_work_time_start.getText().toString();
	    	} else if (resourceID == R.id.work_time_end) {
	    		strTime = page.tv_work_time_end.getText().toString();
	    	}
	    	
	    	// Expects "HH:mm"; empty text (an id that matches neither field) or text without ':'
	    	// makes Integer.valueOf or arrTime[1] throw.
	    	String[] arrTime =  strTime.split(":");
	    	
	    	int hour = Integer.valueOf(arrTime[0]);
	        int minute = Integer.valueOf(arrTime[1]);
	 
	        // true selects the 24-hour view, which matches the HH:mm format that displayTime
	        // stores.
	        return new TimePickerDialog(getActivity(), this, hour, minute, true);
	    }
	 
	    /**
	     * Sends the picked time and the field id back to the target page.
	     */
	    @Override
	    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	        ((SetupFragmentFlash) getTargetFragment()).displayTime(resourceID, hourOfDay, minute); 
	    }
	}
		
	/**
	 * Starts the companion package if it has a launch intent; otherwise it opens that package's
	 * store page through a market: URI, and if no app can handle that URI the inner catch shows
	 * the error.
	 */
	public void openAlarmFlash() throws Exception{
	
		
		try {
			final String appName = "com.calderen.alarmflash";
			Intent intent = getActivity().getPackageManager()
					.getLaunchIntentForPackage(appName);
			if (intent != null) {
				startActivity(intent);
			} else {

				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
				} catch (Exception e) {
					MyException.showErrorMsg(getActivity().getApplicationContext(), e);
				}
				
			}
		} catch (Exception e) {
			MyException.showErrorMsg(getActivity().getApplicationContext(), e);
		}
	
	}

	/**
	 * Plays a demo flash with a fixed speed of 3 and a duration of 3.0, using the same setIsExit,
	 * refreshInfo and flashStart order as the spinner demos.
	 */
	public void flashTypeTest() {

		this.setting.refreshInfo();

		SMSLight demoLight = null;
		try {
			demoLight = SMSLight.getInstance(getActivity().getApplicationContext());
			demoLight.setIsExit(false);
			demoLight.refreshInfo();

			demoLight.flashStart(3, 3.0F, false);
		} catch (Exception e) {
			MyException.showErrorMsg(getActivity().getApplicationContext(), e, false);
		}
	}
	
}
