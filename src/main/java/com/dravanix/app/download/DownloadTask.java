package com.dravanix.app.download;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.dravanix.R;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.common.utils.DbUtils;
import com.dravanix.db.StudyProvider;
import com.dravanix.db.entity.RecordEntry;
import com.dravanix.ui.ViewInflater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * One download slot of DownloadManager. It downloads its entry, whose value is the file name on
 * the server, from the server base URL into AppConstants.DOWNLOAD_DIR under the coded name
 * (AppConstants.encodeName), through a ".tmp" file that a later run resumes. Each run is a thread
 * of its own; after a run ends the slot can take another entry (setTask) and run again.
 * It reports to its callback and its status handler, both on the handler's thread (the callback
 * sends DownloadManager's one broadcast intent, which that thread changes too): message 1 with the
 * entry for progress, 8 with the name for a network error (the task pauses and keeps what it has).
 */
public class DownloadTask implements Runnable {
	static final int IDLE = 0, WAITING = 1, RUNNING = 2, FINISHED = 3, FAILED = 4, PAUSED = 5;

	Context context;
	/** Screen that shows this task's popups, set by setCallback. */
	Activity activity;
	RecordEntry entry;
	DownloadCallback callback;
	int state = IDLE;
	/** Set when the stored part is to be dropped: the next run starts from zero. */
	boolean restarted;
	private Context appContext;
	private final String serverUrl;
	private Handler statusHandler;
	private volatile boolean paused;

	public DownloadTask(Context ctx, String serverUrl) {
		this.context = ctx;
		this.serverUrl = serverUrl;
	}

	public void setContext(Context ctx) {
		appContext = ctx;
	}

	public void setCallback(Activity activity) {
		this.activity = activity;
	}

	/** Takes an entry; it waits until start or resumeTask. */
	public synchronized void setTask(RecordEntry newEntry, DownloadCallback cb, Handler handler) {
		entry = newEntry;
		callback = cb;
		statusHandler = handler;
		state = WAITING;
		entry.setDownloadState(1);
		cb.onReadyToDownload(entry.getValue());
	}

	public RecordEntry getEntry() {
		return entry;
	}

	/** The name (server file name) of the entry. */
	public String getName() {
		return entry.getValue();
	}

	/** Whether the slot can take another entry: it has none waiting, running or paused. */
	public synchronized boolean isIdle() {
		return state != WAITING && state != RUNNING && state != PAUSED;
	}

	/** Whether a download is under way, running or paused. */
	public synchronized boolean isActive() {
		return state == RUNNING || state == PAUSED;
	}

	/** 1 while downloading, else 0. */
	public synchronized int getStatus() {
		return state == RUNNING ? 1 : 0;
	}

	/** Starts or continues the download of the entry, unless it is running already. */
	public synchronized void start() {
		if (entry != null && state != RUNNING) {
			state = RUNNING;
			paused = false;
			new Thread(this, getName()).start();
		}
	}

	public void resumeTask() {
		start();
	}

	/** Pauses (or, with false, resumes) the download when name is this task's entry. */
	public void pause(String name, boolean pause) {
		if (entry != null && entry.getValue().equals(name)) {
			if (pause) {
				paused = true;
			} else {
				start();
			}
		}
	}

	/**
	 * The user's stop: the download pauses and keeps what it has. On the screen of setCallback a
	 * popup then asks whether to drop it (it starts from zero next time) or to go on.
	 */
	public void stopDownload(String name) {
		pause(name, true);
		if (activity != null) {
			View view = ViewInflater.inflate2(activity, R.layout.download_stop_dialog);
			PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			Button resetButton = (Button) view.findViewById(R.id.bokpc);
			Button goOnButton = (Button) view.findViewById(R.id.bcanclepc);
			resetButton.setOnClickListener(new ResetClickListener(this, popupWindow));
			goOnButton.setOnClickListener(new DismissClickListener(this, popupWindow));
			view.setOnKeyListener(new KeyNavigationListener(this, popupWindow, resetButton, goOnButton));
			goOnButton.requestFocus();
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
	}

	/** Ends the slot's work: a running download stops, and the slot is idle. */
	public synchronized void stopTask() {
		paused = true;
		state = IDLE;
	}

	@Override
	public void run() {
		RecordEntry current = entry;
		String name = current.getValue();
		File file = new File(AppConstants.DOWNLOAD_DIR + AppConstants.encodeName(name));
		File part = new File(file.getPath() + AppConstants.TEMP_SUFFIX);
		if (restarted) {
			part.delete();
			restarted = false;
		}
		long done = part.length();
		statusHandler.post(() -> callback.onConnecting(name));
		try {
			String path = new URI(null, null, name, null).toASCIIString();
			HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(15000);
			connection.setRequestProperty("Range", "bytes=" + done + "-");
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				connection.disconnect();
				end(FAILED);
				statusHandler.post(() -> callback.onFailed(name));
				return;
			}
			if (code == HttpURLConnection.HTTP_OK) {
				done = 0;
			}
			long total = done + connection.getContentLength();
			statusHandler.post(() -> callback.onStarted(name));
			try (InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(part, done > 0)) {
				byte[] buffer = new byte[8192];
				for (int n; !paused && (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
					done += n;
					current.setPosition(done);
					current.setProgress(total > 0 ? (int) (done * 100 / total) : 0);
					statusHandler.obtainMessage(1, current).sendToTarget();
				}
			} finally {
				connection.disconnect();
			}
			if (paused) {
				saveProgress(name, done, current.getProgress());
				end(PAUSED);
				return;
			}
			part.renameTo(file);
			saveFinished(name, file.getPath(), done);
			current.setIndex(1);
			current.setOrder(0);
			end(FINISHED);
			statusHandler.post(() -> callback.onFinished(current));
		} catch (IOException | java.net.URISyntaxException e) {
			saveProgress(name, done, current.getProgress());
			end(PAUSED);
			statusHandler.obtainMessage(8, name).sendToTarget();
		}
	}

	private synchronized void end(int newState) {
		if (state == RUNNING) {
			state = newState;
		}
	}

	private void saveProgress(String name, long position, int progress) {
		ContentValues values = new ContentValues();
		values.put("posite", position);
		values.put("completeposite", progress);
		DbUtils.update(context, StudyProvider.downloadUri, values, DbUtils.buildWhere("title", name));
	}

	/** The download row is finished and the book row points at the file. */
	private void saveFinished(String name, String path, long size) {
		ContentValues values = new ContentValues();
		values.put("posite", size);
		values.put("completeposite", 100);
		values.put("isfinished", 1);
		values.put("isupdata", 0);
		DbUtils.update(context, StudyProvider.downloadUri, values, DbUtils.buildWhere("title", name));
		ContentValues book = new ContentValues();
		book.put("path", path);
		book.put("isdownload", 1);
		book.put("isupdata", 0);
		DbUtils.update(context, StudyProvider.bookUri, book, DbUtils.buildWhere("name", name));
	}
}
