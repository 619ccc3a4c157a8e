package com.dravanix.app.coverflow;

import android.view.View;
import android.widget.PopupWindow;

import com.dravanix.DownloadFunWithIconActivity;
import com.dravanix.R;
import com.dravanix.app.download.DownloadTask;
import com.dravanix.db.entity.RecordEntry;

/**
 * An OnClickListener that continues downloading an unfinished item.
 */
class DownloadClickListener implements View.OnClickListener {
    final CoverFlowActivity activity;
    private final String keyword;
    private final CoverFlowItemView item;
    private final PopupWindow popup;

	DownloadClickListener(CoverFlowActivity activity, String keyword,
			CoverFlowItemView item, PopupWindow popup) {
        this.activity = activity;
        this.keyword = keyword;
        this.item = item;
        this.popup = popup;
	}
	
        @Override
        public void onClick(View v) {
        	activity.playSound(R.raw.clickenter, 0);
        	
        	RecordEntry mRecordInfo = null;
        	String bookId = null;
        	// This takes the first record whose value contains the keyword. If none matches, both
        	// stay null.
        	for(int i = 0; i < ((DownloadFunWithIconActivity) activity.context).recordList.size(); i++) {
            	RecordEntry candidate = ((DownloadFunWithIconActivity) activity.context).recordList.get(i);
            	if(candidate.getValue().contains(keyword)) {
            		mRecordInfo = candidate;
            		bookId = candidate.getValue();
            		break;
            	}
            }
            
            // A download starts only if a record matched and the item is not queued and not
            // stored locally. Otherwise only the sound plays and the popup stays open.
            if(bookId != null && !activity.isInTaskList(bookId) && !activity.hasLocalItem(bookId)) {
                
             	item.getProgressBar().setVisibility(View.VISIBLE);
                item.getProgressBackground().setVisibility(View.VISIBLE);
                item.getStatusText().setVisibility(View.VISIBLE);
            
            	// While other tasks are running, the item shows the waiting text instead of a
            	// percentage.
            	if(((DownloadFunWithIconActivity) activity.context).taskQueue.size() > 0) {	
                    item.getStatusText().setText(R.string.coverflowitem_waitting);
                }
            
                // The record's index is reset to 0 before it is handed back to the download
                // manager.
                mRecordInfo.setIndex(0);
	            ((DownloadFunWithIconActivity) activity.context).downloadManager.insertTask(mRecordInfo);
	            DownloadTask mDownLoadTask = ((DownloadFunWithIconActivity) activity.context).downloadManager.findDownloaderByName(bookId);
	            if (null != mDownLoadTask) {
	                mDownLoadTask.start();
	            }
	        
				activity.playSound(R.raw.clickenter, 0);
				popup.dismiss();
            }
        }

    }
