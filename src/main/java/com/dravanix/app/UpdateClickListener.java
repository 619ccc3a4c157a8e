/*
 * Puts the entry and its row back into a not yet downloaded state, then starts the new download by
 * clicking the row's download button.
 */
package com.dravanix.app;

import android.view.View;

import com.dravanix.R;
import com.dravanix.db.entity.RecordEntry;

/**
 * Update button of a downloaded book whose catalog entry changed: the book is downloaded anew,
 * through the row's download button.
 */
class UpdateClickListener implements View.OnClickListener {
    final DownloadAdapter adapter;
    private final RecordEntry entry;
    private final DownloadItemViewHolder holder;

    UpdateClickListener(DownloadAdapter adapter, RecordEntry entry, DownloadItemViewHolder holder) {
        this.adapter = adapter;
        this.entry = entry;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // Runs first, so the adapter's state for this name is reset before the download button
        // acts on it.
        this.adapter.resetDownloadState(this.entry.getValue());
        this.entry.setIndex(0);
        this.entry.setOrder(0);
        this.holder.updateButton.setVisibility(View.GONE);
        this.holder.progressBar.setVisibility(View.VISIBLE);
        this.holder.downloadButton.setText(R.string.download_status_download);
        // Text and tag are set before performClick, so the download button's listener, which runs
        // inside that call, sees the start state.
        this.holder.downloadButton.setTag("Start");
        this.holder.downloadButton.performClick();
    }
}
