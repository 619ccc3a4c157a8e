/*
 * Starts playback as soon as the MediaPlayer reports it is prepared; the activity is only stored.
 */
package com.dravanix.app.HappyEnglish;

import android.media.MediaPlayer;

class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
	MediaPreparedListener(TheGJYB activity) {
		this.activity = activity;
	}

	final TheGJYB activity;

	public void onPrepared(MediaPlayer mediaPlayer) {
		mediaPlayer.start();
	}
}
