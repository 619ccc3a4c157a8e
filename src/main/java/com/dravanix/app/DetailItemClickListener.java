package com.dravanix.app;

import android.view.View;
import android.widget.AdapterView;

import com.dravanix.db.entity.RecordEntry;

/**
 * A row of the right list opens its book once it is downloaded.
 */
class DetailItemClickListener implements AdapterView.OnItemClickListener {
    final DownloadActivity activity;

    DetailItemClickListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RecordEntry entry = this.activity.filteredBooks.get(position);
        if (entry.getIndex() == 1) {
            this.activity.openBook(entry.getValue());
        }
    }
}
