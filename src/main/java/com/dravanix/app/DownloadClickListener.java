/*
 * Handles a press on a row's download button. It first posts the enter sound, then picks an action
 * from the button's text and tag and from the task captured when the row was bound. Delete text
 * opens a full-screen confirmation popup whose buttons hand off to ConfirmDeleteListener and
 * CancelDeleteListener. An active task is stopped or resumed, and an inactive one is started after
 * network and free-space checks. Otherwise a "Wait" tag takes the book out of the activity's
 * remoteBooks and mainItems lists, and any other tag creates a task through the download manager.
 * That new task is either started or the row is marked as waiting. The tags compared here are the
 * ones DownloadAdapter and DownloadHandler set.
 */
package com.dravanix.app;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dravanix.BaseActivity;
import com.dravanix.R;
import com.dravanix.app.download.DownloadTask;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.common.utils.NetworkUtils;
import com.dravanix.common.utils.SizeUtils;
import com.dravanix.db.entity.RecordEntry;
import com.dravanix.ui.ViewInflater;
import com.dravanix.ui.sound.ClickSoundHelper;

class DownloadClickListener implements View.OnClickListener {
    final DownloadAdapter adapter;
    private final DownloadTask task;
    private final RecordEntry entry;
    private final DownloadItemViewHolder holder;

