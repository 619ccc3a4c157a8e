/*
 * Plays the game's stored voiceData clip through playVoice.
 */
package com.dravanix.app.games;

class TszGameStartTask implements Runnable {
	final TszGame tszGame;

	TszGameStartTask(TszGame game) {
		tszGame = game;
	}

	@Override
	public void run() {
		tszGame.playVoice(tszGame.voiceData);
	}
}
