/*
 * Per-app flash settings screen. onCreate loads the saved chosen-app map, attaches each app's
 * launcher icon, sorts the apps into arrAppInfo and shows them in a ListView through
 * DetailAdapter. Each row's two spinners show the effective speed and duration from getSpeed and
 * getDuration. A change is written into the same AppInfoVO held in appList, and then the whole map
 * is saved through setting.setAppList.
 */
package com.calderen.bellaftervib;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The chosen apps, sorted by name as the Flash page's grid is, each with its own flash speed and
 * duration. An app's 0 means the shared value, which is what it shows then.
 */
public class AppDetailActivity extends Activity {

	private SettingInfo setting;
	/**
	 * The saved map, keyed by package name. arrAppInfo holds the same objects, so edits made
	 * through a row reach this map.
	 */
	private HashMap<String, AppInfoVO> appList;
	private ArrayList<AppInfoVO> arrAppInfo = new ArrayList<AppInfoVO>();
	private String[] arrSpeed;
	private String[] arrDuration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setting = SettingInfo.getInstance(getApplicationContext());
			setting.refreshInfo();
			arrSpeed = getResources().getStringArray(R.array.arr_flash_speed_time);
			arrDuration = getResources().getStringArray(R.array.arr_flash_duration_time);

			appList = setting.getAppList();
			PackageManager pm = getPackageManager();
			for (AppInfoVO appInfo : appList.values()) {
				// getApplicationIcon throws for a package that is not installed; the catch below
				// then reports it, and the list is not shown.
				appInfo.setIcon(pm.getApplicationIcon(appInfo.getPackageName()));
				arrAppInfo.add(appInfo);
			}
			Collections.sort(arrAppInfo, SetupFragmentFlash.myComparator);

			ListView list = new ListView(this);
			list.setAdapter(new DetailAdapter());
			setContentView(list);

			// A caller-supplied index scrolls straight to that app's row. With no extra, the
			// default -1 leaves the list at the top.
			int index = getIntent().getIntExtra("LINK_INDEX", -1);
			if (index >= 0)
				list.setSelection(index);
		} catch (Exception e) {
			MyException.showErrorMsg(getApplicationContext(), e);
		}
	}

	/**
	 * The value a row shows is the app's own speed, or the shared SMS flash speed when the app's
	 * is 0. For example, own 0 and shared 4 gives 4.
	 */
	private int getSpeed(AppInfoVO appInfo) {
		return appInfo.getSpeed() != 0 ? appInfo.getSpeed() : setting.getInt_flash_sms_speed_time();
	}

	private float getDuration(AppInfoVO appInfo) {
		return appInfo.getDuration() != 0 ? appInfo.getDuration() : setting.getInt_flash_duration_time();
	}

	private class DetailAdapter extends BaseAdapter {

		public int getCount() {
			return arrAppInfo.size();
		}

		public Object getItem(int position) {
			return arrAppInfo.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, so each row gets its own spinners and a
			// listener bound to this position's app.
			View v = LayoutInflater.from(AppDetailActivity.this).inflate(R.layout.app_detail_row, parent, false);
			final AppInfoVO appInfo = arrAppInfo.get(position);
			((ImageView) v.findViewById(R.id.app_icon)).setImageDrawable(appInfo.getIcon());
			((TextView) v.findViewById(R.id.app_name)).setText(appInfo.getAppName());

			Spinner sp_speed = (Spinner) v.findViewById(R.id.int_flash_speed_time);
			sp_speed.setAdapter(new ArrayAdapter<String>(AppDetailActivity.this, R.layout.spinner_item, arrSpeed));
			// Speed n sits at index n - 1, so the array's entries must start at 1 and rise in
			// steps of 1. Speed 4 selects index 3.
			sp_speed.setSelection(getSpeed(appInfo) - 1);

			Spinner sp_duration = (Spinner) v.findViewById(R.id.int_flash_duration_time);
			sp_duration.setAdapter(new ArrayAdapter<String>(AppDetailActivity.this, R.layout.spinner_item, arrDuration));
			// Durations are matched by value. If none equals the effective duration, the spinner
			// keeps its first entry; if several match, the last one is selected.
			for (int i = 0; i < arrDuration.length; i++) {
				if (Float.valueOf(arrDuration[i]) == getDuration(appInfo))
					sp_duration.setSelection(i);
			}

			// Selections that only show the current value save nothing.
			AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> spinner, View view, int pos, long id) {
					try {
						String value = spinner.getItemAtPosition(pos).toString();
						if (spinner.getId() == R.id.int_flash_speed_time) {
							// Picking the value already in effect keeps the app's 0, so the app
							// goes on following the shared speed. With shared 4, choosing 4 saves
							// nothing and choosing 6 stores 6.
							if (Integer.valueOf(value) == getSpeed(appInfo))
								return;
							appInfo.setSpeed(Integer.valueOf(value));
						} else {
							if (Float.valueOf(value) == getDuration(appInfo))
								return;
							appInfo.setDuration(Float.valueOf(value));
						}
						setting.setAppList(appList);
					} catch (Exception e) {
						MyException.showErrorMsg(getApplicationContext(), e);
					}
				}

				public void onNothingSelected(AdapterView<?> spinner) {
				}
			};
			sp_speed.setOnItemSelectedListener(listener);
			sp_duration.setOnItemSelectedListener(listener);
			return v;
		}
	}
}
