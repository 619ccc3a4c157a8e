/*
 * Lets raw audio bytes be loaded into a SoundPool. Each call writes the bytes to a numbered cache
 * file, loads that file, and records the returned sample id and a per-sample value in parallel
 * arrays indexed by load order. The attached GameSoundLoadListener plays each sample when its load
 * completes, unless a caller detaches it.
 */
package com.dravanix.app.games;

import android.media.AudioManager;
import android.media.SoundPool;

import com.dravanix.MyApplication;

import java.io.File;
import java.io.RandomAccessFile;

public class GameSoundPool extends SoundPool {

	
	/**
	 * Slot i holds the sample id that load returned for the i-th successful call.
	 */
	public int[] streamIds=new int[24];
	public int[] priorities=new int[24];
	public int loadedCount =0;
	public final OnLoadCompleteListener loadListener = new GameSoundLoadListener(this);
	
	public GameSoundPool() {
		// Up to 21 simultaneous streams on the music stream type; the last argument is the
		// sample-rate converter quality.
		super(21, AudioManager.STREAM_MUSIC, 5);
		setOnLoadCompleteListener(loadListener);
	}
	
	public void loadSound(byte[] data,int priority) {
		// Null data and calls after 21 loads are ignored, so at most 21 of the 24 slots fill.
		if (data != null && 21 > loadedCount) {
			try {
				File cacheFile = new File(MyApplication.getInstance().getExternalCacheDir() + "/game" + loadedCount + ".mp3");
				cacheFile.deleteOnExit();
				RandomAccessFile fis = new RandomAccessFile(cacheFile, "rw");
				try {
					fis.setLength(0L);
					fis.write(data);
				} finally {
					fis.close();
				}
				streamIds[loadedCount] = load(cacheFile.getAbsolutePath(), 1);
				priorities[loadedCount]=priority;
				++loadedCount;
			} catch (Exception e) {
			}
		}
	}
	
}
