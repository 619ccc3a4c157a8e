/*
 * Once asynchronous preparation finishes, rewinds the shared BackgroundMusic player to the start,
 * plays it and clears the paused flag.
 */
package com.dravanix;

import android.media.MediaPlayer;

class MusicPreparedListener implements MediaPlayer.OnPreparedListener {
	
	final BackgroundMusic backgroundMusic;
	
	MusicPreparedListener(BackgroundMusic music) {
		backgroundMusic = music;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		backgroundMusic.player.seekTo(0);
		backgroundMusic.player.start();
		backgroundMusic.paused = false;
	}

}
