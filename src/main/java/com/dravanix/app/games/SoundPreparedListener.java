/*
 * Starts playback as soon as the player finishes preparing, so asynchronous preparation leads
 * straight into sound.
 */
package com.dravanix.app.games;

import android.media.MediaPlayer;

class SoundPreparedListener implements MediaPlayer.OnPreparedListener {

	final TszGame game;

	SoundPreparedListener(TszGame everyloop) {
		this.game = everyloop;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}
}
