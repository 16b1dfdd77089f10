/*
 * Covers notification flash: choosing apps in AppListActivity, showing them in the setup grid and
 * the main summary, per-app speed in AppDetailActivity, and when NotificationService lights the
 * torch for a posted notification. Each test starts with two installed apps and a connected
 * service. choose writes an app entry straight into SettingInfo, without going through the
 * screens. For posted notifications the tests check the chosen app, the work time window, the
 * screen-off setting and repeat flashes. Repeats are driven by advancing the main looper's clock
 * by minutes with idleFor.
 */
package com.calderen.bellaftervib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;

public class NotificationFlashTest extends TestBase {

	/**
	 * Built fresh before each test by connect; the tests call its posted and removed callbacks
	 * directly.
	 */
	private NotificationService service;

	@Before
	public void connect() {
		installApp("com.example.zeta", "Zeta", "com.example.zeta.Main", null);
		installApp("com.example.alpha", "Alpha", "com.example.alpha.Main", null);
		service = Robolectric.buildService(NotificationService.class).create().get();
		// The listener is connected here; the access test disconnects it first.
		service.onListenerConnected();
	}

	private void choose(String pkg, int speed, float duration) throws Exception {
		// Reads the stored map, adds or replaces the entry for pkg, and writes the whole map back,
		// so a second call for the same package overwrites the first; speed 0 leaves the shared
		// speed in force.
		SettingInfo setting = SettingInfo.getInstance(app);
		HashMap<String, AppInfoVO> apps = setting.getAppList();
		AppInfoVO info = new AppInfoVO();
		info.setPackageName(pkg);
		info.setSpeed(speed);
		info.setDuration(duration);
		apps.put(pkg, info);
		setting.setAppList(apps);
	}

