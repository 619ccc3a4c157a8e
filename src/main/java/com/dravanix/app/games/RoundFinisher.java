/*
 * Ends a round. While moduleId is at or above moduleDaDiShu, it resets the score and the first
 * gate round count and loads the next game type in a fixed cycle. Otherwise it caps the error
 * counts, returns three scores in the result intent and closes the activity.
 */
package com.dravanix.app.games;

import android.app.Activity;

import com.dravanix.R;

class RoundFinisher implements Runnable {

	final TszGame game;

	RoundFinisher(TszGame everyloop) {
		this.game = everyloop;
	}

	@Override
	public void run() {
		if (game.moduleId >= game.moduleDaDiShu) {
			game.score = 0;
			game.gateRounds[0] = 0;
			// Types cycle 3→8→5→3 and 4→6→7→4; any other type is reloaded unchanged.
			switch (game.gameType) {
			case 3:
				game.gameType = 8;
				break;
			case 4:
				game.gameType = 6;
				break;
			case 5:
				game.gameType = 3;
				break;
			case 6:
				game.gameType = 7;
				break;
			case 7:
				game.gameType = 4;
				break;
			case 8:
				game.gameType = 5;
				break;
			}
			game.loadRound(game.gameType);
			return;
		}
		// The caps keep each score at 34 or more: 22 errors ×3, 33 ×2 and 66 ×1 each remove 66
		// points from 100.
		if (game.gateErrors[0] > 22) {
			game.gateErrors[0] = 22;
		}
		if (game.gateErrors[1] > 33) {
			game.gateErrors[1] = 33;
		}
		if (game.gateErrors[2] > 66) {
			game.gateErrors[2] = 66;
		}
		game.resultIntent.putExtra("score0", 100 - game.gateErrors[0] * 3); // 加入返回的值
		game.resultIntent.putExtra("score1", 100 - game.gateErrors[1] * 2); // 加入返回的值
		game.resultIntent.putExtra("score2", 100 - game.gateErrors[2] * 1); // 加入返回的值
		game.setResult(Activity.RESULT_OK, game.resultIntent);
		game.finish();
		game.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

}
