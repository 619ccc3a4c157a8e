/*
 * Cancels the given toast and finishes the handler's activity; DownloadHandler posts it 1.5
 * seconds after showing the network-inactive toast.
 */
package com.dravanix.app;

import com.dravanix.ui.myControl.CustomToast;

class DismissDialogAndFinish implements Runnable {
    private final CustomToast toast;
    final DownloadHandler handler;

    DismissDialogAndFinish(DownloadHandler handler, CustomToast toast) {
        this.handler = handler;
        this.toast = toast;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.toast.cancel();
        this.handler.activity.finish();
    }
}
