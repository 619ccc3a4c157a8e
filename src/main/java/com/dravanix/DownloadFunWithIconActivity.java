package com.dravanix;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import com.dravanix.app.coverflow.ImageCache;
import com.dravanix.app.download.DownloadManager;
import com.dravanix.app.download.DynamicArray;
import com.dravanix.db.StudyProvider;
import com.dravanix.db.entity.RecordEntry;

import java.util.List;

/**
 * Base of a screen that downloads books from their icons (CoverFlowActivity): the app's download
 * queue and its lists from MyApplication, as AudioBaseActivity takes them, and the images of the
 * app's data file.
 */
public class DownloadFunWithIconActivity extends BaseActivity {

	/** The download records of the catalog (value = file name on the server), as the loading screen read them. */
	public List<RecordEntry> recordList;
	/** Tasks that a download slot has taken. */
	public DynamicArray<RecordEntry> taskQueue;
	/** Tasks waiting for a free slot. */
	public DynamicArray<RecordEntry> localTasks;
	public DownloadManager downloadManager;
	/** Images of the data file ResData5.zpf. */
	public ImageCache resourceManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resourceManager = new ImageCache();
		recordList = MyApplication.getInstance().getAllItems();
		taskQueue = MyApplication.getInstance().getExtraItems();
		localTasks = MyApplication.getInstance().getMainItems();
		downloadManager = MyApplication.getInstance().getResourceLoader();
	}

	@Override
	protected void onDestroy() {
		resourceManager.close();
		super.onDestroy();
	}

	public void showNetworkDialog() {
		Toast.makeText(this, R.string.check_version_failed, Toast.LENGTH_SHORT).show();
	}

	/** Reads the download records again from the download table. */
	public void refreshItems() {
		recordList.clear();
		Cursor cursor = getContentResolver().query(StudyProvider.downloadUri,
				StudyProvider.downloadColumns, null, null, "title");
		while (cursor.moveToNext()) {
			RecordEntry record = new RecordEntry(cursor.getString(0), cursor.getString(1), cursor.getInt(2));
			record.setIndex(cursor.getInt(3));
			record.setOrder(cursor.getInt(4));
			recordList.add(record);
		}
		cursor.close();
	}
}
