/*
 * Starts the player as soon as it finishes preparing, so playback begins without a separate start
 * call.
 */
package com.dravanix;

import android.media.MediaPlayer;

class PlayOnPreparedListener implements MediaPlayer.OnPreparedListener {
	final BaseActivity activity;

	PlayOnPreparedListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

}
