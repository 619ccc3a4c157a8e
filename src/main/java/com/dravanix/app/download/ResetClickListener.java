package com.dravanix.app.download;

import android.content.ContentValues;
import android.view.View;
import android.widget.PopupWindow;

import com.dravanix.common.utils.DbUtils;
import com.dravanix.db.StudyProvider;

/**
 * Popup button that either marks the task with state 7 or, in state PAUSED or RUNNING, resets its
 * download to zero.
 */
class ResetClickListener implements View.OnClickListener {
    final DownloadTask owner;
    private final PopupWindow popupWindow;

    ResetClickListener(DownloadTask owner1, PopupWindow popupWindow1) {
        this.owner = owner1;
        this.popupWindow = popupWindow1;
    }

    @Override
    public void onClick(View view) {
        // Outside states PAUSED and RUNNING only the state becomes 7; the database and entry are
        // left as they are.
        if (this.owner.state != DownloadTask.PAUSED && this.owner.state != DownloadTask.RUNNING) {
            this.owner.state = 7;
        } else {
            this.owner.restarted = true;
            this.owner.callback.onFailed(this.owner.entry.getValue());
            this.owner.state = DownloadTask.PAUSED;
            // The row is matched by title. Positions and flags are zeroed both in the database and
            // in the entry so the two agree.
            String where = DbUtils.buildWhere("title", this.owner.entry.getValue());
            ContentValues contentValues = new ContentValues();
            contentValues.put("completeposite", 0);
            contentValues.put("posite", 0);
            contentValues.put("isenabled", 0);
            contentValues.put("isfinished", 0);
            DbUtils.update(this.owner.context, StudyProvider.downloadUri, contentValues, where);
            this.owner.entry.setProgress(0);
            this.owner.entry.setPosition(0L);
            this.owner.entry.setProgress(0);
            this.owner.entry.setIndex(0);
            this.owner.entry.setOrder(0);
        }

        this.popupWindow.dismiss();
    }
}
