/*
 * Click handler for a popup button that resumes the owning DownloadTask and then dismisses the
 * popup.
 */
package com.dravanix.app.download;

import android.view.View;
import android.widget.PopupWindow;

class DismissClickListener implements View.OnClickListener {
    final DownloadTask owner;
    private final PopupWindow popupWindow;

    DismissClickListener(DownloadTask owner1, PopupWindow popupWindow1) {
        this.owner = owner1;
        this.popupWindow = popupWindow1;
    }

    @Override
    public void onClick(View view) {
        this.owner.resumeTask();
        this.popupWindow.dismiss();
    }
}
