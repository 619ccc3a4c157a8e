/*
 * Plays one audio file at a time in a started service that takes integer commands from its start
 * intent, and reports progress and completion through local broadcasts. onCreate replaces the
 * shared static player and starts a polling thread that runs this object's run method.
 * onStartCommand reads the "MSG" code and routes it to play, seek, pause or resume, or stop. The
 * polling thread broadcasts the position and duration about every 100 ms while audio plays, and
 * waits longer when idle. It stops once onDestroy clears the running flag, and onDestroy also
 * releases the player.
 */
package com.dravanix.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class AudioPlayerService extends Service implements
		MediaPlayer.OnCompletionListener, Runnable {

	/**
	 * Shared static player, created in onCreate and released and set to null in onDestroy, so
	 * anything reading it after destruction sees null.
	 */
	public static MediaPlayer mediaPlayer = null;

	private String fileName;

	private int command;

	/**
	 * Volatile because the polling thread reads it while onDestroy writes it on the main thread.
	 */
	private volatile boolean running = true;

	private boolean paused = false;

	private void sendProgress(int currentPos, int totalDuration) {
		Intent intent = new Intent("android.intent.action.DRAVANIX.AUDIOPROCESS");
		intent.putExtra("PlayLocation", currentPos);
		intent.putExtra("AUDIO_TOTAL", totalDuration);
		LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);
	}

	public void play(String path) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.setLooping(false);
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.seekTo(20);
		} catch (Exception e) {
			Log.i("PlayAudio", e.getMessage());
			mediaPlayer.reset();
			Intent intent = new Intent("android.intent.action.DRAVANIX.AUDIOCOMPLETE");
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
			stopSelf();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Intent intent = new Intent("android.intent.action.DRAVANIX.AUDIOCOMPLETE");
		LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		running = true;
		new Thread(this).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		paused = true;
		running = false;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		} else {
			// A missing "MSG" defaults to 1, so an intent carrying only "FN" starts playback. Code
			// 4 seeks, 2 toggles pause and resume, and 3 resets and stops the service; other codes
			// do nothing.
			command = intent.getIntExtra("MSG", 1);
			fileName = intent.getStringExtra("FN");
			if (command == 1) {
				play(fileName);
			}
			if (command == 4) {
				// The seek target is in milliseconds from "SEEK"; when absent it is 0, the start
				// of the file.
				int seekPos = intent.getIntExtra("SEEK", 0);
				mediaPlayer.seekTo(seekPos);
				paused = false;
			}

			if (command == 2) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					paused = true;
				} else {
					mediaPlayer.start();
					paused = false;
				}
			}

			if (command == 3) {
				paused = true;
				mediaPlayer.reset();
				stopSelf();
			}
			return super.onStartCommand(intent, flags, startId);
		}
	}

	@Override
	public void run() {
		// The thread keeps the player it sees when it starts, which is the one onCreate assigned
		// just before starting it.
		MediaPlayer msp = mediaPlayer;
		while (running) {
			try {
				SystemClock.sleep(100);
				if (null != msp && msp.isPlaying()) {
					int total = msp.getDuration();
					int currentPos = msp.getCurrentPosition();
					sendProgress(currentPos, total);
				} else {
					// The idle branch adds 700 ms to the 100 ms above, so each idle round takes
					// about 800 ms.
					SystemClock.sleep(700);
				}
			} catch (Exception e) {
			}
		}
	}
}
