/*
 * Variant of PlayerService whose position loop broadcasts through its own private copy of the
 * position broadcast. The inherited playPath starts its thread on this object, so the run method
 * here takes the place of the base loop for this service. Commands, completion handling and player
 * lifecycle are all inherited.
 */
package com.dravanix.service;

import android.content.Intent;

import com.dravanix.MyApplication;

public class PoetryPlayerService extends PlayerService {

	public static String serialNumber2 = "204046330839890";
	public static String statusCode2 = "0";
	public static String brandName2 = "sampleBrand";
	public static String encodedValue2 = "%E8%94%B5%E9%AD%ED";

	private static final char[] keyChars2 = "91258976455555550abcdef"
			.toCharArray();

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

	/**
	 * Polls like the base loop: duration read once, then the position broadcast about every 100 ms
	 * while the player exists, is playing and has not reached that duration.
	 */
	@Override
	public void run() {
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
			}
		}

	}

}
