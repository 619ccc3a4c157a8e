/*
 * Purges all pending callbacks and messages from the handlers of game views 0 to 10; the null
 * token matches every queued item.
 */
package com.dravanix.app.games;

class CancelTileCallbacks implements Runnable {

	final TszGame game;

	CancelTileCallbacks(TszGame everyloop) {
		this.game = everyloop;
	}

	@Override
	public void run() {
		for (int i = 0; i < 11; i++) {
			game.gameViews[i].getHandler().removeCallbacksAndMessages(null);
		}

	}
}
