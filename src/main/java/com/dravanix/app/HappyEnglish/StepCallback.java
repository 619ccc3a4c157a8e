/*
 * Reacts to page-widget events, acting only on step 0. A flip start hides vNextStep and detaches
 * the media player's completion listener. A corner drag that lands on a page stops drawing, drops
 * pending handler work and lets EntryReadyTask re-enable the widget once that page's data exists.
 * A negative page index just shows vNextStep again.
 */
package com.dravanix.app.HappyEnglish;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.dravanix.R;
import com.dravanix.common.utils.NativeMethodUtils;

/**
 * Page transition callback for step handling
 */
class StepCallback implements PageEventListener {
    final TheGJYB owner;

    StepCallback(TheGJYB activity) {
        owner = activity;
    }

    @Override
    public void onCornerDrag(int direction, int pageIndex) {
        // Selection is cleared before the step check, so it resets on every step; only
        // onFlipStateChanged sets it again, and only on step 0.
        owner.pageWidget.setSelected(false);
        if (owner.currentStep != 0)
            return;

        if (pageIndex >= 0) {
            owner.pageWidget.setEnabled(false);
            owner.wordIndex = pageIndex;
            owner.handler.removeCallbacks(owner.checkRunnable);
            owner.isDrawing = false;
            if (owner.mediaPlayer != null)
                owner.mediaPlayer.setOnCompletionListener(null);
            if (owner.selectedTextView != null)
                owner.selectedTextView.setTextColor(Color.BLACK);
            // Drops every pending runnable on owner.handler, such as a queued DrawFrameTask or
            // slideshow pass, so none runs against the new page.
            owner.handler.removeCallbacksAndMessages(null);
            owner.stepLayout.post(new EntryReadyTask(this));
        } else {
            owner.findViewById(R.id.vNextStep).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // Only a null event plays the voice keyed 翻页; real touch events are ignored.
        if (event == null) {
            byte[] audio = NativeMethodUtils.MiaoHongGetVoiceData(owner.handle, "翻页", "");
            owner.playVoice(audio);
        }
    }

    @Override
    public void onFlipStateChanged(boolean isFlipping, int direction) {
        if (owner.currentStep != 0)
            return;
        owner.pageWidget.setSelected(true);
        if (owner.mediaPlayer != null)
            owner.mediaPlayer.setOnCompletionListener(null);
        owner.findViewById(R.id.vNextStep).setVisibility(View.INVISIBLE);
    }
}
