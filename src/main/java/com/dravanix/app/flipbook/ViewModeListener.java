package com.dravanix.app.flipbook;

import com.dravanix.ui.widget.flip.SizeChangedObserver;

class ViewModeListener implements SizeChangedObserver {
    final PoetryActivity activity;


    ViewModeListener(PoetryActivity activity) {
        this.activity = activity;
    }

    /**
     * Every size change sets view mode 1; both arguments are ignored.
     */
    @Override
    public void onSizeChanged(int width, int height) {
        activity.flipView.setViewMode(1);
    }

}
