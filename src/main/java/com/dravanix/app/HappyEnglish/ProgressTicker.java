/*
 * Counts the activity's score up on its progress bar one point per 50 ms tick, reposting itself
 * through progressBar. At each of three thresholds it plays audioBytes and gives the matching view
 * the drawable held in the bar's tag. When the count reaches the score or 100, or the activity is
 * finishing, it pauses voicePlayer and schedules PlayVoiceWaiter with resultBytes after 200 ms. It
 * then releases the SoundPool and sets the next-step button images.
 */
package com.dravanix.app.HappyEnglish;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.dravanix.R;
import com.dravanix.ui.StateDrawableFactory;

class ProgressTicker implements Runnable {

    private final byte[] audioBytes;

    private final byte[] resultBytes;

    ProgressTicker(TheGJYB activity, byte[] audioBytes, byte[] resultBytes) {
        this.activity = activity;
        this.audioBytes = audioBytes;
        this.resultBytes = resultBytes;
    }

    public void run() {
        // Leaving the pass step (BACK) ends the count: its views are gone.
        if (6 != activity.currentStep)
            return;
        // While paused, the sound is held and the tick retries every 500 ms without counting.
        if (activity.isPaused) {
            if (activity.soundPool != null) {
                activity.soundPool.autoPause();
            }
            activity.progressBar.postDelayed(this, 500L);
            return;
        }
        activity.soundPool.autoResume();
        // 继续进度增加
        activity.progressBar.setProgress(++activity.rewardIndex);
        ((TextView)activity.findViewById(7001)).setText(activity.rewardIndex + "");
        // The thresholds default to 60, 80 and 95, and the band that contains the score is
        // replaced by the score itself. Example: score 87 gives 95, 87 and 60, so badges fire at
        // 60 and 87 and the count stops before 95.
        int level3, level2, level1;
        if (activity.score >= 95) {
            level3 = activity.score;
            level2 = 80;
            level1 = 60;
        } else if (activity.score >= 80) {
            level3 = 95;
            level2 = activity.score;
            level1 = 60;
        } else if (activity.score >= 60) {
            level3 = 95;
            level2 = 80;
            level1 = activity.score;
        } else {
            level3 = 95;
            level2 = 80;
            level1 = 60;
        }
        if (activity.rewardIndex == level3) {
            activity.playSoundData(audioBytes, 0);
            activity.findViewById(5003).setBackground((Drawable)activity.progressBar.getTag());
        } else if (activity.rewardIndex == level2) {
            activity.playSoundData(audioBytes, 0);
            activity.findViewById(5002).setBackground((Drawable)activity.progressBar.getTag());
        } else if (activity.rewardIndex == level1) {
            activity.playSoundData(audioBytes, 0);
            activity.findViewById(5001).setBackground((Drawable)activity.progressBar.getTag());
        }
        if (activity.rewardIndex < activity.score && activity.rewardIndex < 100 && !activity.isFinishing()) {
            // 继续
            activity.progressBar.postDelayed(this, 50);
        } else {
            // 结束
            activity.voicePlayer.pause();
            if (activity.mediaPlayer != null) {
                activity.mediaPlayer.setLooping(false);
                activity.mediaPlayer.setOnCompletionListener(null);
                activity.progressBar.postDelayed(new PlayVoiceWaiter(this, resultBytes), 200L);
            }
            if (activity.soundPool != null) {
                activity.soundPool.release();
                activity.soundPool = null;
            }
            // Clearing the tag drops the badge drawable once the count is done.
            activity.progressBar.setTag(null);
            activity.findViewById(R.id.vNextStep).setBackground(StateDrawableFactory.createStateDrawable(activity,
                    activity.loadBitmap("继续", ""), activity.loadBitmap("继续-bit", "")));
        }
    }

    final TheGJYB activity;
}
