/*
 * Runs a one-time book refresh in the background when a module update is flagged. Back on the UI
 * thread, it picks one of three startup paths. Cached data and the unpacked resource file exist:
 * courses load and delayedTask runs after 5 s. Only the data file exists: handler messages 4 and 3
 * are sent. Config update pending or data file missing: ResDataDownloadTask fetches the data.
 */
package com.dravanix.app;

import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dravanix.IntentActions;
import com.dravanix.MyApplication;
import com.dravanix.R;
import com.dravanix.common.utils.PathUtils;
import com.dravanix.common.utils.PrefsUtils;

import java.io.File;

/**
 * Startup step that refreshes book data after a module update, then either shows content directly
 * or first downloads the data file (ResDataDownloadTask).
 */
class StartupUpdateTask extends AsyncTask<String, Integer, String> {
	final StartupActivity activity;
	private boolean ready = true;
	private String taskTag = "UpdataDataTask";
	long elapsedTime = 0;

	StartupUpdateTask(StartupActivity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... path) {
		// Only a flagged module update does this work. Storing the module version and clearing the
		// flag afterwards means the book refresh runs once per update.
		if (MyApplication.getInstance().isModuleUpdated()) {
			activity.progressBar.setMax(125);
			activity.progressBar.setProgress(5);
			BookDataStore.getInstance(activity.appContext).updateBooks();

			PrefsUtils.put(activity.appContext, PrefsUtils.KEY_MODULE_VERSION,
					MyApplication.getInstance().getModuleVersion());
			MyApplication.getInstance().setModuleUpdated(false);
		}
		// The result is always "OK", so the check in onPostExecute passes for every run of this
		// task.
		return "OK";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result.equals("OK")) {
			if (activity.progressBar != null) {
				activity.progressBar.setProgress(15);
				activity.progress = 20;
			}
			boolean flag = MyApplication.getInstance().isCfgUpdated();
			File localFile = new File(
					IntentActions.dataFilePath);
			// 计时
			long startTime = System.currentTimeMillis();
			// A pending config update or a missing data file sends control to the download branch
			// below.
			if (!flag && localFile.exists()) {
				String resPath = activity.getFilesDir().getAbsolutePath();
				String dataPath = new StringBuilder(resPath).append(File.separator)
						.append(PathUtils.RESOURCE_FILE_NAME).toString();
				// The data file exists but the resource file in the app's files directory does
				// not. Message 4 is sent now and message 3 close to 5 s after startTime. For
				// example, 30 ms elapsed gives a delay of 4970 ms.
				if (localFile.exists() && !new File(dataPath).exists()) {
					activity.handler.sendEmptyMessage(4);
					activity.handler.sendEmptyMessageDelayed(3,
							5000L - (System.currentTimeMillis() - startTime));
				} else {
					activity.loadCourses();
					activity.loadDownloadState();
					activity.handler.postDelayed(activity.delayedTask, 5000);
				}
			} else {
				// The download path needs a progress bar, so one is looked up and sized here if
				// the activity has none. Its max is 101.
				if (activity.progressBar == null) {
					activity.progressBar = (ProgressBar) activity.findViewById(R.id.progressBar1);
					LinearLayout.LayoutParams params = activity.createLinearLayoutParams(370, 40, 0, 20);
					params.gravity = Gravity.CENTER;
					activity.progressBar.setLayoutParams(params);
					activity.progressBar.setMax(101);
				}
				// execute returns at once, so courses and download state load without waiting for
				// the download to finish.
				new ResDataDownloadTask(activity).execute(new String[] { IntentActions.dataFilePath });
				activity.loadCourses();
				activity.loadDownloadState();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
	}
}
