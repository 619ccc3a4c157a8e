/*
 * Wobbles a random tile for game types 3, 4, 7 and 8. It reschedules itself on view vbg every 100
 * ms, or every 1000 ms while paused or on first launch. Other types end the loop, since nothing is
 * reposted.
 */
package com.dravanix.app.games;

import com.dravanix.R;

class TileShaker implements Runnable {

	final TszGame game;

	TileShaker(TszGame everyloop) {
		this.game = everyloop;
	}

	@Override
	public void run() {
		int index;
		if (4 == game.gameType || 3 == game.gameType
				|| 8 == game.gameType || 7 == game.gameType) {
			if (game.isPaused || game.isFirstLaunch) {
				if (!game.isFinishing()) {
					game.findViewById(R.id.vbg).postDelayed(this, 1000);
				}
				return;
			}
			index = game.random.nextInt(6);
			// Types 3 and 8 pick among eight tiles instead of six; a pick that is in the selection
			// is straightened and skipped.
			if (3 == game.gameType || 8 == game.gameType) {
				index = game.random.nextInt(8);
				// a tile that is currently selected is not shaken
				int i;
				// The empty loop scans the selection for the picked view; ending below the size
				// means it was found.
				for (i = 0; i < game.selectedViews.size()
						&& game.gameViews[index] != game.selectedViews.get(i); i++)
					;
				if (i < game.selectedViews.size()) {
					game.gameViews[index].setRotation(0);
					index = -1;
				}
			}
			// Only tiles with zero translationY move.
			if (-1 != index && 0 == game.gameViews[index].getTranslationY()) {
				// Type 7 shifts sideways, cycling 0, -10, 10 and back to 0 px; other types rotate
				// through the same degree cycle.
				if (7 == game.gameType) {
					if (0 == game.gameViews[index].getTranslationX()) {
						game.gameViews[index].setTranslationX(-10);
					} else if (game.gameViews[index].getTranslationX() < 0) {
						game.gameViews[index].setTranslationX(10);
					} else {
						game.gameViews[index].setTranslationX(0);
					}
				} else {// shaking
					if (0 == game.gameViews[index].getRotation()) {
						game.gameViews[index].setRotation(-10);
					} else if (game.gameViews[index].getRotation() < 0) {
						game.gameViews[index].setRotation(10);
					} else {
						game.gameViews[index].setRotation(0);
					}
				}
			}

			// Rescheduling stops once the activity is finishing.
			if (!game.isFinishing()) {
				game.findViewById(R.id.vbg).postDelayed(this, 100);
			}
		}

	}
}
