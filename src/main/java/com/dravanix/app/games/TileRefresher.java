/*
 * Refreshes rotated tiles among the first six. Each one whose translationY is below tile 0's
 * height gets a word and a background, and its rotation, alpha and scale are reset. It reposts
 * itself every 10 ms while a rotated tile is still too low.
 */
package com.dravanix.app.games;

import android.widget.TextView;

import java.util.ArrayList;

class TileRefresher implements Runnable {

	final TszGame game;

	TileRefresher(TszGame everyloop) {
		this.game = everyloop;
	}

	@Override
	public void run() {
		int moved = 0;
		for (int i = 0; i < 6; i++) {
			if (0 != game.gameViews[i].getRotation()) {
				// A drained pool copy is refilled so nextInt never gets a zero bound.
				if (game.remainingWords.size() == 0) {
					game.remainingWords = (ArrayList<String>) game.wordPool
							.clone();
				}
				moved++;
				if (game.gameViews[i].getTranslationY() < game.gameViews[0]
						.getHeight()) {
					int selection = game.random
							.nextInt(game.remainingWords.size());
					game.gameViews[i].animate().cancel();
					// The target tile always gets targetWord, and only the other tiles' words are
					// removed, so words don't repeat until the pool refills.
					if (i == game.targetIndex) {
						((TextView) game.gameViews[i])
								.setText(game.targetWord);
					} else {
						((TextView) game.gameViews[i])
								.setText(game.remainingWords.get(selection));
						game.remainingWords.remove(selection);
					}
					// Background index is selection mod 6; for example, selection 8 picks
					// drawables[2].
					game.gameViews[i].setBackground(game.drawables[selection
							% 6]);
					game.gameViews[i].setEnabled(true);
					game.gameViews[i].setRotation(0);
					game.gameViews[i].setAlpha(1f);
					game.gameViews[i].setScaleX(1);
					game.gameViews[i].setScaleY(1);
					moved--;
				}
			}
		}
		// moved counts the rotated tiles left unreset in this pass.
		if (moved > 0 && !game.isFinishing()) {
			game.gameViews[0].postDelayed(this, 10);
		}
	}
}
