/*
 * Plays an audio URI through a shared static MediaPlayer in a started service and broadcasts the
 * playback position across the app. Commands arrive as "MSG" codes in the start intent. playPath
 * resets the player, prepares and starts it synchronously, then starts a position thread on this
 * object's run loop. That thread broadcasts the position about every 100 ms until playback stops.
 * stopPositionThread runs before each new play and on destroy, so an earlier position thread has
 * ended before another starts. On completion, a next-page broadcast goes out only if playback
 * finished past a tenth of the duration.
 */
package com.dravanix.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import com.dravanix.MyApplication;

import java.io.IOException;

public class PlayerService extends Service implements MediaPlayer.OnCompletionListener,
		Runnable {

	public static String serialNumber = "204046330839890";
	public static String statusCode = "0";
	public static String brandName = "sampleBrand";
	public static String encodedValue = "%E8%94%B5%E9%AD%ED";

	private static final char[] keyChars = "91258976455555550abcdef"
			.toCharArray();

	private int command;

	private boolean autoPlay;

	public static MediaPlayer mediaPlayer = null;

	private Thread positionThread;

	/**
	 * Clears the field first, then interrupts the thread and waits for it to end. The self-check
	 * avoids joining the current thread, which would never return. If the wait is interrupted, the
	 * interrupt flag is restored rather than lost.
	 */
	private void stopPositionThread() {
		Thread thread = positionThread;
		positionThread = null;
		if (thread != null && thread != Thread.currentThread()) {
			thread.interrupt();
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * 
	* @方法名　: broadcastPosition
	* @描述　 : 发送当前播放绘本位置广播
	* @param currentPosition
	 */
	private void broadcastPosition(int currentPosition) {
		Intent intent = new Intent("android.intent.action.DRAVANIX.OPENPOETRYBOOK");
		intent.putExtra("PlayLocation", currentPosition);
		MyApplication.getInstance().sendBroadcast(intent);
	}

	public void playPath(String path) {
		stopPositionThread();
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(this.getApplicationContext(), Uri.parse(path));
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setLooping(false);
			// Each successful play starts a new position thread, after any earlier one has ended.
			// The thread ends on its own when playback stops or reaches the end.
			positionThread = new Thread(this);
			positionThread.start();
		} catch (IOException e) {
			if (null != mediaPlayer) {
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(this);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		int currentPosition = mp.getCurrentPosition();
		int countDuration = mp.getDuration();
		// Example: for a 60000 ms clip, completion at 59900 ms exceeds 6000 and sends the
		// next-page broadcast; a position of 6000 ms or less sends nothing.
		if (currentPosition > (countDuration / 10)) {
			Intent intent = new Intent("android.intent.action.DRAVANIX.STORYBOOKNEXTPAGE");
			MyApplication.getInstance().sendBroadcast(intent);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopPositionThread();
		if (null != mediaPlayer) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		} else {
			autoPlay = intent.getBooleanExtra("AUTO", true);
			// A missing "MSG" defaults to 1, which plays "path". Codes 2 and 3 pause or stop only
			// while audio is playing; other codes do nothing.
			command = intent.getIntExtra("MSG", 1);
			String path = intent.getStringExtra("path");
			if (command == 1) {
				playPath(path);
			}

			if (command == 2 && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}

			if (command == 3 && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			return super.onStartCommand(intent, flags, startId);
		}
	}

	@Override
	public void run() {
		// Duration is read once. The loop ends when the position reaches it, when playback stops,
		// or when the player field is null. An interrupt from stopPositionThread makes it return.
		int countDuration = mediaPlayer.getDuration();
		int currentPosition = 0;
		while (mediaPlayer != null && currentPosition < countDuration
				&& mediaPlayer.isPlaying()) {

			try {
				Thread.sleep(100);
				if (mediaPlayer != null) {
					currentPosition = mediaPlayer.getCurrentPosition();
					broadcastPosition(currentPosition);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
	}

}
