/*
 * Calls start on the player as soon as preparation completes, whichever prepare call triggered it.
 */
package com.dravanix;

import android.media.MediaPlayer;

class PlayStartListener implements MediaPlayer.OnPreparedListener {

	final BaseActivity activity;

	PlayStartListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

}
