/*
 * Runs when the delete popup is confirmed for one book. It removes the book's file, resets its
 * download row and book row, and clears the entry's state. It then sets the row's buttons back to
 * offer a fresh download and closes the popup.
 */
package com.dravanix.app;

import android.content.ContentValues;
import android.view.View;
import android.widget.PopupWindow;

import com.dravanix.R;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.common.utils.DbUtils;
import com.dravanix.db.StudyProvider;
import com.dravanix.db.entity.RecordEntry;

import java.io.File;

/**
 * OK of the delete popup: the book's file goes, its book and download rows read "not downloaded"
 * again, and the row offers the download.
 */
class ConfirmDeleteListener implements View.OnClickListener {
    final DownloadClickListener listener;
    private final RecordEntry entry;
    private final DownloadItemViewHolder holder;
    private final PopupWindow popupWindow;

    ConfirmDeleteListener(DownloadClickListener listener, RecordEntry entry, DownloadItemViewHolder holder, PopupWindow popupWindow) {
        this.listener = listener;
        this.entry = entry;
        this.holder = holder;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View view) {
        // The activity's context is needed for both database updates below.
        DownloadActivity activity = this.listener.adapter.activity;
        // The entry's value is the book's key in three places: the file name under RES_DIR, the
        // download table's title and the book table's name.
        String name = this.entry.getValue();
        // The return value of delete is ignored, so a file that is already gone does not stop the
        // reset of the rows.
        new File(AppConstants.RES_DIR + AppConstants.toFileName(name)).delete();
        ContentValues download = new ContentValues();
        download.put("isfinished", 0);
        download.put("isupdata", 0);
        download.put("posite", 0);
        download.put("completeposite", 0);
        DbUtils.update(activity.context, StudyProvider.downloadUri, download, DbUtils.buildWhere("title", name));
        ContentValues book = new ContentValues();
        book.put("isdownload", 0);
        book.put("path", "");
        DbUtils.update(activity.context, StudyProvider.bookUri, book, DbUtils.buildWhere("name", name));
        // Index 0 means not downloaded, and DetailItemClickListener opens a book only at index 1,
        // so the row stops opening the book from here on.
        this.entry.setIndex(0);
        this.entry.setOrder(0);
        this.entry.setProgress(0);
        this.holder.downloadButton.setText(R.string.download_status_download);
        this.holder.downloadButton.setBackgroundResource(R.drawable.download_status_download_shape);
        // The tag goes with the download label and shape set above, so a later click on this
        // button starts a new download.
        this.holder.downloadButton.setTag("Start");
        this.holder.updateButton.setVisibility(View.GONE);
        this.holder.progressBar.setProgress(0);
        this.holder.progressBar.setVisibility(View.VISIBLE);
        // The popup is dismissed last, after the file, rows and buttons have all been reset.
        this.popupWindow.dismiss();
    }
}
