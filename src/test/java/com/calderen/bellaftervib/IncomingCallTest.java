/*
 * Sends phone-state broadcasts to the app's call handling and checks how it changes the ringer
 * mode, stream volumes, the ringtone player, the shake listener and the call flash, plus two small
 * helper screens. phoneState sends a broadcast and then idles, so the receiver's immediate work is
 * done before the assertions; delayed steps are awaited with waitFor. A ringing state followed by
 * idle forms a pair: the tests check the changes made on ringing and that idle puts back the
 * values set beforehand. The player is read from the VibrateBell singleton and the shake result
 * from the static Constant flag, so both carry over between calls.
 */
package com.calderen.bellaftervib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

public class IncomingCallTest extends TestBase {

	private AudioManager audio() {
		return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	}

	private void phoneState(String state) {
		// No assertion reads the incoming number extra.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "0101234567"));
		idle();
	}

	@Test
	public void ringingVibratesFirstThenRingsAndIdleRestores() throws Exception {
		// Registers a 5000 ms media info for the default ringtone URI so the shadowed MediaPlayer
		// can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		// Shake and flash are off to isolate the bell; volume 4 and a start time of 1 s, with no
		// gradual rise, set how loud and when the bell plays.
		prefs().edit().putBoolean("power_shake", false).putBoolean("power_flash", false)
				.putBoolean("bell_sound_increase", false).putInt("int_bell_volumn", 4).putInt("int_bell_start_time", 1).commit();
		audio().setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		audio().setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);

		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		// Right after ringing, the phone is switched to vibrate, the ring stream is at 0 and music
		// is muted; the player exists but has not started yet.
		assertEquals(0, audio().getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
		assertEquals(0, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		MediaPlayer player = (MediaPlayer) getField(VibrateBell.getInstance(app), "mediaPlayer");
		assertFalse(player.isPlaying());

		// Within 2 s the bell plays on the music stream at the stored volume 4.
		assertTrue(waitFor(() -> player.isPlaying(), 2000));
		assertEquals(4, audio().getStreamVolume(AudioManager.STREAM_MUSIC));

		// Idle stops the player and restores the ring volume of 5, normal mode and the music
		// volume of 7 that were set before the call.
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertFalse(player.isPlaying());
		assertEquals(5, audio().getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
		assertEquals(7, audio().getStreamVolume(AudioManager.STREAM_MUSIC));

		// A call that ends before the bell starts releases its unplayed player.
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		// The player is captured while the phone rings so it can be checked after idle; END is the
		// shadow state reached after release().
		MediaPlayer unplayed = (MediaPlayer) getField(VibrateBell.getInstance(app), "mediaPlayer");
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(unplayed).getState());
	}

	@Test
	public void silentModeSettingLeavesASilentPhoneAlone() {
		// With mode_silent on and the phone already silent, ringing changes neither the ringer
		// mode nor the music volume.
		prefs().edit().putBoolean("power_shake", false).putBoolean("power_flash", false).putBoolean("mode_silent", true).commit();
		audio().setRingerMode(AudioManager.RINGER_MODE_SILENT);
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());
		assertEquals(7, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void shakeAnswersAndTurnsTheSpeakerphoneOn() throws Exception {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer is added to the shadowed sensor manager so the shake detector has a
		// sensor to register on.
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		// power false turns off the vibrate-then-ring handling; 800 sets the shake sensitivity
		// that the readings below are judged against.
		prefs().edit().putBoolean("power", false).putBoolean("power_flash", false)
				.putInt("int_shake_sensitive", 800).putBoolean("power_speakerphone", true).commit();

		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		// Ringing registers exactly one sensor listener.
		assertEquals(1, shadowOf(sm).getListeners().size());
		// The readings jump from 0 to 20 on every axis and back; the 150 ms sleeps keep them apart
		// in time.
		float[][] readings = { { 0, 0, 0 }, { 20, 20, 20 }, { 0, 0, 0 } };
		for (float[] values : readings) {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, values).build());
			Thread.sleep(150);
		}
		// A detected shake sets the shared flag, unregisters the listener and sends exactly two
		// ACTION_MEDIA_BUTTON broadcasts.
		assertTrue(Constant.SHAKE_ANSWER_OK);
		assertTrue(shadowOf(sm).getListeners().isEmpty());
		assertEquals(2, shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> Intent.ACTION_MEDIA_BUTTON.equals(i.getAction())).count());

		// Going off-hook turns the speakerphone on and clears the shared flag, so the next call
		// starts unanswered.
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertTrue(audio().isSpeakerphoneOn());
		assertFalse(Constant.SHAKE_ANSWER_OK);
	}

	@Test
	public void callFlashBlinksAfterTheStartTimeUntilAnswered() throws Exception {
		addTorchCamera();
		// The flash starts 1 s after ringing at speed 10: the 700 ms wait shows the delay, and the
		// following second shows the start.
		prefs().edit().putBoolean("power", false).putBoolean("power_shake", false)
				.putInt("int_flash_start_time", 1).putInt("int_flash_speed_time", 10).commit();
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		assertFalse(waitFor(() -> torchOn(), 700));
		assertTrue(waitFor(() -> torchOn(), 1000));

		// Going off-hook stops the flash; the sleep gives it time to end before the test checks
		// that it stays off.
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		Thread.sleep(300);
		assertFalse(torchOn());
		assertFalse(waitFor(() -> torchOn(), 400));
	}

	@Test
	public void onlyVibrateModeKeepsTheFlashOffInRingMode() throws Exception {
		addTorchCamera();
		audio().setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// With power_use_only_vib on and the ringer in normal mode, the call flash stays off for
		// the whole 800 ms.
		prefs().edit().putBoolean("power_shake", false).putBoolean("power_use_only_vib", true).commit();
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		assertFalse(waitFor(() -> torchOn(), 800));
	}

	@Test
	public void wakeupShowsTheAppsLabel() {
		// The package is registered with the label Alpha so that Wakeup can find it from the
		// PKG_NAME extra.
		installApp("com.example.alpha", "Alpha", "com.example.alpha.Main", null);
		Wakeup a = Robolectric.buildActivity(Wakeup.class,
				new Intent(app, Wakeup.class).putExtra("PKG_NAME", "com.example.alpha")).setup().get();
		assertEquals("Alpha", ((TextView) a.findViewById(R.id.emp_txt_app_name)).getText().toString());
	}

	@Test
	public void sleepShortensTheScreenTimeoutUntilItEnds() throws Exception {
		// Sleep lowers SCREEN_OFF_TIMEOUT to 1000 ms while it runs, and destroying it restores the
		// 30000 ms value that was set beforehand.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		ActivityController<Sleep> c = Robolectric.buildActivity(Sleep.class, new Intent(app, Sleep.class)).setup();
		assertEquals(1000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
		c.get().findViewById(R.id.body).performClick();
		c.pause().stop().destroy();
		assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
	}
}
