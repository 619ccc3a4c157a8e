/*
 * Closes the delete popup and does nothing else, so the file, the database rows and the row's
 * buttons keep their state; the DownloadClickListener is held alongside the window.
 */
package com.dravanix.app;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Cancel of the delete popup: the book stays.
 */
class CancelDeleteListener implements View.OnClickListener {
    final DownloadClickListener listener;
    private final PopupWindow popupWindow;

    CancelDeleteListener(DownloadClickListener listener, PopupWindow popupWindow) {
        this.listener = listener;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View view) {
        this.popupWindow.dismiss();
    }
}
