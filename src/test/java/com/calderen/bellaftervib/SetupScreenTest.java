/*
 * Drives the three-page setup screen under Robolectric and checks that each control writes the
 * expected shared preference, shows or hides its dependent frame, or opens the expected dialog,
 * toast or activity. Each test seeds preferences before start() builds the activity, then acts
 * through click and pick. Both of these drain the main looper, so saved values and visibility
 * changes can be asserted straight away. The helpers share the activity field a, which is
 * reassigned when a test recreates the activity. Tests that reach into a page find its fragment by
 * the pager adapter's tag and read its private fields through getField.
 */
package com.calderen.bellaftervib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Timer;
import java.util.TimerTask;

public class SetupScreenTest extends TestBase {

	/**
	 * The activity under test, set by start() and reassigned after a recreate so that the helpers
	 * look up views in the current instance.
	 */
	private SetupActivity a;

	/**
	 * setup() creates, starts and resumes the activity, and the idle that follows runs any work
	 * posted during setup before assertions. The controller is returned for tests that recreate or
	 * destroy the activity.
	 */
	private ActivityController<SetupActivity> start() {
		ActivityController<SetupActivity> c = Robolectric.buildActivity(SetupActivity.class).setup();
		a = c.get();
		idle();
		return c;
	}

	/**
	 * Drains the main looper after the click, so preference writes and visibility changes posted
	 * by the listener can be seen by the next assertion.
	 */
	private void click(int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/**
	 * Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
	 */
	private boolean shown(int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Throws ClassCastException if the id does not belong to a ToggleButton.
	 */
	private boolean checked(int id) {
		return ((ToggleButton) a.findViewById(id)).isChecked();
	}

	/** A pick by the user: a touch, then the selection. */
	private void pick(int id, int position) {
		Spinner sp = (Spinner) a.findViewById(id);
		// The ACTION_DOWN at (1,1) comes before setSelection so that the selection counts as the
		// user's. The checks that keys are still absent before a pick show that the selections
		// made while the screen is filled save nothing.
		sp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		sp.setSelection(position);
		idle();
	}

	@Test
	public void threePagesOpeningOnFlashWithTheBanner() {
		start();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// Page 1, Flash, is current on open, so Vibration at 0 and Shake at 2 are its neighbours,
		// and their power toggles are already findable from the activity.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Vibration", pager.getAdapter().getPageTitle(0));
		assertEquals("Flash", pager.getAdapter().getPageTitle(1));
		assertEquals("Shake", pager.getAdapter().getPageTitle(2));
		assertTrue(a.findViewById(R.id.power) != null && a.findViewById(R.id.power_shake) != null);
		LinearLayout ad = (LinearLayout) a.findViewById(R.id.layout_ad_4);
		assertTrue(ad.getChildAt(0) instanceof AdView);
	}

	@Test
	public void vibrationPageSavesItsSettings() {
		// Seeded false so that the volume frame starts visible.
		prefs().edit().putBoolean("bell_sound_increase", false).commit();
		start();
		assertTrue(shown(R.id.frame_mode_silent) && shown(R.id.frame_int_bell_volumn));

		// power is expected to start on, so one click saves false and swaps frame_mode_silent for
		// frame_power.
		click(R.id.power);
		assertFalse(prefs().getBoolean("power", true));
		assertFalse(shown(R.id.frame_mode_silent));
		assertTrue(shown(R.id.frame_power));
		click(R.id.power);
		assertTrue(prefs().getBoolean("power", false));
		assertTrue(shown(R.id.frame_mode_silent));

		click(R.id.mode_silent);
		click(R.id.mode_ringer);
		assertTrue(prefs().getBoolean("mode_silent", false) && prefs().getBoolean("mode_ringer", false));
		click(R.id.bell_sound_increase);
		assertTrue(prefs().getBoolean("bell_sound_increase", false));
		assertFalse(shown(R.id.frame_int_bell_volumn));
		click(R.id.bell_sound_increase);
		assertTrue(shown(R.id.frame_int_bell_volumn));

		assertFalse(prefs().contains("int_bell_start_time"));
		// Spinner position 4 is saved as 7, so the spinner stores a mapped value rather than its
		// position.
		pick(R.id.int_bell_start_time, 4);
		assertEquals(7, prefs().getInt("int_bell_start_time", 0));

		((SeekBar) a.findViewById(R.id.int_bell_volumn)).setProgress(5);
		// Progress 5 is saved and shown as 6, which is the progress plus one. setProgress with no
		// touch still saves here, unlike the spinners.
		assertEquals(6, prefs().getInt("int_bell_volumn", 0));
		assertEquals("6", ((TextView) a.findViewById(R.id.bell_volumn_value)).getText().toString());
	}

	@Test
	public void tappingTheVolumePlaysTheRingtonePreview() throws Exception {
		// Gives the default ringtone a 5000 ms duration so that ShadowMediaPlayer can prepare and
		// play the preview.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		// Volume 4 is expected to be applied to the music stream when the preview starts.
		prefs().edit().putInt("int_bell_volumn", 4).commit();
		start();
		// FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>; position 0
		// is the Vibration page.
		Object page = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		TextView value = (TextView) a.findViewById(R.id.bell_volumn_value);

		value.performClick();
		// Reads the page's private sound object and then its mediaPlayer.
		MediaPlayer player = (MediaPlayer) getField(getField(page, "sound"), "mediaPlayer");
		assertTrue(player.isPlaying());
		assertEquals(4, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(Color.WHITE, value.getCurrentTextColor());

		value.performClick();
		assertFalse(player.isPlaying());
		// A second tap stops playback, drops the page's sound reference and turns the text from
		// white back to black.
		assertNull(getField(page, "sound"));
		assertEquals(Color.BLACK, value.getCurrentTextColor());
	}

	@Test
	public void flashSwitchesAreRefusedWhileAllFlashIsOff() {
		prefs().edit().putBoolean("power_all_flash", false).commit();
		start();
		// With all flash off, the toggle must stay unchecked, leave power_flash unwritten and show
		// the all-flash alert.
		click(R.id.power_flash);
		assertFalse(checked(R.id.power_flash));
		assertFalse(prefs().contains("power_flash"));
		assertEquals(a.getString(R.string.alert_all_flash),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void flashTogglesSaveAndAllFlashKeepsThem() {
		start();
		// power_flash starts on, so a click saves false and hides the start-time frame.
		click(R.id.power_flash);
		assertFalse(prefs().getBoolean("power_flash", true));
		assertFalse(shown(R.id.frame_int_flash_start_time));
		click(R.id.power_flash);
		assertTrue(shown(R.id.frame_int_flash_start_time));
		// These three start off, so one click each saves true; power_force_stop starts on.
		for (int id : new int[] { R.id.power_use_only_vib, R.id.power_screen_off, R.id.power_calling })
			click(id);
		assertTrue(prefs().getBoolean("power_use_only_vib", false) && prefs().getBoolean("power_screen_off", false)
				&& prefs().getBoolean("power_calling", false));
		click(R.id.power_force_stop);
		assertFalse(prefs().getBoolean("power_force_stop", true));

		assertFalse(shown(R.id.frame_int_flash_missed_call_repeat));
		assertFalse(shown(R.id.frame_int_flash_sms_speed_time));
		click(R.id.power_repeat_noti);
		assertTrue(prefs().getBoolean("power_repeat_noti", false));
		assertTrue(shown(R.id.frame_int_flash_missed_call_repeat) && shown(R.id.frame_int_flash_sms_speed_time));

		// Turning all flash off saves false, clears the dependent toggles and records five earlier
		// toggle states joined by '#' in power_all_flash_his.
		click(R.id.power_all_flash_2);
		assertFalse(prefs().getBoolean("power_all_flash", true));
		assertEquals("true#false#false#false#true", prefs().getString("power_all_flash_his", ""));
		assertFalse(prefs().getBoolean("power_flash", true) || prefs().getBoolean("power_repeat_noti", true));
		assertFalse(checked(R.id.power_flash) || shown(R.id.frame_int_flash_sms_speed_time));

		// Turning all flash back on restores power_flash and power_repeat_noti from that record,
		// both in preferences and on screen.
		click(R.id.power_all_flash_2);
		assertTrue(prefs().getBoolean("power_flash", false) && prefs().getBoolean("power_repeat_noti", false));
		assertTrue(checked(R.id.power_flash) && checked(R.id.power_repeat_noti));
	}

	@Test
	public void flashSpinnersSaveOnlyWhatTheUserPicks() {
		// Seeded on so that the missed-call repeat frame is shown, as it would be after turning
		// the toggle on.
		prefs().edit().putBoolean("power_repeat_noti", true).commit();
		start();
		assertFalse(prefs().contains("int_flash_start_time") || prefs().contains("int_flash_max_repeat_time")
				|| prefs().contains("float_flash_duration_time"));

		// Each pick saves a mapped value. Start-time position 4 gives 4, repeat position 2 gives
		// 3, max-repeat position 2 gives 60, and duration position 0 gives the float 0.5. Type
		// position 1 gives 2, and battery-saver position 2 gives the string "20" along with a
		// toast naming that threshold.
		pick(R.id.int_flash_start_time, 4);
		assertEquals(4, prefs().getInt("int_flash_start_time", -1));
		pick(R.id.int_flash_missed_call_repeat, 2);
		assertEquals(3, prefs().getInt("int_flash_missed_call_repeat", -1));
		pick(R.id.int_flash_max_repeat_time, 2);
		assertEquals(60, prefs().getInt("int_flash_max_repeat_time", -1));
		pick(R.id.int_flash_duration_time, 0);
		assertEquals(0.5f, prefs().getFloat("float_flash_duration_time", -1), 0);
		pick(R.id.int_flash_type, 1);
		assertEquals(2, prefs().getInt("PREF_INT_FLASH_TYPE", -1));
		pick(R.id.battery_saver, 2);
		assertEquals("20", prefs().getString("PREF_BATTERY_SAVER", ""));
		assertEquals("Flash is not used below 20 % battery.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void workTimeIsSetWithTheTimePicker() {
		ActivityController<SetupActivity> c = start();
		click(R.id.work_time_start);
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// updateTime and then the positive button stand for the user's choice; the time is saved
		// and shown zero-padded as HH:mm.
		dialog.updateTime(9, 5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("09:05", prefs().getString("work_time_start", ""));
		assertEquals("09:05", ((TextView) a.findViewById(R.id.work_time_start)).getText().toString());

		// An open picker outlives a rotation and still sets its own time.
		click(R.id.work_time_end);
		a = c.recreate().get();
		idle();
		// The label is read from the new a, so the restored dialog's callback has to reach the
		// recreated activity's views.
		dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(18, 30);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("18:30", prefs().getString("work_time_end", ""));
		assertEquals("18:30", ((TextView) a.findViewById(R.id.work_time_end)).getText().toString());
	}

	@Test
	public void smsButtonAlarmFlashLinkAndStopButtonMove() {
		start();
		click(R.id.power_flash_sms);
		// Tapping the SMS flash button shows a toast.
		assertEquals(a.getString(R.string.alert_add_sms), ShadowToast.getTextOfLatestToast());

		// With no alarm-flash app installed, the image opens its market page. Once installApp
		// registers a launcher activity, the second image launches that package.
		click(R.id.img_alarm_flash);
		assertEquals("market://details?id=com.calderen.alarmflash", shadowOf(a).getNextStartedActivity().getDataString());
		installApp("com.calderen.alarmflash", "Alarm flash", "com.calderen.alarmflash.Main", null);
		click(R.id.img_alarm_flash2);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals("com.calderen.alarmflash", open.getComponent().getPackageName());

		click(R.id.img_force_stop_move);
		// The move image beside the stop button starts MoveButton.
		assertEquals(MoveButton.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shakePageSavesItsSettings() {
		start();
		// power_shake starts on, so a click saves false and hides the sensitivity frame.
		click(R.id.power_shake);
		assertFalse(prefs().getBoolean("power_shake", true));
		assertFalse(shown(R.id.frame_int_shake_sensitive));
		click(R.id.power_shake);
		assertTrue(shown(R.id.frame_int_shake_sensitive));
		// power_shake_vib starts on and power_speakerphone starts off, judging by the values
		// expected after one click each.
		click(R.id.power_shake_vib);
		click(R.id.power_speakerphone);
		assertFalse(prefs().getBoolean("power_shake_vib", true));
		assertTrue(prefs().getBoolean("power_speakerphone", false));
		((SeekBar) a.findViewById(R.id.int_shake_sensitive)).setProgress(1600);
		// Progress 1600 is saved as 2000, an offset of 400; the measurement check below uses the
		// same offset.
		assertEquals(2000, prefs().getInt("int_shake_sensitive", 0));
	}

	@Test
	public void tappingTheSensitivityMeasuresAShake() throws Exception {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Registers an accelerometer before start so the measurement has a sensor to listen to.
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		start();
		click(R.id.shake_seekbar_value);
		// Tapping the sensitivity value registers exactly one sensor listener.
		assertEquals(1, shadowOf(sm).getListeners().size());

		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 0, 0, 0 }).build());
		// A real sleep, so the two readings are at least 150 ms apart, the gap the expected value
		// depends on.
		Thread.sleep(150);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 10, 10, 10 }).build());
		// Waits 3.5 s of real time, idling the main looper every 50 ms, so the measurement can end
		// on its own timer and post its result.
		long end = System.currentTimeMillis() + 3500;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			idle();
		}

		// One reading kept: 30 over the 150 ms or more between them, times 10000 (none kept gives 400).
		int measured = prefs().getInt("int_shake_sensitive", 0);
		assertTrue("measured " + measured, measured > 400 && measured <= 2000);
		// The seekbar shows the saved value less the 400 offset, and the listener is gone once the
		// measurement ends.
		assertEquals(measured - 400, ((SeekBar) a.findViewById(R.id.int_shake_sensitive)).getProgress());
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}

	@Test
	public void leavingDuringAMeasurementEndsItsTimer() throws Exception {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ActivityController<SetupActivity> c = start();
		click(R.id.shake_seekbar_value);
		// Page 2 is the Shake page; its private shakeTimer is read before the activity is torn
		// down.
		Timer timer = (Timer) getField(a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2"), "shakeTimer");
		c.pause().stop().destroy();
		try {
			// Timer.schedule throws IllegalStateException once the timer is cancelled, so a
			// schedule that succeeds means destroy left the timer running.
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			fail("the measurement's timer still ticks");
		} catch (IllegalStateException e) {
			// cancelled
		}
	}
}
