/*
 * Posted 1200 ms after a passing handwriting submission. On step 4 it reverses the 700 ms fade
 * from HandwritingSubmitHandler, bringing view 4000 from 0.1 back to full alpha over 500 ms. When
 * moduleId equals shiZiModuleId, it also plays the evaluation voice.
 */
package com.dravanix.app.HappyEnglish;

import android.animation.ObjectAnimator;

import com.dravanix.common.utils.NativeMethodUtils;

/**
 * Delayed task for evaluation voice after drawing completes
 */
class EvaluationTask implements Runnable {
    final HandwritingSubmitHandler owner;

    EvaluationTask(HandwritingSubmitHandler handler) {
        owner = handler;
    }

    @Override
    public void run() {
        if (4 == owner.owner.currentStep) {
            if (owner.owner.shiZiModuleId == owner.owner.moduleId)
                owner.owner.playVoice(NativeMethodUtils.MiaoHongGetVoiceData(owner.owner.handle, "书写演练-书写评价", ""));
            ObjectAnimator.ofFloat(owner.owner.findViewById(4000), "alpha", 0.1f, 1).setDuration(500).start();
        }
    }
}
