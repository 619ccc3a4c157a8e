/*
 * Gives new words through TdishuView.setWord to tagged tiles among the first eleven once they are
 * not visible, and the target tile gets targetWord. Clearing the tag marks a tile done, and the
 * task reposts itself every 10 ms while visible tagged tiles remain.
 */
package com.dravanix.app.games;

import android.view.View;

import java.util.ArrayList;

class WordTileRefresher implements Runnable {

	final TszGame game;

	WordTileRefresher(TszGame everyloop) {
		this.game = everyloop;
	}

	@Override
	public void run() {
		int moved = 0;
		for (int i = 0; i < 11; i++) {
			if (null != game.gameViews[i].getTag()) {
				// The pool copy is refilled when empty, so nextInt gets a positive bound.
				if (game.remainingWords.size() == 0) {
					game.remainingWords = (ArrayList<String>) game.wordPool
							.clone();
				}
				moved++;
				if (game.gameViews[i].getVisibility() != View.VISIBLE) {
					int selection = game.random
							.nextInt(game.remainingWords.size());
					if (i == game.targetIndex) {
						((TdishuView) game.gameViews[i])
								.setWord(game.targetWord);
					} else {
						((TdishuView) game.gameViews[i])
								.setWord(game.remainingWords.get(selection));
						game.remainingWords.remove(selection);
					}
					game.gameViews[i].setEnabled(true);
					game.gameViews[i].setTag(null);
					moved--;
				}
			}
		}
		// moved counts the tagged tiles still visible in this pass.
		if (moved > 0 && !game.isFinishing()) {
			game.gameViews[0].postDelayed(this, 10);
		}
	}
}
