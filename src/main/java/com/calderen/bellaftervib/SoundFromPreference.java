/*
 * Plays the device's default ringtone through a MediaPlayer and sets the music stream volume.
 * start creates a new player on each call. stop and isPlaying act on that player, so start must be
 * called first, and after stop the player stays released until the next start.
 */
package com.calderen.bellaftervib;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

public class SoundFromPreference
{

	private MediaPlayer mediaPlayer;

	private AudioManager audioManager;
	private int _MAX_VOLUMN = 0;

	private Context mContext;

	public SoundFromPreference(Context context) throws Exception
	{
		mContext = context;

		audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);

		_MAX_VOLUMN = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public void start() throws Exception
	{

		Uri ring = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		mediaPlayer = MediaPlayer.create(mContext, ring);
		mediaPlayer.start();
	}

	public void stop() throws Exception
	{
		mediaPlayer.stop();

		mediaPlayer.release();
	}

	public boolean isPlaying() throws Exception
	{
		return mediaPlayer.isPlaying();
	}

	public void setVolumn(int index) throws Exception
	{
		// Indexes above the music stream maximum, read in the constructor, are ignored rather than
		// clamped.
		if (index <= _MAX_VOLUMN)
		{
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index,
					AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}
	}

	public int getMaxVoulum()
	{
		return _MAX_VOLUMN;
	}
}
