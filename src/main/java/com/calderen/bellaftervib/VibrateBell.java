/*
 * Holds back a ringtone until some time after an incoming call starts vibrating. doStart uses the
 * headset state, the current ringer settings and saved preferences to decide whether to ring. If
 * it rings, it saves the ring volume, ringer mode and music volume, switches to vibrate with muted
 * streams, and schedules the default ringtone on the music stream after a configured delay. doStop
 * cancels that pending start, stops the player and puts every saved value back. A single shared
 * instance keeps this state between the two calls.
 */
package com.calderen.bellaftervib;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import java.util.Timer;
import java.util.TimerTask;

public class VibrateBell {

	private static VibrateBell vibrateBell;

	/**
	 * -9 marks that no original value is saved. stopBell restores only what doStart recorded and
	 * resets each field back to -9.
	 */
	int _ORIGIN_MUSIC_VOLUMN = -9;
	int _ORIGIN_RING_VOLUMN = -9;
	int _ORIGIN_RING_MODE = -9;
	private MediaPlayer mediaPlayer;

	Timer bellTimer;
	Timer volumnTimer;
	Timer stopTimer;

	boolean isUseBell = false;

	private AudioManager audioManager;

	int _MAX_VOLUMN;

	private Context mContext;

	private boolean bell_sound_increase;
	private boolean mode_silent;
	private boolean mode_ringer;
	private int int_bell_start_time;
	private int int_bell_volumn;

	int volumnIndex;
	int tryCnt = 0;

	private SettingInfo setting;

	private VibrateBell(Context context) {
		mContext = context;
		setting = SettingInfo.getInstance(context);
	}

	public static VibrateBell getInstance(Context context) {
		if (vibrateBell == null)
			vibrateBell = new VibrateBell(context);
		return vibrateBell;
	}

