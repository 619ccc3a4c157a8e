/*
 * Flashes the first eight tiles at once and empties the selection list 700 ms later through
 * AnimStarterFollowUp.
 */
package com.dravanix.app.games;

class TileAnimStarter implements Runnable {

	final TszGame game;

	TileAnimStarter(TszGame everyloop) {
		this.game = everyloop;
	}

	@Override
	public void run() {
		// Tile 0's size sets the pivot used for all eight tiles.
		game.flashAnimation.centerX = game.gameViews[0].getWidth() / 2.0f;
		game.flashAnimation.centerY = game.gameViews[0].getHeight() / 2.0f;
		for (int i = 0; i < 8; i++) {
			game.gameViews[i].startAnimation(game.flashAnimation);
		}
		game.handler.postDelayed(new AnimStarterFollowUp(this), 700);
	}
}
