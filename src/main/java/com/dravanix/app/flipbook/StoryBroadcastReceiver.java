/*
 * Moves the flip view in response to the player's broadcasts. An open-poetry broadcast carries a
 * PlayLocation: with sound on it selects a chapter row, and with sound off it turns the page at
 * the end of playback. A next-page broadcast with sound on turns the page after 500 ms if
 * auto-flip is on. Each broadcast first reloads the chapter texts unless the current page is 0.
 */
package com.dravanix.app.flipbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.common.utils.PrefsUtils;

class StoryBroadcastReceiver extends BroadcastReceiver {
    final StoryActivity activity;

    StoryBroadcastReceiver(StoryActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (activity.flipView.getCurrentIndex() != 0) {
            activity.loadChapterTexts(activity.flipView.getCurrentIndex());
        }
        int location;
        int i;
        int totalTime;
        // Chapter-row sync needs a non-empty chapterTimes. pendingIndex remembers the row, so a
        // repeated location within the same chapter changes nothing.
        if ("android.intent.action.DRAVANIX.OPENPOETRYBOOK".equals(action) && activity.chapterTimes.size() != 0) {
            location = intent.getIntExtra("PlayLocation", 0);
            i = activity.findChapterIndex(location);
            if (i != activity.pendingIndex) {
                activity.pendingIndex = i;
                activity.flipView.setCurrentRow(activity.pendingIndex);
                activity.flipView.setCurrentIndexEX(activity.flipView.getIndex());
            }
        }
        if ("android.intent.action.DRAVANIX.STORYBOOKNEXTPAGE".equals(action) && activity.speakEnabled) {
            if (activity.turnPageEnabled) {
                activity.flipView.postDelayed(new NextPageDelayedRunnable(this), 500);
            }
            activity.flipView.setCanFlip(true);
        }
        // With sound off, PlayLocation defaults to 200 and is compared with the native total time
        // for the page and play mode. For a total of 5000, a location of 5000 or more turns the
        // page once, because lastTotalTime then equals 5000 and blocks repeats while the total
        // stays the same.
        if ("android.intent.action.DRAVANIX.OPENPOETRYBOOK".equals(action) && !activity.speakEnabled) {
            location = intent.getIntExtra("PlayLocation", 200);
            i = PrefsUtils.getInt(activity.context, PrefsUtils.KEY_PLAY_MODE);
            totalTime = NativeMethodUtils.SceneGetTotoalTime(activity.touchStartY, i, activity.flipView.getCurrentIndex(), -1);
            if (location >= totalTime && activity.lastTotalTime != totalTime) {
                activity.lastTotalTime = totalTime;
                if (activity.turnPageEnabled) {
                    activity.pageFlipListener.stopPlayback();
                    activity.flipView.postDelayed(new OpenPoetryDelayedRunnable(this), 800);
                } else {
                    activity.startPlayerService();
                }
                activity.flipView.setCanFlip(true);
            }
        }
    }
}
