/*
 * Registers the screen receiver again and replays the game's current voice data to start the next
 * prompt.
 */
package com.dravanix.app.games;

class NextRoundTask implements Runnable {

	final TszGame game;

	NextRoundTask(TszGame everyloop) {
		this.game = everyloop;
	}

	@Override
	public void run() {
		game.registerScreenReceiver();
		game.playVoice(game.voiceData);
	}
}
