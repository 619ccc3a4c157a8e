/*
 * Runs after the tile flash started by TileAnimStarter and empties the game's shared selection
 * list.
 */
package com.dravanix.app.games;

class AnimStarterFollowUp implements Runnable {

	final TileAnimStarter owner;

	AnimStarterFollowUp(TileAnimStarter everyloop) {
		this.owner = everyloop;
	}

	@Override
	public void run() {
		owner.game.selectedViews.clear();
	}
}
