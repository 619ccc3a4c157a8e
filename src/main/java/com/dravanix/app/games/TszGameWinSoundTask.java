/*
 * Loads a named clip from the native store into the sound pool with the load listener detached, so
 * it loads without auto-playing; the listener stays detached afterwards, and failures are ignored.
 */
package com.dravanix.app.games;

import com.dravanix.common.utils.NativeMethodUtils;

class TszGameWinSoundTask implements Runnable {
	final TszGame tszGame;

	TszGameWinSoundTask(TszGame game) {
		tszGame = game;
	}
	
	@Override
	public void run() {
		try {
			if(tszGame.soundPlayer!=null&&!tszGame.isFinishing()){
				tszGame.soundPlayer.setOnLoadCompleteListener(null);
				tszGame.soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(tszGame.nativeHandle,"游戏过关音效",""),0);
			}
		} catch (Exception e) {
		}

	}
}
