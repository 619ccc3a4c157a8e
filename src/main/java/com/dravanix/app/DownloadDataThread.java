/*
 * Runs a two-step refresh off the UI thread. If the module is flagged as updated, it reloads the
 * config into the book database, reloads download records, saves the module version and clears the
 * flag. It then downloads ResData5.zpf: success saves the resource version, failure sends message
 * 11. Message 10 follows whenever a step changed data, so a reload plus a failed download sends
 * 11, then 10.
 */
package com.dravanix.app;

import com.dravanix.MyApplication;
import com.dravanix.common.utils.PrefsUtils;

class DownloadDataThread extends Thread {
	final DownloadActivity activity;
	private DownloadActivity handlerActivity;
	public DownloadDataThread(DownloadActivity activity, DownloadActivity activity2) {
		super();
		this.activity = activity;
		this.handlerActivity = activity2;
	}

	@Override
	public void run() {
		boolean needNotify = false;
		if (MyApplication.getInstance().isModuleUpdated()) {
			// 重新加载模块
			StringBuilder bookData = activity.readConfigContent();

			activity.updateBookDatabase(bookData);

			activity.loadDownloadRecords();
			PrefsUtils.save(activity.context,
					PrefsUtils.moduleVersionKey,
					MyApplication.getInstance().getModuleVersion());
			MyApplication.getInstance().setModuleUpdated(false);

			needNotify = true;
		}

		if (activity.downloadFile(
				MyApplication.getInstance().getServerUrl() + "ResData5.zpf", 
				"ResData5.zpf")) {
			PrefsUtils.save(activity.context,
					PrefsUtils.resVersionKey,
					MyApplication.getInstance().getResVersionCode());
			MyApplication.getInstance().setCfgUpdated(false);

			needNotify = true;
		} else {
			handlerActivity.handler.sendEmptyMessage(11);
		}

		if (needNotify) {
			handlerActivity.handler.sendEmptyMessage(10);
		}
	}
}
