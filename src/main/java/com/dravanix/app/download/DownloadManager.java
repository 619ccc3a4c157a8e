/*
 * Schedules RecordEntry downloads over a fixed array of DownloadTask slots. Entries enter the
 * pending queue through insertTask. assignTasks and onNetworkError move them to the active queue
 * and put new tasks in empty or idle slots, while refreshDownloaders hands idle tasks the next
 * pending entry or stops them. Each task reports back through the shared DownloadListener and
 * DownloadHandler, which broadcast state on broadcastIntent. Call setContext before any
 * assignment, because new tasks receive appContext when they are created.
 */
package com.dravanix.app.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.dravanix.db.entity.RecordEntry;

public class DownloadManager {
    private static final char[] keyChars = "91258976455555550abcdef".toCharArray();
    public static String secretId = "YOUR_APP_ID";
    public static String defaultCode = "0";
    public static String keyName = "demoKeyName";
    public static String encodedName = "%E8%94%B5%E9%AD%ED";
    Context context;                        //上下文
    private int downloaderCount;            //任务组的大小(能接受任务的容量)
    private DynamicArray<RecordEntry> pendingQueue; //传入的任务队列(待下载)
    DynamicArray<RecordEntry> activeQueue;  //活动队列(任务正直在下载)
    private DownloadTask[] downloaders;     //下载任务组
    private String savePath;                //存储路径
    static boolean debugEnabled = true;          //是否显示LOGI
    static String logTag = "DownloadHelper";
    private Handler handler = null;
    /**
     * One intent is reused for every broadcast, so an extra from an earlier send, such as "size",
     * stays until overwritten. The download threads (DownloadListener) and the main thread
     * (DownloadHandler) both fill and send it, each holding it meanwhile.
     */
    Intent broadcastIntent = new Intent("ZhHuiPPPPP");
    /**
     * The no-argument Handler constructor binds to the creating thread's Looper, so the manager
     * must be built on a thread that has one.
     */
    private Handler statusHandler = new DownloadHandler(this);
    private DownloadCallback listener = new DownloadListener(this);
    private Context appContext;
    /**
     * Time of the last progress broadcast, and the minimum gap in milliseconds between two. An
     * interval of 0 lets through any update that is at least 1 ms later.
     */
    long lastSendTime = 0;
    int sendInterval = 0;




    public DownloadManager(Context ctx, int arrayCount, DynamicArray<RecordEntry> taskQueue, DynamicArray<RecordEntry> runningQueue, String storagePath) {
        downloaderCount = arrayCount;
        context = ctx;
        pendingQueue = taskQueue;
        activeQueue = runningQueue;
        // Slots start empty and assignTasks fills them; downloaderCount stays equal to this
        // array's length.
        downloaders = new DownloadTask[arrayCount];
        savePath = storagePath;
    }

    /**
     * Returns the first slot whose entry value equals the name, or null if none does; every filled
     * slot must have an entry.
     */
    public DownloadTask findDownloaderByName(String taskName) {
        DownloadTask target = null;
        for (DownloadTask downloader : downloaders) {
            if (debugEnabled && downloader != null)
                Log.i(logTag, "getDownloaderByName:" + downloader.getEntry().getValue());
            if (downloader != null && downloader.getEntry().getValue().equals(taskName)) {
                if (debugEnabled) Log.i(logTag, "getDownloaderByName Find:" + taskName);
                target = downloader;
                break;
            }
        }
        return target;
    }

    public void assignTasks() {
        int idx = 0;
        // Walks the slots while entries are pending, skipping busy slots. For an empty or idle
        // slot, the next entry always moves to the active queue, but a new task is made there only
        // for an entry with index 0, or with index 1 and order 1. Any other entry gets no task,
        // and the same slot is tried with the next entry. Example: two slots, slot 0 busy and slot
        // 1 empty, with pending A (index 2) then B (index 0); A goes active without a task and B
        // takes slot 1.
        while (idx < downloaderCount) {
            if (!pendingQueue.isEmpty()) {
                if ((downloaders[idx] == null) || downloaders[idx].isIdle()) {
                    RecordEntry nextTask = pendingQueue.poll();
                    if (debugEnabled) Log.i(logTag, "assignTask:" + nextTask.getValue());
                    activeQueue.add(nextTask);
                    if (nextTask.getIndex() == 0) {
                        if (debugEnabled) Log.i(logTag, "assignTaskAAAAA:" + nextTask.getValue());
                        // A new task replaces any idle one in the slot; it is given its entry here
                        // but is not started.
                        DownloadTask newDownloader = new DownloadTask(context, savePath);
                        newDownloader.setContext(appContext);
                        downloaders[idx] = newDownloader;
                        downloaders[idx].setTask(nextTask, listener, statusHandler);
                        idx++;
                    }
                    if (nextTask.getIndex() == 1 && nextTask.getOrder() == 1) {
                        if (debugEnabled) Log.i(logTag, "assignTaskBBBBB:" + nextTask.getValue());
                        DownloadTask newDownloader = new DownloadTask(context, savePath);
                        newDownloader.setContext(appContext);
                        downloaders[idx] = newDownloader;
                        downloaders[idx].setTask(nextTask, listener, statusHandler);
                        idx++;
                    }
                } else {
                    idx++;
                }
            } else break;
        }
    }

