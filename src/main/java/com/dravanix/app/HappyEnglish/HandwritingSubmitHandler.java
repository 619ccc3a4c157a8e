/*
 * Decides whether a handwriting attempt on canvas 8888 may advance. getStep returns 0 while the
 * demonstration is still drawing. It returns -1 when, with moduleId equal to shiZiModuleId, the
 * stroke check rates a drawn attempt below 1. Otherwise it returns 1, locks the canvas and
 * schedules DelayedSubmitTask to click button 4002.
 */
package com.dravanix.app.HappyEnglish;

import android.animation.ObjectAnimator;

import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.ui.myControl.StepProvider;
import com.dravanix.ui.myControl.TztMiaoHong;

/**
 * Step provider for handwriting submission
 */
class HandwritingSubmitHandler implements StepProvider {
    final TheGJYB owner;

    HandwritingSubmitHandler(TheGJYB activity) {
        owner = activity;
    }

    @Override
    public int getStep() {
        if (owner.isDrawing) return 0;
        TztMiaoHong canvas = (TztMiaoHong) owner.findViewById(8888);
        // Only drawn attempts are rated; an empty canvas skips the check and submits.
        if (owner.shiZiModuleId == owner.moduleId && canvas.points.size() != 0) {
            // Rating stays -1 without strokeData; -1 and 0 both keep the default voice and reject
            // the attempt.
            int rating = -1;
            if (canvas.strokeData != null)
                rating = NativeMethodUtils.MiaoHongBiHuaVerifyXY(owner.handle, 0, 0, canvas.getWidth(),
                        canvas.getHeight(), canvas.strokeData, canvas.strokeData.length);
            String voiceName = "书写演练-书写不好";
            if (1 == rating)
                voiceName = "书写演练-书写一般";
            else if (2 == rating)
                voiceName = "书写演练-书写很好";
            owner.playVoice(NativeMethodUtils.MiaoHongGetVoiceData(owner.handle, voiceName, ""));
            if (rating < 1) return -1;
        }
        canvas.setEnabled(false);
        owner.findViewById(4002).postDelayed(new DelayedSubmitTask(this), 200);

        // Example: with biHuaNum 3 and playCount 3, every stroke has played, so view 4000 fades
        // out over 700 ms and EvaluationTask fades it back at 1200 ms.
        if (owner.playCount >= owner.biHuaNum) {
            ObjectAnimator.ofFloat(owner.findViewById(4000), "alpha", 1f, 0.1f).setDuration(700).start();
            owner.findViewById(4002).postDelayed(new EvaluationTask(this), 1200);
        }
        return 1;
    }
}