	@SuppressWarnings("deprecation")
	public void doStart(String incomingNumber) {

		try {

			if (audioManager == null)
				audioManager = (AudioManager) mContext
						.getSystemService(Context.AUDIO_SERVICE);

			// With a wired headset plugged in nothing is changed, and isUseBell stays false so
			// doStop leaves the audio settings alone.
			if (audioManager.isWiredHeadsetOn()) {
				isUseBell = false;
			} else {

				initSettingValue();

				_ORIGIN_RING_VOLUMN = audioManager
						.getStreamVolume(AudioManager.STREAM_RING);

				_ORIGIN_RING_MODE = audioManager.getRingerMode();

				boolean isSilent = false;
				// zero ring volume, vibrate and silent modes all count as silent
				if (_ORIGIN_RING_VOLUMN == 0
						|| _ORIGIN_RING_MODE == AudioManager.RINGER_MODE_VIBRATE
						|| _ORIGIN_RING_MODE == AudioManager.RINGER_MODE_SILENT)
					isSilent = true;

				// mode_silent suppresses the bell when the phone is already silent, and
				// mode_ringer suppresses it when the phone would ring anyway. With both unset, the
				// bell is always used.
				if (mode_silent && isSilent)
					isUseBell = false;
				else if (mode_ringer && !isSilent)
					isUseBell = false;
				else {
					isUseBell = true;

					_ORIGIN_MUSIC_VOLUMN = audioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);

					_MAX_VOLUMN = audioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

					// The ring stream is muted and the ringer set to vibrate so the call only
					// vibrates until the delayed bell starts. Music volume starts at 0 so nothing
					// sounds before startBell sets it.
					setRingVolumn(0);
					audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

					setMediaVolumn(0);

					Uri ringUri = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

					mediaPlayer = MediaPlayer.create(mContext, ringUri);

					// The setting is in seconds, so a value of 5 gives a 5000 ms delay.
					int delay = int_bell_start_time * 1000;
					bellTimer = new Timer();
					BellTimerTask task = new BellTimerTask();

					bellTimer.schedule(task, delay);
				}
			}
		} catch (Exception e) {
			MyException.showErrorMsg(mContext, e, false);
		}
	}

	public void doStop() throws Exception {

		// The pending start is cancelled first so a start that has not yet fired does not run
		// after teardown.
		stopTimer();
		stopBell();
	}

	private void initSettingValue() {
		setting.refreshInfo();
		bell_sound_increase = setting.getBell_sound_increase();
		mode_silent = setting.getMode_silent();
		mode_ringer = setting.getMode_ringer();
		int_bell_start_time = setting.getInt_bell_start_time();
		int_bell_volumn = setting.getInt_bell_volumn();
	}

	private void startBell() throws Exception {
		if (mediaPlayer != null) {
			// If the player is already playing, it is stopped and prepared again, and the
			// recursive call then finds it stopped and starts it fresh.
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.setLooping(true);

				mediaPlayer.start();

				// Rising volume starts at 3, and VolumnTimerTask adds 1 every 2 s up to the music
				// maximum. With a maximum of 15 that takes 12 steps, reaching full volume 24 s in.
				if (bell_sound_increase) {
					volumnIndex = 3;
					setMediaVolumn(volumnIndex);

					volumnTimer = new Timer();
					VolumnTimerTask task = new VolumnTimerTask();
					volumnTimer.schedule(task, 2000, 2000);
				} else {
					setMediaVolumn(int_bell_volumn);
				}
			} else {
				mediaPlayer.stop();
				mediaPlayer.prepare();
				startBell();
				tryCnt++;
			}
		}
	}

	private void setRingVolumn(int index) throws Exception {
		if (audioManager == null)
			audioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);

		audioManager.setStreamVolume(AudioManager.STREAM_RING, index,
				AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	private void setMediaVolumn(int index) throws Exception {

		if (audioManager == null)
			audioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);

		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index,
				AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	private void stopBell() throws Exception {
		// Does nothing when doStart chose not to ring, since no values were saved then.
		if (isUseBell) {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying())
					mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}

			if (volumnTimer != null) {
				volumnTimer.cancel();
				volumnTimer.purge();
				volumnTimer = null;
			}

			if (_ORIGIN_MUSIC_VOLUMN != -9) {
				setMediaVolumn(_ORIGIN_MUSIC_VOLUMN);
				_ORIGIN_MUSIC_VOLUMN = -9;
			}

			if (_ORIGIN_RING_VOLUMN != -9) {
				setRingVolumn(_ORIGIN_RING_VOLUMN);
				_ORIGIN_RING_VOLUMN = -9;
			}

			if (_ORIGIN_RING_MODE != -9) {
				if (audioManager == null)
					audioManager = (AudioManager) mContext
							.getSystemService(Context.AUDIO_SERVICE);
				audioManager.setRingerMode(_ORIGIN_RING_MODE);
				_ORIGIN_RING_MODE = -9;
			}
		}
	}

	private void stopTimer() throws Exception {
		if (bellTimer != null) {
			bellTimer.cancel();
			bellTimer.purge();
			bellTimer = null;
		}
	}
	

	// Looks up the contact's custom ringtone for the given number
	private String getRingtone(String number) {
		String ringtone_uri = "";
		final Uri uri = android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		final String[] projection = new String[] { "custom_ringtone" };

		Cursor contactCursor = null;
		try {
			String where = "REPLACE(data1, '-', '')  = ? " ;
			
			String[] selectionArgs = new String[] {number};

			contactCursor = mContext.getContentResolver().query(uri,
					projection, where, selectionArgs, null);

			if (contactCursor.moveToFirst()) {
				ringtone_uri = contactCursor.getString(0);
			}

		} catch (Exception e) {
			MyException.showErrorMsg(mContext, e, false);
		} finally {
			if (contactCursor != null)
				contactCursor.close();
		}

		// Returns the first matching contact's custom ringtone, or an empty string when no contact
		// matches, the column is null or the query fails. Dashes are stripped from the stored
		// number before it is compared.
		return (ringtone_uri == null) ? "" : ringtone_uri;
	}

	class BellTimerTask extends TimerTask {

		public void run() {
			try {
				startBell();
			} catch (Exception e) {
				MyException.showErrorMsg(mContext, e);
			}
		}
	}

	class VolumnTimerTask extends TimerTask {

		public void run() {
			try {
				if (volumnIndex < _MAX_VOLUMN) {
					volumnIndex++;
					setMediaVolumn(volumnIndex);
				}
			} catch (Exception e) {
				MyException.showErrorMsg(mContext, e);
			}
		}
	}
}
