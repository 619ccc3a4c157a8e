package com.dravanix.app.shelf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.dravanix.BackgroundMusic;
import com.dravanix.BaseActivity;
import com.dravanix.IntentActions;
import com.dravanix.R;
import com.dravanix.app.coverflow.ImageCache;
import com.dravanix.common.utils.DbUtils;
import com.dravanix.common.utils.ScreenUtils;
import com.dravanix.db.StudyProvider;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The 3-D book shelf (action android.intent.action.DRAVANIX.SHELF, extra ShelfType = the book
 * type): the downloaded books of the type on a ShelfSurfaceView. The sub-menu subbg (a hint) shows
 * until the shelf is touched or left.
 */
public class SimpleShelfActivity extends BaseActivity {
	/** Holds subbg. */
	View shelfRoot;
	float subbgAlpha = 0.8f;
	boolean subbgVisible = true;

	private String shelfType;
	private ImageCache imageCache;
	private ShelfSurfaceView shelfView;
	private final BroadcastReceiver receiver = new ShelfActionReceiver(this);
	private final Handler backgroundHandler = new ShelfBackgroundHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_shelf);
		shelfRoot = findViewById(R.id.shelf_root);
		shelfType = getIntent().getStringExtra("ShelfType");
		imageCache = new ImageCache();

		shelfView = new ShelfSurfaceView(this, loadCovers(), ScreenUtils.screenWidth, ScreenUtils.screenHeight);
		shelfView.setResourceLoader(imageCache);
		((ViewGroup) shelfRoot).addView(shelfView, 0, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		View back = findViewById(R.id.shelf_back);
		back.setLayoutParams(getRelativeLayoutParams(97, 97, 60, 40));
		back.setOnTouchListener(new BackButtonTouchListener(this));

		IntentFilter filter = new IntentFilter("open_book");
		filter.addAction("XXXXXXX1");
		registerReceiver(receiver, filter);
		backgroundHandler.sendEmptyMessage(0);
	}

	/** "<path>_<n>" to the cover (the data file's image named after the book file) of each downloaded book of the type. */
	private Map<String, Bitmap> loadCovers() {
		Map<String, Bitmap> covers = new LinkedHashMap<String, Bitmap>();
		Cursor cursor = getContentResolver().query(StudyProvider.bookUri, new String[] { "name", "path" },
				DbUtils.buildWhere("type", shelfType) + " and isdownload=1", null, null);
		while (cursor.moveToNext()) {
			String name = cursor.getString(0);
			String path = cursor.getString(1);
			if (new File(path).exists()) {
				covers.put(path + "_" + covers.size(), imageCache.getBitmap(name.substring(0, name.lastIndexOf('.'))));
			}
		}
		cursor.close();
		return covers;
	}

	/** Opens the book of the file at path in its module, as the carousel does. */
	void openBook(String path) {
		Cursor cursor = getContentResolver().query(StudyProvider.bookUri, new String[] { "modID" },
				DbUtils.buildWhere("path", path), null, null);
		if (cursor.moveToFirst()) {
			String action = IntentActions.storybookAction(cursor.getInt(0));
			if (action != null) {
				Intent intent = new Intent(action);
				intent.putExtra("FileName", path);
				intent.putExtra("ShelfType", shelfType);
				intent.putExtra("modID", cursor.getInt(0));
				startActivity(intent);
			}
		}
		cursor.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		shelfView.onResume();
		backgroundHandler.post(new ShelfResumeRunnable(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		shelfView.onPause();
		BackgroundMusic.getInstance(this).pause();
		subbgVisible = false;
		backgroundHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		imageCache.close();
		super.onDestroy();
	}
}
