/*
 * Polls every 50 ms until TheGJYB.phase or gates is 0, then loads the round for the current game
 * type. If the game is paused, it detaches the load listener so new samples don't auto-play, and
 * pauses the pool.
 */
package com.dravanix.app.games;

import com.dravanix.app.HappyEnglish.TheGJYB;

class TszGameWaitTask implements Runnable {
	final TszGame tszGame;

	TszGameWaitTask(TszGame game) {
		tszGame = game;
	}
	
	@Override
	public void run() {
		if(tszGame.isFinishing())
			return;
		if(TheGJYB.phase==0||tszGame.gates==0){
			tszGame.isFirstLaunch=false;
			tszGame.loadRound(tszGame.gameType);
			if(tszGame.isPaused) {
				tszGame.soundPlayer.setOnLoadCompleteListener(null);
				tszGame.soundPlayer.autoPause();
			}
		}else
			tszGame.handler.postDelayed(this, 50);
	}
}
