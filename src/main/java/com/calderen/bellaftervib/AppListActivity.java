/*
 * Builds the pickable app list from PackageManager's launcher activities and shows the names in a
 * multiple-choice ListView. Rows whose package is already in the saved map start ticked. Each tap
 * edits that map and saves it at once. Positions in the ListView and in arrApps match, which
 * onItemClick relies on. The notification access button shows only while NotificationService is
 * not connected.
 */
package com.calderen.bellaftervib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Lists the installed apps that have a launcher entry, by name; checking one adds it to the apps
 * whose notifications flash.
 */
public class AppListActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private SettingInfo setting;
	private ListView list_app;
	private Button btn_notification_access;
	private ArrayList<AppInfoVO> arrApps = new ArrayList<AppInfoVO>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.app_list);
			setting = SettingInfo.getInstance(getApplicationContext());

			btn_notification_access = (Button) findViewById(R.id.btn_notification_access);
			btn_notification_access.setOnClickListener(this);

			PackageManager pm = getPackageManager();
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			// Keyed by package, so an app with several launcher activities appears only once.
			HashMap<String, AppInfoVO> found = new HashMap<String, AppInfoVO>();
			for (ResolveInfo ri : pm.queryIntentActivities(launcher, 0)) {
				AppInfoVO appInfo = new AppInfoVO();
				appInfo.setPackageName(ri.activityInfo.packageName);
				appInfo.setAppName(Common.findAppNameFromPkg(this, ri.activityInfo.packageName));
				found.put(appInfo.getPackageName(), appInfo);
			}
			arrApps.addAll(found.values());
			Collections.sort(arrApps, SetupFragmentFlash.myComparator);

			// Kept in the same order as arrApps, so row i names arrApps.get(i).
			ArrayList<String> names = new ArrayList<String>();
			for (AppInfoVO appInfo : arrApps) {
				names.add(appInfo.getAppName());
			}
			list_app = (ListView) findViewById(R.id.list_app);
			list_app.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			list_app.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
			list_app.setOnItemClickListener(this);

			HashMap<String, AppInfoVO> chosen = setting.getAppList();
			for (int i = 0; i < arrApps.size(); i++) {
				list_app.setItemChecked(i, chosen.containsKey(arrApps.get(i).getPackageName()));
			}
		} catch (Exception e) {
			MyException.showErrorMsg(getApplicationContext(), e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on each resume, so the button hides once the user grants access in system
		// settings and comes back.
		btn_notification_access.setVisibility(NotificationService.isActive() ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
	}

	/**
	 * Saves the list at once; a newly chosen app keeps AppInfoVO's defaults.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			HashMap<String, AppInfoVO> chosen = setting.getAppList();
			AppInfoVO appInfo = arrApps.get(position);
			// The ListView has already toggled this row's check before calling the listener, so
			// this is the new state.
			if (list_app.isItemChecked(position)) {
				// An app already chosen keeps its saved entry, so its own speed and duration
				// survive being ticked again.
				if (!chosen.containsKey(appInfo.getPackageName()))
					chosen.put(appInfo.getPackageName(), appInfo);
			} else {
				chosen.remove(appInfo.getPackageName());
			}
			setting.setAppList(chosen);
		} catch (Exception e) {
			MyException.showErrorMsg(getApplicationContext(), e);
		}
	}
}
