/*
 * Receives messages sent to DownloadManager's status handler and turns them into broadcasts on the
 * manager's shared intent. Message 6 is only logged. Message 8 pauses every task, empties the
 * active queue and broadcasts action 8 with the name in msg.obj. Any other message is a progress
 * update whose RecordEntry is broadcast as action 1, at most once per sendInterval milliseconds.
 */
package com.dravanix.app.download;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dravanix.db.entity.RecordEntry;

class DownloadHandler extends Handler {
    final DownloadManager manager;

    DownloadHandler(DownloadManager manager1) {
        this.manager = manager1;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 6) {
            if (DownloadManager.debugEnabled) {
                Log.i(DownloadManager.logTag, "File is Error");
            }
        } else if (msg.what == 8) {
            this.manager.pauseAll(true);
            for(int i = 0 ; i < this.manager.activeQueue.size() ; ++i){
                if (DownloadManager.debugEnabled) {
                    RecordEntry rd = this.manager.activeQueue.get(i);
                    if(rd != null){
                        Log.i(DownloadManager.logTag, "delete work item" + rd.getValue());
                    }
                }
                // Decrementing i cancels the loop's increment, so each pass removes the current
                // head until the queue is empty.
                this.manager.activeQueue.removeAt(i--);
            }
            synchronized (this.manager.broadcastIntent) {
                this.manager.broadcastIntent.putExtra("action", msg.what);
                this.manager.broadcastIntent.putExtra("name", (String)msg.obj);
                this.manager.context.sendBroadcast(this.manager.broadcastIntent);
            }

        } else {
            // Updates that come within sendInterval of the last send are dropped. For example,
            // with 500 and a last send at 1000, a message at 1400 is skipped and one at 1600 goes
            // out.
            if (System.currentTimeMillis() - this.manager.lastSendTime > (long)this.manager.sendInterval) {
                RecordEntry entry = (RecordEntry)msg.obj;
                synchronized (this.manager.broadcastIntent) {
                    this.manager.broadcastIntent.putExtra("action", 1);
                    this.manager.broadcastIntent.putExtra("name", entry.getValue());
                    this.manager.broadcastIntent.putExtra("size", entry.getProgress());
                    this.manager.context.sendBroadcast(this.manager.broadcastIntent);
                }
                this.manager.lastSendTime = System.currentTimeMillis();
            }
        }
    }
}