    public void setContext(Context ctx) {
        appContext = ctx;
    }

    public void insertTask(RecordEntry newEntry) {
        if (debugEnabled) Log.i(logTag, "insertEx:" + newEntry.getValue());
        pendingQueue.add(newEntry);
        // New tasks are placed first, then refreshDownloaders runs over all filled slots.
        assignTasks();
        refreshDownloaders();
    }

    public void pauseAll(boolean shouldPause) {
        for (DownloadTask downloader : downloaders) {
            if (downloader != null) {
                // Each task gets its own name together with the flag; empty slots are skipped.
                downloader.pause(downloader.getName(), shouldPause);
            }
        }
    }

    /**
     * Runs the same assignment walk as assignTasks, except that a new task for an index-0 entry is
     * also started at once; a task for an index-1, order-1 entry is only set up.
     */
    public void onNetworkError() {
        Log.i("NetworkError", "WC---------------------->" + pendingQueue.size());
        int idx = 0;
        while (idx < downloaderCount) {
            if (!pendingQueue.isEmpty()) {
                if ((downloaders[idx] == null) || downloaders[idx].isIdle()) {
                    RecordEntry nextTask = pendingQueue.poll();
                    if (debugEnabled) Log.i(logTag, "assignTaskEx:" + nextTask.getValue());
                    activeQueue.add(nextTask);
                    if (nextTask.getIndex() == 0) {
                        if (debugEnabled) Log.i(logTag, "assignTaskExAAAAA:" + nextTask.getValue());
                        DownloadTask newDownloader = new DownloadTask(context, savePath);
                        newDownloader.setContext(appContext);
                        downloaders[idx] = newDownloader;
                        downloaders[idx].setTask(nextTask, listener, statusHandler);
                        idx++;
                        newDownloader.start();
                    }
                    if (nextTask.getIndex() == 1 && nextTask.getOrder() == 1) {
                        if (debugEnabled) Log.i(logTag, "assignTaskExBBBBB:" + nextTask.getValue());
                        DownloadTask newDownloader = new DownloadTask(context, savePath);
                        newDownloader.setContext(appContext);
                        downloaders[idx] = newDownloader;
                        downloaders[idx].setTask(nextTask, listener, statusHandler);
                        idx++;
                    }
                } else {
                    idx++;
                }
            } else break;
        }
    }

    public void refreshDownloaders() {
        for (int i = 0; i < downloaderCount; i++) {
            if (downloaders[i] != null) {
                // Only filled, idle slots change here; empty slots are left for assignTasks.
                if (downloaders[i].isIdle()) {
                    if (!pendingQueue.isEmpty()) {
                        RecordEntry taskToAssign = pendingQueue.poll();
                        activeQueue.add(taskToAssign);
                        downloaders[i].setTask(taskToAssign, listener, statusHandler);
                        // The existing task is reused and resumed with its new entry rather than
                        // replaced.
                        downloaders[i].resumeTask();
                        if (debugEnabled)
                            Log.i(logTag, "refreshDownloaderArray:" + taskToAssign.getValue());
                    } else {
                        downloaders[i].stopTask();
                        if (debugEnabled)
                            Log.i(logTag, "refreshDownloaderArray:" + downloaders[i].getEntry().getValue());
                    }
                }
            }
        }
    }

    /**
     * Removes the finished entry from the active queue; the entries of other tasks stay.
     */
    public void removeActiveTasks(RecordEntry finished) {
        for (int i = 0; i < activeQueue.size(); i++) {
            // Entries are compared by identity, so the caller must pass the same object that was
            // queued; only the first match is removed.
            if (activeQueue.get(i) == finished) {
                activeQueue.removeAt(i);
                break;
            }
        }
    }

}
