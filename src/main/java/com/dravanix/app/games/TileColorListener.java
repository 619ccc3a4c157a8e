/*
 * Flips the selected tiles' faces halfway through each flash animation, and flipState makes this
 * happen once per run.
 */
package com.dravanix.app.games;

import android.widget.TextView;

import com.dravanix.ui.animation.InterpolationListener;

class TileColorListener implements InterpolationListener {

	final TszGame game;

	TileColorListener(TszGame everyloop) {
		this.game = everyloop;
	}

	@Override
	public void onInterpolate(float interpolatedTime) {
		// Early frames reset the flag, so the next run of the animation can flip again.
		if (interpolatedTime < 0.1f) {
			game.flashAnimation.flipState = 0;

		}
		if (interpolatedTime >= 0.5f && game.flashAnimation.flipState == 0) {
			// With no selection the flag stays 0, so later frames try again.
			if (game.selectedViews.size() == 0) {
				return;
			}
			game.flashAnimation.flipState = 1;
			final int color = game.selectedViews
					.get(game.selectedViews.size() - 1).getCurrentTextColor();
			for (int i = 0; i < game.selectedViews.size(); i++) {
				TextView tv = game.selectedViews.get(i);
				if (null != tv) {
					// The last selected tile's colour sets the direction: transparent text means
					// face-down, so text is shown (white in type 3, black otherwise) over drawable
					// 6; visible text is hidden behind drawables[lastChoice].
					if (0 == color) {
						if (3 == game.gameType) {
							tv.setTextColor(0xffffffff);
						} else {
							tv.setTextColor(0xff000000);
						}

						tv.setRotation(0);
						tv.setBackground(game.drawables[6]);

					} else {
						tv.setTextColor(0x00000000);
						tv.setBackground(game.drawables[game.lastChoice]);
					}
				}
			}
		}
	}

}
