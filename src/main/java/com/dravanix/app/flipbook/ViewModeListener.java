package com.dravanix.app.flipbook;

import com.dravanix.ui.widget.flip.FlipEventListener;

class ViewModeListener implements FlipEventListener {
    final PoetryActivity activity;


    ViewModeListener(PoetryActivity activity) {
        this.activity = activity;
    }

    /**
     * Every flip event sets view mode 1; both arguments are ignored.
     */
    @Override
    public void onFlipEvent(int paramInt1, int paramInt2) {
        activity.flipView.setViewMode(1);
    }

}
