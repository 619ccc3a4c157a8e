package com.dravanix.app;

import android.database.Cursor;
import android.os.AsyncTask;

import com.dravanix.common.utils.DbUtils;
import com.dravanix.db.StudyProvider;
import com.dravanix.db.entity.RecordEntry;

/**
 * Rebuilds the activity's filtered book lists for one type index on a worker thread, then sends
 * message 20 so the handler can refresh.
 */
class LoadRecordsTask extends AsyncTask<Integer, Integer, Void> {
    final DownloadActivity activity;

    LoadRecordsTask(DownloadActivity downloadActivity) {
        this.activity = downloadActivity;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        // -1, a type that the list doesn't hold, shows nothing, as in updateDetailList.
        if (params[0] == -1) {
            return null;
        }
        this.activity.filteredBooks.clear();
        this.activity.titlelist.clear();
        if (this.activity.listAdapter != null) {
            this.activity.handler.sendEmptyMessage(21);
        }
        // Extra class clause appended to the type filter; downloadClass 4 replaces it with an empty
        // string, so only type is matched.
        String sql = " and " + DbUtils.whereEquals("class", "" + this.activity.downloadClass);
        // class 4 applies no class filter
        if (this.activity.downloadClass == 4) {
            sql = "";
        }
        // params[0] indexes list_left, and the resulting name is also kept as currentType.
        this.activity.currentType = this.activity.list_left.get(params[0]);
        Cursor cursor = this.activity.getContentResolver().query(StudyProvider.bookUri, StudyProvider.bookColumns, DbUtils.whereEquals("type", this.activity.currentType) + sql, null, null);
        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                String title = cursor.getString(0);
                int i = 0;
                while (i < this.activity.downloadAllData.size()) {
                    RecordEntry entity = this.activity.downloadAllData.get(i);
                    // i is not advanced after a match; the next pass finds the title in
                    // filteredTitles and moves on, so each title is added at most once.
                    if (!entity.getValue().equals(title) || this.activity.titlelist.contains(title)) {
                        i++;
                    } else {
                        this.activity.filteredBooks.add(entity);
                        this.activity.titlelist.add(title);
                    }
                }
            }
        }
        cursor.close();
        this.activity.handler.sendEmptyMessage(20);
        return null;
    }
}
