/*
 * Plays each sample as soon as SoundPool finishes loading it, at full volume, priority 1 and
 * normal rate.
 */
package com.dravanix;

import android.media.SoundPool;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener {

	final BaseActivity activity;

	SoundLoadListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		// A status of 0 means the load succeeded; any other status unloads the sample so it does
		// not stay in the pool.
		if (status == 0) {
			// The loop count is chosen by sample id, e.g. the sample in soundIds[0] uses
			// soundLoops[0] and every other sample uses soundLoops[1].
			soundPool.play(sampleId, 1, 1, 1,
					(sampleId == activity.soundIds[0]) ? activity.soundLoops[0]
							: activity.soundLoops[1], 1);
		} else {
			soundPool.unload(sampleId);
		}
	}
}
