/*
 * Swaps the owner's list adapter by message code, then sends empty message 0 to the hosting
 * ItemListActivity's handler. Code 0 shows installedApps with an app-management adapter, and code
 * 1 shows studyRecords with a study-history adapter. Any other code is ignored.
 */
package com.dravanix.app;

import android.os.Handler;
import android.os.Message;

import com.dravanix.ui.adapter.AppManageAdapter;
import com.dravanix.ui.adapter.StudyHistoryAdapter;

class AdapterSwitchHandler extends Handler {
    final ItemDetailFragment owner;

    AdapterSwitchHandler(ItemDetailFragment itemDetailFragment) {
        owner = itemDetailFragment;
    }

    @Override
    public void handleMessage(Message message) {
        // Codes 0 and 1 are the ones LoadFirstListRunnable and LoadSecondListRunnable send after
        // filling these two lists.
        switch (message.what) {
            case 0:
                // owner.context must be an ItemListActivity, or the cast after this line throws.
                this.owner.listView.setAdapter(new AppManageAdapter(this.owner.context, this.owner.installedApps));
                ((ItemListActivity) this.owner.context).handler.sendEmptyMessage(0);
                return;
            case 1:
                this.owner.listView.setAdapter(new StudyHistoryAdapter(this.owner.context, this.owner.studyRecords));
                ((ItemListActivity) this.owner.context).handler.sendEmptyMessage(0);
                return;
            default:
                return;
        }
    }
}
