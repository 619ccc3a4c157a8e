/*
 * Applies playback updates from messages to AudioPlayActivity on the handler's thread. It holds
 * the activity only weakly, so a queued message doesn't keep it alive, and messages that arrive
 * after the activity is collected are dropped. Message 1 carries the position in arg1 and the
 * total in arg2; message 2 carries a string for the playlist adapter.
 */
package com.dravanix.app.audioplay;

import android.os.Handler;
import android.os.Message;

import com.dravanix.R;
import com.dravanix.ui.adapter.PlaylistAdapter;

import java.lang.ref.WeakReference;

class PlayHandler extends Handler {
    WeakReference<AudioPlayActivity> activityRef;

    PlayHandler(AudioPlayActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        AudioPlayActivity activity = this.activityRef.get();
        if (activity == null) {
            return;
        }
        switch(msg.what) {
            case 1:
                // The max, total time and play-button image are set once, by the first message
                // with a positive total while the max is still 0.
                if (activity.seekBar.getMax() == 0 && msg.arg2 > 0) {
                    activity.seekBar.setMax(msg.arg2);
                    activity.totalTimeView.setText(AudioUtil.formatTime((double)msg.arg2));
                    activity.playButton.setImageResource(R.drawable.play_pause_selector);
                }

                activity.seekBar.setProgress(msg.arg1);
                activity.currentTimeView.setText(AudioUtil.formatTime((double)msg.arg1));
                break;
            case 2:
                activity.playlistAdapter = new PlaylistAdapter(activity.context, activity.playlist, (String)msg.obj, activity.coverLoader);
                activity.listView.setAdapter(activity.playlistAdapter);
                activity.coverLoader.enableLoading();
                activity.playlistAdapter.notifyDataSetChanged();
                activity.bindAdapterListener();
                // Posted rather than run, so hideRunnable executes after this message finishes.
                this.post(activity.hideRunnable);
                activity.bindSeekAndListListeners();
        }

    }
}
