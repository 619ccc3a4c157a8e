/*
 * A PlayerControl that only keeps a reference to its AudioPlayActivity.
 */
package com.dravanix.app.audioplay;

class ActivityCallbackListener implements PlayerControl {
    final AudioPlayActivity activity;

    ActivityCallbackListener(AudioPlayActivity activity) {
        this.activity = activity;
    }
}
