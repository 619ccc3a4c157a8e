/*
 * Sets the flip view's view mode to 1 on every size change of the observed view, so a resize
 * always leaves the view in that mode.
 */
package com.dravanix.app.flipbook;

import com.dravanix.ui.widget.flip.SizeChangedObserver;

class PageModeListener implements SizeChangedObserver {
    final StoryActivity activity;

    PageModeListener(StoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        this.activity.flipView.setViewMode(1);
    }
}