	private StatusBarNotification post(String pkg) {
		// A minimal notification with id 1, no tag and this process's uid, handed straight to the
		// service callback.
		StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0,
				new Notification(), Process.myUserHandle(), null, System.currentTimeMillis());
		service.onNotificationPosted(sbn);
		return sbn;
	}

	@Test
	public void choosingAppsStoresThemForTheGridAndTheSummary() throws Exception {
		ListView list = (ListView) Robolectric.buildActivity(AppListActivity.class).setup().get().findViewById(R.id.list_app);
		// Zeta was installed before Alpha, yet Alpha comes first, so the list does not follow
		// install order.
		assertEquals("Alpha", list.getItemAtPosition(0));
		assertEquals("Zeta", list.getItemAtPosition(2));
		// Clicking positions 2 and then 0 chooses Zeta and Alpha; each new entry starts with speed
		// 0.
		list.performItemClick(null, 2, 2);
		list.performItemClick(null, 0, 0);
		assertEquals(2, SettingInfo.getInstance(app).getAppList().size());
		assertEquals(0, SettingInfo.getInstance(app).getAppList().get("com.example.zeta").getSpeed());

		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		idle();
		GridView grid = (GridView) setup.findViewById(R.id.grid_notification_applist);
		// The grid shows both chosen apps with Alpha first, and its frame is visible.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Alpha", ((AppInfoVO) grid.getAdapter().getItem(0)).getAppName());
		assertEquals(View.VISIBLE, setup.findViewById(R.id.frame_notification_applist).getVisibility());
		// A grid item opens its app's detail, the list toggle the whole list, the switch the app list.
		grid.performItemClick(null, 1, 1);
		Intent detail = shadowOf(setup).getNextStartedActivity();
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		// LINK_INDEX carries the grid position, here 1; -9 is only the default used when the extra
		// is missing.
		assertEquals(1, detail.getIntExtra("LINK_INDEX", -9));
		setup.findViewById(R.id.power_notification_applist).performClick();
		// The list toggle sends -1, which opens the detail screen for every app.
		assertEquals(-1, shadowOf(setup).getNextStartedActivity().getIntExtra("LINK_INDEX", -9));
		setup.findViewById(R.id.power_notification).performClick();
		assertEquals(AppListActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onWindowFocusChanged(true);
		String flash = ((TextView) main.findViewById(R.id.txt_flash)).getText().toString();
		// Each chosen app's label follows a white-circle bullet in the flash summary.
		assertTrue(flash, flash.contains("Notification flash ON") && flash.contains("\u25cb Alpha") && flash.contains("\u25cb Zeta"));

		// Unchecking removes the app again.
		list.performItemClick(null, 2, 2);
		// Clicking Zeta's row a second time unchecks it and removes its entry.
		assertFalse(SettingInfo.getInstance(app).getAppList().containsKey("com.example.zeta"));
	}

	@Test
	public void appListOffersNotificationAccessUntilConnected() {
		service.onListenerDisconnected();
		AppListActivity a = Robolectric.buildActivity(AppListActivity.class).setup().get();
		View access = a.findViewById(R.id.btn_notification_access);
		// Once the listener is disconnected, the access button is visible and opens the
		// notification listener settings.
		assertEquals(View.VISIBLE, access.getVisibility());
		access.performClick();
		assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void changingAnAppsSpeedStoresIt() throws Exception {
		choose("com.example.zeta", 0, 0);
		choose("com.example.alpha", 0, 0);
		AppDetailActivity a = Robolectric.buildActivity(AppDetailActivity.class,
				new Intent().putExtra("LINK_INDEX", 1)).setup().get();
		idle();
		ListView list = (ListView) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		// With both apps chosen, row 1 holds Zeta.
		View zetaRow = list.getChildAt(1);
		assertEquals("Zeta", ((TextView) zetaRow.findViewById(R.id.app_name)).getText().toString());
		Spinner speed = (Spinner) zetaRow.findViewById(R.id.int_flash_speed_time);
		// The shared speed shows while the app's own is 0; showing it saves nothing.
		assertEquals("5", speed.getSelectedItem());
		assertEquals(0, SettingInfo.getInstance(app).getAppList().get("com.example.zeta").getSpeed());

		// Position 8 saves speed 9, one above the index, and only in Zeta's entry.
		speed.setSelection(8);
		idle();
		assertEquals(9, SettingInfo.getInstance(app).getAppList().get("com.example.zeta").getSpeed());
		assertEquals(0, SettingInfo.getInstance(app).getAppList().get("com.example.alpha").getSpeed());
	}

	@Test
	public void anUninstalledChosenAppIsLeftOutOfTheGridAndTheDetail() throws Exception {
		choose("com.example.alpha", 0, 0);
		// com.example.gone is chosen but not installed, so both the grid and the detail list leave
		// it out.
		choose("com.example.gone", 0, 0);
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		idle();
		GridView grid = (GridView) setup.findViewById(R.id.grid_notification_applist);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("Alpha", ((AppInfoVO) grid.getAdapter().getItem(0)).getAppName());
		AppDetailActivity a = Robolectric.buildActivity(AppDetailActivity.class).setup().get();
		ListView list = (ListView) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void notificationOfAChosenAppFlashes() throws Exception {
		addTorchCamera();
		choose("com.example.alpha", 10, 0.5f);
		// Zeta was never chosen, so its notification leaves the torch off, while Alpha's lights it
		// within 500 ms.
		post("com.example.zeta");
		assertFalse(waitFor(() -> torchOn(), 500));
		post("com.example.alpha");
		assertTrue(waitFor(() -> torchOn(), 500));
	}

	@Test
	public void noFlashOutsideTheWorkTime() throws Exception {
		addTorchCamera();
		choose("com.example.alpha", 10, 0.5f);
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		// A window that starts two hours from now and ends an hour after (past midnight too).
		prefs().edit().putString("work_time_start", String.format("%02d:00", (hour + 2) % 24))
				.putString("work_time_end", String.format("%02d:59", (hour + 3) % 24)).commit();
		// For example, at 23:xx the window runs from 01:00 to 02:59, which does not contain the
		// current time.
		post("com.example.alpha");
		assertFalse(waitFor(() -> torchOn(), 500));

		// The same window wrapped the other way round holds now.
		prefs().edit().putString("work_time_start", String.format("%02d:59", (hour + 3) % 24))
				.putString("work_time_end", String.format("%02d:00", (hour + 2) % 24)).commit();
		// At 23:xx this window runs from 02:59 to 01:00, crossing midnight and containing the
		// current time, so the flash runs.
		post("com.example.alpha");
		assertTrue(waitFor(() -> torchOn(), 500));
	}

	@Test
	public void noFlashWhileTheScreenIsOnWithScreenOff() throws Exception {
		addTorchCamera();
		choose("com.example.alpha", 10, 0.5f);
		// With power_screen_off on, a notification that arrives while the screen is on does not
		// flash.
		prefs().edit().putBoolean("power_screen_off", true).commit();
		post("com.example.alpha");
		assertFalse(waitFor(() -> torchOn(), 500));
	}

	/** Posts a chosen app's notification with two repeats over 10 minutes, after its first flash. */
	private StatusBarNotification postWithRepeat() throws Exception {
		addTorchCamera();
		// Speed 10 for 0.3 s; the 600 ms sleep lets the first flash end, so later torch checks see
		// only the repeats.
		choose("com.example.alpha", 10, 0.3f);
		prefs().edit().putBoolean("power_repeat_noti", true).putInt("int_flash_missed_call_repeat", 2)
				.putInt("int_flash_max_repeat_time", 10).commit();
		StatusBarNotification sbn = post("com.example.alpha");
		assertTrue(waitFor(() -> torchOn(), 500));
		Thread.sleep(600);
		return sbn;
	}

	@Test
	public void repeatFlashesWhileTheNotificationStays() throws Exception {
		StatusBarNotification sbn = postWithRepeat();

		// Two repeats over 10 minutes: one every 5.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
		// Nothing fires at 4 minutes; the first repeat comes at 5, which is 10 minutes divided by
		// 2 repeats.
		assertFalse(waitFor(() -> torchOn(), 300));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertTrue(waitFor(() -> torchOn(), 500));
		Thread.sleep(600);

		// Removing the notification cancels the pending repeats, so the second one never lights
		// the torch.
		service.onNotificationRemoved(sbn);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
		assertFalse(waitFor(() -> torchOn(), 500));
	}

	@Test
	public void repeatEndsWhenItsSwitchIsTurnedOff() throws Exception {
		postWithRepeat();

		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		idle();
		// The click turns power_repeat_noti off, and six more minutes pass the 5-minute repeat
		// without a flash.
		setup.findViewById(R.id.power_repeat_noti).performClick();
		assertFalse(prefs().getBoolean("power_repeat_noti", true));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
		assertFalse(waitFor(() -> torchOn(), 500));
	}
}
