/*
 * Tints selectedTextView a translucent orange (0xCCFF8C00) while an animation runs, then sets it
 * black and clears the reference so later animations leave that view alone. The null checks let
 * the animation run without effect when no view is selected.
 */
package com.dravanix.app.HappyEnglish;

import android.graphics.Color;
import android.view.animation.Animation;

/**
 * Animation listener for text color transitions
 */
class TextColorAnimListener implements Animation.AnimationListener {
    final TheGJYB owner;

    TextColorAnimListener(TheGJYB activity) {
        owner = activity;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {
        if (owner.selectedTextView != null)
            owner.selectedTextView.setTextColor(0xCCFF8C00);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (owner.selectedTextView != null) {
            owner.selectedTextView.setTextColor(Color.BLACK);
            owner.selectedTextView = null;
        }
    }
}
