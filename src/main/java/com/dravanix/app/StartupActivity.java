/*
 * Shows the splash screen: it lays out the logo, title and animation, plays the hello.zaf
 * animation and posts a StartupInitRunnable one second after onCreate. Package-private helpers
 * read the setup flag from the cfg preferences, start the data update task, and rebuild the
 * application's shared course, recent, favourite and tag lists from StudyProvider tables. The
 * music player receives this activity's handler only when the configuration is unchanged and the
 * data file exists. onDestroy releases the animation and detaches that handler.
 */
package com.dravanix.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dravanix.BackgroundMusic;
import com.dravanix.BaseActivity;
import com.dravanix.IntentActions;
import com.dravanix.MyApplication;
import com.dravanix.R;
import com.dravanix.TimeLog;
import com.dravanix.common.utils.DbUtils;
import com.dravanix.common.utils.DensityUtils;
import com.dravanix.db.StudyProvider;
import com.dravanix.db.entity.RecordEntry;
import com.dravanix.ui.GifImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StartupActivity extends BaseActivity {
	private GifImageView animPlayer = null;
	Context appContext = null;

	private BackgroundMusic soundPlayer = null;
	Runnable delayedTask = new StartupFinishRunnable(this);
	Handler handler = new StartupHandler(this);
	boolean started = false;
	ProgressBar progressBar = null;
	int progress = 0;

	final boolean isFirstRun() {
		SharedPreferences prefs = getSharedPreferences("cfg",
				Context.MODE_PRIVATE);
		// Returns true only when cfg INT equals 1, the value SetupActivity's enter button stores;
		// an absent key reads as 0, giving false.
		int sInt = prefs.getInt("INT", 0);
		return sInt == 1;
	}

	final void startLoading() {
		// The progress bar is sized only when a module update is pending; either way the update
		// task runs on the data file path and the power-on sound starts.
		boolean modified = MyApplication.getInstance().isModuleUpdated();
		if (modified) {
			progressBar = (ProgressBar) findViewById(R.id.progressBar1);
			LinearLayout.LayoutParams progressParams = createLinearLayoutParams(
					370, 40, 0, 20);
			progressParams.gravity = Gravity.CENTER;
			progressBar.setLayoutParams(progressParams);
		}
		StartupUpdateTask updateTask = new StartupUpdateTask(this);
		updateTask.execute(IntentActions.dataFilePath);
		soundPlayer.playBackgroundMusic(R.raw.poweron, false);
	}

	final void loadCourses() {
		List<RecordEntry> items = MyApplication.getInstance().getAllItems();
		List<RecordEntry> tmpItems = MyApplication.getInstance().getAllItems();
		tmpItems.clear();
		// Each download-table row, sorted by title, becomes a RecordEntry built from columns 0 to
		// 2, with index and order taken from columns 3 and 4, and is appended to the getAllItems
		// list.
		Cursor c = getContentResolver().query(StudyProvider.downloadUri,
				StudyProvider.downloadColumns, null, null,
				"title");
		while (c.moveToNext()) {
			RecordEntry re = new RecordEntry(c.getString(0), c.getString(1),
					c.getInt(2));
			re.setIndex(c.getInt(3));
			re.setOrder(c.getInt(4));
			items.add(re);
		}
		c.close();
	}

	// look up current download records
	final void loadDownloadState() {
		ArrayList<RecordEntry> mRecentItems = MyApplication.getInstance()
				.getRecentItems();
		ArrayList<RecordEntry> mFavItems = MyApplication.getInstance()
				.getFavoriteItems();
		ArrayList<String> items = MyApplication.getInstance().getTagNames();
		List<RecordEntry> allItems = MyApplication.getInstance().getAllItems();
		// The recent, tag and favourite lists are cleared first, so an empty book table returns
		// with all three empty.
		mRecentItems.clear();
		items.clear();
		mFavItems.clear();

		String selection = " and "
				+ DbUtils.equalsClause("class",
						String.valueOf(4));
		// Column 0, the name, is matched against entry values, and column 3, isupdata, flags
		// favourites.
		Cursor c = getContentResolver().query(StudyProvider.bookUri,
				new String[] { "name",
						"path", "isdownload",
						"isupdata" }, "", null, null);
		if (c.getCount() == 0) {
			c.close();
			return;
		} else {
			// For each row, every entry whose value equals the name is checked. The tag list
			// records names already seen, so an entry reaches the recent list once per name, while
			// the favourite check runs on every match.
			int allItemsSz = allItems.size();
			while (c.moveToNext()) {

				String fileName = c.getString(0);
				for (int i = 0; i < allItemsSz; i++) {
					RecordEntry re = allItems.get(i);
					if (re.getValue().equals(fileName)) {
						if (!items.contains(fileName)) {
							mRecentItems.add(re);
							items.add(fileName);
						}
						if (c.getInt(3) == 1) {
							// favorite item
							mFavItems.add(re);
						}
					}
				}
			}
		}
		c.close();
	}

	/** The resources can't be had (no data or module table, or the download failed). */
	final void checkVersion() {
		Toast.makeText(this, R.string.check_version_failed, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whatever the request code, a result code of 1 from a launched activity closes the
		// splash.
		if (resultCode == 1)
			finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TimeLog.logTime("StartupActivity oncreate A");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startup);
		appContext = getApplicationContext();
		ImageView ivLogo = (ImageView) findViewById(R.id.ivstartuplogo);
		LinearLayout.LayoutParams logoParams = createLinearLayoutParams(
								244, 87, 0, 70);
		
		// Right-aligns the logo, leaving a gap of 0.2 times its width: a 366 px logo on a 1920 px
		// screen gets 1920-439.2, truncated to 1480.
		logoParams.leftMargin=(int)(DensityUtils.getScreenWidth()-logoParams.width*1.2);
		ivLogo.setLayoutParams(logoParams);

		ImageView ivImg = (ImageView) findViewById(R.id.ivstartupimg);
		LinearLayout.LayoutParams imgParams = createLinearLayoutParams(270, 405, 0, -80);
		imgParams.gravity = Gravity.CENTER;
		// Adds a vertical offset from DensityUtils to the -80 design margin.
		imgParams.topMargin += DensityUtils.scaleOffsetY(510);
		ivImg.setLayoutParams(imgParams);
		animPlayer = new GifImageView(this, "hello.zaf");
		animPlayer.setTargetView(ivImg);

		soundPlayer = BackgroundMusic.getInstance(appContext);

		ImageView ivTitle = (ImageView) findViewById(R.id.ivstartuptitle);
		LinearLayout.LayoutParams titleParams = createLinearLayoutParams(
				370, 137, 0, 20);
		titleParams.gravity = Gravity.CENTER;
		ivTitle.setLayoutParams(titleParams);

		boolean cfgModified = MyApplication.getInstance().isCfgUpdated();
		File dataFile = new File(IntentActions.dataFilePath);
		// Both branches start the animation; only the else branch, with unchanged configuration
		// and an existing data file, gives the music player this activity's handler.
		if (cfgModified || !dataFile.exists()) {
			animPlayer.playStream();
		} else {
			soundPlayer.setHandler(handler);
			animPlayer.playStream();
		}

		TimeLog.logTime("StartupActivity oncreate B");
		// Initialisation continues one second later through StartupInitRunnable on the same
		// handler.
		handler.postDelayed(new StartupInitRunnable(this), 1000);
	}

	@Override
	protected void onDestroy() {
		animPlayer.release();
		animPlayer = null;
		// soundPlayer comes from BackgroundMusic.getInstance, so its handler is cleared to stop it
		// delivering to this destroyed activity.
		soundPlayer.setHandler(null);

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back returns false without calling super, so the base class never starts its Back
			// handling from this press.
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
