/*
 * On a media player error it resets the background player; returning false lets the failing player
 * go on to call its completion listener.
 */
package com.dravanix.app.games;

import android.media.MediaPlayer;

class SoundErrorListener implements MediaPlayer.OnErrorListener {

	final TszGame game;

	SoundErrorListener(TszGame everyloop) {
		this.game = everyloop;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		game.bgPlayer.reset();
		return false;
	}
}
