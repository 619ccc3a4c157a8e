/*
 * Passes the end of playback to BackgroundMusic's handler as a message with what = 1; when no
 * handler is set, the event is dropped.
 */
package com.dravanix;

import android.media.MediaPlayer;
import android.os.Message;

class MusicCompletionListener implements MediaPlayer.OnCompletionListener {
	
	final BackgroundMusic backgroundMusic;
	
	MusicCompletionListener(BackgroundMusic music) {
		backgroundMusic = music;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (backgroundMusic.handler != null) {
			Message msg = backgroundMusic.handler.obtainMessage();
			
			msg.what = 1;
			msg.sendToTarget();
		}
	}

}
