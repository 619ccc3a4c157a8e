/*
 * Decrements the gate counter, picks the next game type at random and loads that round.
 */
package com.dravanix.app.games;

class ModeSwitchTask implements Runnable {

	final TszGame game;

	ModeSwitchTask(TszGame everyloop) {
		this.game = everyloop;
	}

	@Override
	public void run() {

		game.gates--;
		if (2 == game.gates) {
			// nextInt(3) gives 4 to 6 and 5 becomes 7, so gate 2 yields 4, 6 or 7; the other
			// branch maps 6 to 8 onto 3, 5 or 8.
			game.gameType = 4 + game.random.nextInt(3);
			if (5 == game.gameType) {
				game.gameType = 7;
			}
		} else {
			game.gameType = 6 + game.random.nextInt(3);
			if (6 == game.gameType) {
				game.gameType = 3;
			} else if (7 == game.gameType) {
				game.gameType = 5;
			}
		}
		game.loadRound(game.gameType);
	}
}
