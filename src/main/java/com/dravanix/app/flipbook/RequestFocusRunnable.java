/*
 * Posted by ShowPanelClickListener after it opens the settings panel, so the panel requests focus
 * on a later turn of the handler.
 */
package com.dravanix.app.flipbook;

class RequestFocusRunnable implements Runnable {
    final ShowPanelClickListener listener;


    RequestFocusRunnable(ShowPanelClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.settingsView.requestFocus();
    }
}
