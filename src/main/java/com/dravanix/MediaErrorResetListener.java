/*
 * On a player error, resets the activity's mediaPlayer field rather than the mp argument, then
 * returns false so the completion listener still runs.
 */
package com.dravanix;

import android.media.MediaPlayer;

class MediaErrorResetListener implements MediaPlayer.OnErrorListener {

	final BaseActivity activity;

	MediaErrorResetListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		activity.mediaPlayer.reset();
		return false;
	}
}
