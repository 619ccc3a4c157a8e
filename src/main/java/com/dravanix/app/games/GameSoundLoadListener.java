/*
 * Auto-plays each sample as soon as SoundPool finishes loading it, finding the sample's slot in
 * GameSoundPool by id to fetch the value stored with it.
 */
package com.dravanix.app.games;

import android.media.SoundPool;

class GameSoundLoadListener implements SoundPool.OnLoadCompleteListener {
	final GameSoundPool soundPool;

	GameSoundLoadListener(GameSoundPool pool) {
		soundPool = pool;
	}

	@Override
	public void onLoadComplete(SoundPool pool, int sampleId, int status) {
		int i=0;
		for(i=0;i<soundPool.loadedCount;++i){
			if(soundPool.streamIds[i]==sampleId)
				break;
		}
		if(status==0){
			// The stored per-sample value goes into play's loop argument, so 0 plays once; volume
			// is full and priority 1.
			pool.play(sampleId, 1.0f, 1.0f, 1, soundPool.priorities[i], 1.0f);
		}
	}
}
