/*
 * Delayed step that empties the selection list after a mismatched pair has flashed.
 */
package com.dravanix.app.games;

class ClearMatchTask implements Runnable {

	final MatchChecker owner;

	ClearMatchTask(MatchChecker everyloop) {
		this.owner = everyloop;
	}

	@Override
	public void run() {
		owner.game.selectedViews.clear();
	}
}
