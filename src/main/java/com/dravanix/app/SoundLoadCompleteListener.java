/*
 * SoundPool load listener that plays each sample as soon as it loads with status 0 and unloads it
 * for any other status.
 */
package com.dravanix.app;

import android.media.SoundPool;

class SoundLoadCompleteListener implements SoundPool.OnLoadCompleteListener {
    final ItemListActivity activity;

    SoundLoadCompleteListener(ItemListActivity activity){
        this.activity = activity;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        if (status == 0) {
            // The fifth argument of play is the loop count, so the chosen soundVolumes entry sets
            // how many extra times the sample repeats. Entry 0 is used for soundIds[0] and entry 1
            // for every other sample.
            int volume = activity.soundVolumes[1];
            if (sampleId == activity.soundIds[0]) {
                volume = activity.soundVolumes[0];
            }

            soundPool.play(sampleId, 1, 1, 1, volume, 1);
        } else {
            soundPool.unload(sampleId);
        }
    }
}
