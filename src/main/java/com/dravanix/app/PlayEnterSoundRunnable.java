/*
 * Plays the enter click sound through the activity's context cast to BaseActivity;
 * DownloadClickListener posts it on every button press.
 */
package com.dravanix.app;

import com.dravanix.BaseActivity;
import com.dravanix.R;

class PlayEnterSoundRunnable implements Runnable {
    final DownloadClickListener listener;

    PlayEnterSoundRunnable(DownloadClickListener listener) {
        this.listener = listener;
    }

    @Override // java.lang.Runnable
    public void run() {
        ((BaseActivity) this.listener.adapter.activity.context).playSound(R.raw.clickenter, 0);
    }
}
