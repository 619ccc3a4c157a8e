/*
 * Background thread that sizes the drawing buffer, loads per-word scores from a shelfType-named
 * file (writing a zero-filled one if absent), starts at the lowest-scored word, asks the UI thread
 * to begin playback, then keeps three words loaded around wordIndex until the activity finishes.
 */
package com.dravanix.app.HappyEnglish;

import android.os.SystemClock;

import com.dravanix.common.utils.NativeMethodUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

class ScoreLoaderThread extends Thread {

	final TheGJYB activity;

	ScoreLoaderThread(TheGJYB owner) {
		activity = owner;
	}

	@Override
	public void run() {
		activity.drawData = new byte[NativeMethodUtils.MiaoHongGetBmpDrawingSize(activity.handle, 24, activity.drawSize)];
		int i = activity.totalWords;
		activity.scores = new byte[i];
		File scoreFile = new File(activity.getExternalFilesDir(null) + "/scores." + activity.shelfType);
		if (scoreFile.exists()) {
			try {
				RandomAccessFile raf = new RandomAccessFile(scoreFile, "r");
				raf.read(activity.scores);
				raf.close();
			} catch (Exception e) {
			}
			// Picks the first word with the lowest score as wordIndex, stopping early at the first
			// 0.
			int minScore = 1000;
			for (i = 0; i < activity.totalWords; i++) {
				if (activity.scores[i] < minScore) {
					minScore = activity.scores[i];
					activity.wordIndex = i;
					if (minScore == 0)
						break;
				}
			}
		} else {
			Arrays.fill(activity.scores, (byte) 0);
			try {
				RandomAccessFile raf = new RandomAccessFile(scoreFile, "rw");
				raf.write(activity.scores);
				raf.close();
			} catch (Exception e) {
			}
		}

		activity.runOnUiThread(new StartPlaybackRunnable(this));
		int taskIndex = -1;
		activity.loadWordContent(activity.wordIndex);

		while (!activity.isFinishing()) {
			// While paused the loop only polls every 700 ms.
			if (activity.isPaused) {
				SystemClock.sleep(700);
				continue;
			}
			if (taskIndex != activity.wordIndex) {
				taskIndex = activity.wordIndex;
				// The window starts one before the current word, clamped to 0 and to totalWords -
				// 3; with 10 words, index 5 keeps 4 to 6 and index 9 keeps 7 to 9, and every other
				// slot is set to null.
				int s = taskIndex - 1;
				if (s < 0)
					s = 0;
				if (taskIndex >= activity.totalWords - 2)
					s = activity.totalWords - 3;

				for (i = 0; i < s; i++)
					activity.pageItems.set(i, null);
				for (i = s + 3; i < activity.totalWords; i++)
					activity.pageItems.set(i, null);

				for (i = 0; !activity.isFinishing() && i < 3 && s + i < activity.totalWords; i++) {
					if (activity.pageItems.get(s + i) == null) {
						activity.loadWordContent(s + i);
					}
				}

				SystemClock.sleep(0);
			} else
				// 空闲时休眠10毫秒
				SystemClock.sleep(10);
		}
	}

}
