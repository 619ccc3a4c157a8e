/*
 * Moves the target tile down in 10 px steps, reposting itself until it nears the screen's bottom.
 * It then stops the given stream, arms the completion listener and plays the named sound from the
 * native handle.
 */
package com.dravanix.app.games;

import android.view.View;

import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.common.utils.ScreenUtils;

class TileDropTask implements Runnable {

	final TszGame game;
	private final int streamId;

	TileDropTask(TszGame any, int id) {
		game = any;
		streamId = id;
	}

	@Override
	public void run() {
		View target = game.gameViews[game.targetIndex];
		// Example: bottom 500 on a 1000 px screen needs 48 steps to reach 980.
		if (target.getBottom() + target.getTranslationY() < ScreenUtils.screenHeight - 20) {
			target.setTranslationY(target.getTranslationY() + 10);
			game.handler.post(this);
		} else {
			game.soundPlayer.stop(streamId);
			game.mediaPlayer.setOnCompletionListener(game.completionListener);
			game.playVoice(NativeMethodUtils.GeneralGetVoiceData(game.nativeHandle,
					"打地鼠-答对音效", ""));
		}
	}

}
