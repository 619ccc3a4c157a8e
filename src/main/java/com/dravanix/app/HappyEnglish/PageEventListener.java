package com.dravanix.app.HappyEnglish;

import android.view.MotionEvent;

/**
 * Event listener interface for page widget
 */
public interface PageEventListener {
    /**
     * Callbacks for page flips, corner drags and raw touch events.
     */
    void onFlipStateChanged(boolean isFlipped, int sign);

    void onCornerDrag(int cornerX, int cornerY);

    void onTouchEvent(MotionEvent event);
}
