/*
 * Judges the selected tiles: with one selection it waits, and with two or more it compares the
 * first two. If both are the same view or their texts differ, every selected tile flashes and
 * ClearMatchTask clears the selection 500 ms later. If the texts are equal, both tiles are hidden
 * and the list is emptied.
 */
package com.dravanix.app.games;

import android.view.View;
import android.widget.TextView;

import com.dravanix.R;

class MatchChecker implements Runnable {

	final TszGame game;

	MatchChecker(TszGame everyloop) {
		this.game = everyloop;
	}

	@Override
	public void run() {
		// An empty list passes both checks and does nothing.
		if (1 == game.selectedViews.size()) {
			return;
		}
		if (game.selectedViews.size() >= 2) {
			if (game.selectedViews.get(0) == game.selectedViews.get(1)
					|| !game.selectedViews.get(0).getText().equals(
							game.selectedViews.get(1).getText())) {
				int tileLen = game.selectedViews.size();
				for (int i = 0; i < tileLen; i++) {
					game.selectedViews.get(i)
							.startAnimation(game.flashAnimation);
				}
				game.findViewById(R.id.vbg).postDelayed(new ClearMatchTask(this), 500);
				return;
			}
			for (int i = 0; i < 2; i++) {
				game.selectedViews.get(i)
						.setVisibility(View.INVISIBLE);
				game.selectedViews.get(i).setEnabled(true);
			}
			game.selectedViews.clear();
			// Only an exact score of 52 registers the screen receiver again.
			if (52 == game.score) {
				game.registerScreenReceiver();
			}

		}
	}
}
