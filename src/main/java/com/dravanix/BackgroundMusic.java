/*
 * Keeps a single app-wide MediaPlayer for background tracks that are addressed as app resources by
 * numeric index. playBackgroundMusic builds or reuses the player and re-prepares it
 * asynchronously; MusicPreparedListener then starts it from the beginning, and
 * MusicCompletionListener reports the end to the handler given to setHandler. pause and resume
 * share the paused flag, and release frees the player and restores the defaults.
 */
package com.dravanix;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

public class BackgroundMusic {

	MediaPlayer player;
	boolean paused;
	
	float volumeLeft;
	float volumeRight;
	
	String currentSource;
	
	private final String defaultFile = "mainbg.mp3";
	private String uriPrefix = defaultFile;

	private int trackIndex = 0;
	
	private static BackgroundMusic instance = null;
	
	Handler handler = null;
	
	private Context context;
	
	MediaPlayer.OnCompletionListener completionListener = new MusicCompletionListener(this);
	
	private void reset(){
		volumeLeft = 0.5f;
		volumeRight = 0.5f;
		player = null;
		paused = false;
		currentSource = null;
		uriPrefix = "android.resource://" + context.getPackageName() + "/";
	}
	
	private MediaPlayer createPlayer(String uri) {
		MediaPlayer p = null;
		try {
			p = new MediaPlayer();
			p.setDataSource(context, Uri.parse(uri));
			p.prepare();
			p.setVolume(volumeLeft, volumeRight);
		} catch (Exception ex) {
			if (p != null) {
				p.release();
			}
			p = null;
			Log.e("Bg_Music", "error: " + ex.getMessage(), ex);
		}
		return p;
	}
	
	private BackgroundMusic(Context ctx) {
		context = ctx;
		reset();
	}
	
	public static BackgroundMusic getInstance(Context ctx) {
		if (instance == null) {
			instance = new BackgroundMusic(ctx);
		}
		return instance;
	}

	public void setTrackIndex(int val) {
		trackIndex = val;
	}

	public void setHandler(Handler h) {
		handler = h;
	}
	
	public void pause() {
		if (player != null) {
			if (player.isPlaying()) {
				player.pause();
				paused = true;
			}
		}
	}

	public void playBackgroundMusic(int uriIndex, boolean looping) {
		String uri = uriPrefix + uriIndex;
		if (currentSource == null) {
			player = createPlayer(uri);
			currentSource = uri;
		} else {
			// The same URI keeps the existing player. A different URI, or a player that failed to
			// build, gets a fresh one.
			if (player == null || !currentSource.equals(uri)) {
				if (player != null) {
					player.release();
				}
				player = createPlayer(uri);
				currentSource = uri;
			}
		}
		if (player == null) {
			Log.e("Bg_Music", "playBackgroundMusic: background media player is null");
		} else {
			// Stopping puts even a reused, already-prepared player into the stopped state, so
			// prepareAsync and the prepared listener restart the track from position 0.
			player.stop();
			player.setLooping(looping);
			try {
				player.setOnPreparedListener(new MusicPreparedListener(this));
				player.setOnCompletionListener(completionListener);
				player.prepareAsync();
			} catch (Exception ex) {
				Log.e("Bg_Music", "playBackgroundMusic: error state");
			}
		}
	}
	
	public void resume() {
		if (player != null) {
			if (paused) {
				player.start();
				paused = false;
			}
		}
	}

	public void release() {
		if (player != null) {
			player.release();
		}
		// currentSource becomes null, so the next play call builds a new player.
		reset();
	}
	
	public boolean isCurrentTrack() {
		return (currentSource == null) ? false : currentSource.equals(uriPrefix + trackIndex);
	}
	
}
