/*
 * Handles the end of a voice clip. At a score of 100 or more it schedules the next round after 100
 * ms; otherwise it resets the target tile's drop and replays the prompt.
 */
package com.dravanix.app.games;

import android.media.MediaPlayer;

class RoundCompletionListener implements MediaPlayer.OnCompletionListener {

	final TszGame game;

	RoundCompletionListener(TszGame everyloop) {
		this.game = everyloop;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Detached first, so it reacts only to the clip it was armed for; the drop tasks arm it
		// again.
		game.mediaPlayer.setOnCompletionListener(null);
		if (game.score >= 100) {
			game.scheduleNextRound(100);
		} else {
			game.gameViews[game.targetIndex].setTranslationY(0);
			game.registerScreenReceiver();
			game.playVoice(game.voiceData);
		}

	}
}