    DownloadClickListener(DownloadAdapter adapter, DownloadTask task, RecordEntry entry, DownloadItemViewHolder holder) {
        this.adapter = adapter;
        this.task = task;
        this.entry = entry;
        this.holder = holder;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The sound is posted to the handler, so it plays after this click is handled rather than
        // inside it.
        this.adapter.activity.handler.post(new PlayEnterSoundRunnable(this));
        // The choice uses the shown text, not the tag. This matters because DownloadHandler shows
        // the delete text at 100 percent while leaving the tag as "Stop".
        if (((TextView) view).getText().equals(this.adapter.activity.getResources().getString(R.string.download_status_delete))) {
            // Ask for confirmation before deleting the downloaded file
            View dialogView = ViewInflater.inflate2(this.adapter.activity.context, R.layout.download_delete_downloaded_file_dialog);
            // MATCH_PARENT makes the popup fill the screen, and focusable lets it take key events.
            PopupWindow popupWindow = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            ((LinearLayout) dialogView.findViewById(R.id.cancletask)).setLayoutParams(this.adapter.activity.createLinearLayoutParams(686, 405, 0, 0));
            LinearLayout titlePart = (LinearLayout) dialogView.findViewById(R.id.part1);
            LinearLayout.LayoutParams titleParams = this.adapter.activity.createLinearLayoutParams(175, 48, 20, 15);
            titleParams.gravity = Gravity.CENTER_VERTICAL;
            titlePart.setLayoutParams(titleParams);
            LinearLayout messagePart = (LinearLayout) dialogView.findViewById(R.id.part2);
            LinearLayout.LayoutParams messageParams = this.adapter.activity.createLinearLayoutParams(376, 47, 0, 80);
            messageParams.gravity = Gravity.CENTER_HORIZONTAL;
            messagePart.setLayoutParams(messageParams);
            LinearLayout buttonPart = (LinearLayout) dialogView.findViewById(R.id.part4);
            LinearLayout.LayoutParams buttonParams = this.adapter.activity.createLinearLayoutParams(336, 86, 0, 70);
            buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
            buttonPart.setLayoutParams(buttonParams);
            buttonPart.setFocusable(true);
            dialogView.setFocusableInTouchMode(true);
            Button okButton = (Button) dialogView.findViewById(R.id.bokpc);
            // Focus starts on the confirm button, so a key press acts on it unless the user moves
            // away.
            okButton.requestFocus();
            okButton.setLayoutParams(this.adapter.activity.createLinearLayoutParams(128, 67, 0, 0));
            Button cancelButton = (Button) dialogView.findViewById(R.id.bcanclepc);
            cancelButton.setLayoutParams(this.adapter.activity.createLinearLayoutParams(128, 67, 65, 0));
            // The key listener gets both buttons and the popup so it can handle keys on the dialog
            // as a whole.
            dialogView.setOnKeyListener(new DeleteDialogKeyListener(this, popupWindow, okButton, cancelButton));
            ClickSoundHelper.bindClickSound(okButton, R.raw.clickenter, (BaseActivity) this.adapter.activity.context);
            ClickSoundHelper.bindClickSound(cancelButton, R.raw.clickreturn, (BaseActivity) this.adapter.activity.context);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.showAtLocation(dialogView, Gravity.CENTER, 0, 0);
            // Confirming receives the entry and holder so the row can be updated once the file is
            // deleted.
            okButton.setOnClickListener(new ConfirmDeleteListener(this, this.entry, this.holder, popupWindow));
            cancelButton.setOnClickListener(new CancelDeleteListener(this, popupWindow));
        } else if (this.task != null && this.task.isActive()) {
            if (view.getTag().equals("Stop")) {
                // The activity is set as the callback before stopping, so it is told about the
                // stop. Any tag other than "Stop" resumes the task.
                this.task.setCallback(this.adapter.activity);
                this.task.stopDownload(this.entry.getValue());
                if (DownloadActivity.DEBUG) {
                    Log.i(DownloadActivity.TAG, "--Stop--");
                }
            } else {
                this.task.resumeTask();
                if (DownloadActivity.DEBUG) {
                    Log.i(DownloadActivity.TAG, "--recovery--");
                }
            }
        } else if (this.task != null && view != null && !view.getTag().equals("Restart")) {
            if (!NetworkUtils.isConnected(this.adapter.activity.context)) {
                // With no network, the screen's status is refreshed instead of starting anything.
                this.adapter.activity.refreshStatus();
            } else if (AppConstants.getFreeSpace() - this.entry.getSize() / SizeUtils.BYTES_PER_MB < 200L) {
                Toast.makeText(this.adapter.activity.context,
                        this.adapter.activity.context.getResources().getString(R.string.Insufficient_disk_space), Toast.LENGTH_SHORT).show();
            } else if (view.getTag().equals("Stop")) {
                // Stopping also drops every remoteBooks entry with the same value, so the book is
                // no longer counted as remote.
                this.task.stopDownload(this.entry.getValue());
                for (int i = 0; i < this.adapter.activity.remoteBooks.size(); i++) {
                    if (this.adapter.activity.remoteBooks.get(i).getValue().equals(this.entry.getValue())) {
                        this.adapter.activity.remoteBooks.removeAt(i);
                    }
                }
            } else {
                this.task.start();
                if (DownloadActivity.DEBUG) {
                    Log.i(DownloadActivity.TAG, "--start--");
                }
            }
        } else {
            // Reached when there is no task, or when an inactive task's button carries "Restart".
            if (view.getTag() != null && view.getTag().equals("Wait")) {
                // Cancel a queued download
                for (int i = 0; i < this.adapter.activity.remoteBooks.size(); i++) {
                    if (this.adapter.activity.remoteBooks.get(i).getValue().equals(this.entry.getValue())) {
                        this.adapter.activity.remoteBooks.removeAt(i);
                    }
                }
                for (int i = 0; i < this.adapter.activity.mainItems.size(); i++) {
                    if (this.adapter.activity.mainItems.get(i).getValue().equals(this.entry.getValue())) {
                        this.adapter.activity.mainItems.removeAt(i);
                    }
                }
                // The row is reset to its download look with tag "Start", then adjusted for index
                // and order the same way getView would.
                this.holder.downloadButton.setText(R.string.download_status_download);
                this.holder.downloadButton.setTag("Start");
                this.holder.downloadButton.setBackgroundResource(R.drawable.download_status_download_shape);
                this.holder.progressBar.setProgress(0);
                if (this.entry.getIndex() == 1) {
                    this.holder.downloadButton.setText(R.string.download_status_delete);
                    this.holder.downloadButton.setBackgroundResource(R.drawable.download_status_delete_shape);
                    this.holder.downloadButton.setEnabled(true);
                    this.holder.progressBar.setVisibility(View.GONE);
                }
                if (this.entry.getOrder() == 1) {
                    this.holder.progressBar.setVisibility(View.GONE);
                    this.holder.updateButton.setVisibility(View.VISIBLE);
                    this.holder.updateButton.setBackgroundResource(R.drawable.download_status_update_shape);
                }
                // Cancelling a queued book needs no network or space check, so it returns here.
                return;
            }
            if (!NetworkUtils.isConnected(this.adapter.activity.context)) {
                this.adapter.activity.refreshStatus();
            } else if (AppConstants.getFreeSpace() - this.entry.getSize() / SizeUtils.BYTES_PER_MB < 200L) {
                Toast.makeText(this.adapter.activity.context,
                        this.adapter.activity.context.getResources().getString(R.string.Insufficient_disk_space), Toast.LENGTH_SHORT).show();
            } else {
                if (view.getTag() != null && view.getTag().equals("Stop")) {
                    // The row's child 2 tag is used as the book name to find a running task. If
                    // one is found, it is stopped instead of starting a new one.
                    String tag = (String) ((LinearLayout) view.getParent()).getChildAt(2).getTag();
                    DownloadTask runningTask = this.adapter.activity.downloadManager.findDownloaderByName(tag);
                    if (runningTask != null) {
                        runningTask.setCallback(this.adapter.activity);
                        runningTask.stopDownload(tag);
                        return;
                    }
                }
                // The Integer tag on the first child of the row's child 4 is used as a position in
                // filteredBooks. getView stores the position on the progress bar's tag.
                Integer tag = (Integer) ((LinearLayout) ((LinearLayout) view.getParent()).getChildAt(4)).getChildAt(0)
                        .getTag();
                RecordEntry record = this.adapter.activity.filteredBooks.get(tag);
                // insertTask runs before the lookup. A null result means no downloader was made
                // for the record yet, so the row is shown as waiting.
                this.adapter.activity.downloadManager.insertTask(record);
                DownloadTask newTask = this.adapter.activity.downloadManager.findDownloaderByName(record.getValue());
                if (newTask != null) {
                    newTask.start();
                    this.holder.downloadButton.setText(R.string.download_status_stop);
                    this.holder.downloadButton.setBackgroundResource(R.drawable.download_status_cancle_shape);
                    this.holder.downloadButton.setTag("Stop");
                    // The button stays disabled until DownloadHandler's progress or stop message
                    // enables it again.
                    this.holder.downloadButton.setEnabled(false);
                } else {
                    // The row's child 3 is treated as the download button here, instead of the
                    // holder's.
                    Button leftBtn = (Button) ((LinearLayout) view.getParent()).getChildAt(3);
                    leftBtn.setText(R.string.download_status_wait);
                    leftBtn.setBackgroundResource(R.drawable.download_status_wait_shape);
                    leftBtn.setTag("Wait");
                }
            }
        }
    }
}
