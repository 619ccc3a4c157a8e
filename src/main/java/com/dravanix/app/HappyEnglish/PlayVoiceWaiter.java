/*
 * Waits for current playback to end, polling every 200 ms on the progress bar, then lays out
 * vxxdh, starts the voice player's animation, plays the clip for scoreLabel and schedules
 * NextStepReveal.
 */
package com.dravanix.app.HappyEnglish;

import com.dravanix.R;
import com.dravanix.common.utils.NativeMethodUtils;

class PlayVoiceWaiter implements Runnable {

	final ProgressTicker host;
	/**
	 * Passed to voicePlayer.setGifData once playback ends, not played as audio.
	 */
	private final byte[] audioData;

	PlayVoiceWaiter(ProgressTicker ticker, byte[] bytes) {
		host = ticker;
		audioData = bytes;
	}

	@Override
	public void run() {
		if (host.activity.mediaPlayer == null)
			return;

		if (host.activity.mediaPlayer != null && host.activity.mediaPlayer.isPlaying()) {
			host.activity.progressBar.postDelayed(this, 200);
		} else {
			host.activity.layoutView(host.activity.findViewById(R.id.vxxdh), 310, 100, 267, 400, host.activity.handle);
			host.activity.voicePlayer.setGifData(audioData);
			host.activity.voicePlayer.start();
			host.activity.playVoice(NativeMethodUtils.MiaoHongGetVoiceData(host.activity.handle, host.activity.scoreLabel, ""));
			host.activity.findViewById(R.id.vNextStep).postDelayed(new NextStepReveal(this), 200);
		}
	}

}
