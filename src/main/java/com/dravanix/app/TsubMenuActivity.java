/*
 * Shows a paged shelf of books whose type matches the ShelfType extra and whose class is
 * StudyActivity.currentClass. onCreate loads the default icon, background and title images through
 * native calls on the data file. It then fills parallel title, path, module-id and icon lists,
 * starts the image-loading runnable on a new thread and sets up the pager and indicator. Every
 * onResume, including the one right after onCreate, reloads the lists, starts the loader again and
 * resets the pager to page 0.
 */
package com.dravanix.app;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravanix.BackgroundMusic;
import com.dravanix.BaseActivity;
import com.dravanix.IntentActions;
import com.dravanix.MyApplication;
import com.dravanix.R;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.common.utils.BitmapUtils;
import com.dravanix.common.utils.DbUtils;
import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.common.zhenum.RES_MOD;
import com.dravanix.db.StudyProvider;
import com.dravanix.ui.StateDrawableFactory;

import java.util.ArrayList;

/**
 * 此类：为app产品运行时第二级界面实现类。
 */
public class TsubMenuActivity extends BaseActivity {
	ViewPager viewPager = null;
	//适配器
	SubMenuPagerAdapter pagerAdapter = null;
	//此乃总页数
	int pageCount = 300;
	/**
	 * The four lists are parallel, one entry per book at the same index. loadBookCount clears and
	 * refills them together, with each icon starting as null.
	 */
	ArrayList<String> titles = new ArrayList<String>();
	ArrayList<String> paths = new ArrayList<String>();
	ArrayList<Integer> modIds = new ArrayList<Integer>();
	ArrayList<Drawable> icons = new ArrayList<Drawable>();

	String shelfType;
	LinearLayout container;
	int resumeFlag=0;

	// 指导下载的图标
	private Drawable defaultIcon = null;

	/**
	 * Queries books with the given type and the current class, keeps each display name without its
	 * last extension and returns the entry count. Example: "ab.pdf" becomes "ab", while ".x" is
	 * kept because its dot is at index 0.
	 */
	private int loadBookCount(final String type) {
		String where = DbUtils.equalsClause("type", type);
		where += " and (" + "class" + "=" + StudyActivity.currentClass + ")";
		Cursor cursor = getContentResolver().query(StudyProvider.bookUri, new String[] {
				"name", "path", "modID",
				"isdownload" }, where, null, null);
		titles.clear();
		paths.clear();
		modIds.clear();
		icons.clear();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String temp = AppConstants.toDisplayName(cursor.getString(0));
				int dotPos = temp.lastIndexOf(".");
				if (dotPos > 0) {
					temp = temp.substring(0, dotPos);
				}
				titles.add(temp);
				paths.add(cursor.getString(1));
				modIds.add(cursor.getInt(2));
				icons.add(null);
			}
		}

		int count = (cursor != null) ? cursor.getCount() : 0;
		if (cursor != null) {
			cursor.close();
		}

		if (titles.size() < count) {
			titles.add(null);
			paths.add(null);
			modIds.add(0);
			icons.add(defaultIcon);
		}

		return titles.size();
	}


	/**
	 * Wires the close and exit buttons, an adapter sized by pageCount and a one-child indicator
	 * bar. It then calls onPageSelected directly, because setting an adapter does not report the
	 * starting page to the listener.
	 */
	private void initViews(int pageId) {
		View v = null;

		//返回按钮设置
		v = findViewById(R.id.vClose);
		v.setBackground(StateDrawableFactory.createStateDrawable(this,
				getResources().getDrawable(R.drawable.shelf_fanhui),
				getResources().getDrawable(R.drawable.shelf_fanhui_press)));
		layoutView(v,4, 6, 73, -73,0);
		v.setOnClickListener(this);

		//退出按钮设置
		v = findViewById(R.id.vExit);
		v.setVisibility(View.INVISIBLE);
		layoutView(v,1090,6, 100, -100,0);
		v.setOnClickListener(this);

		pagerAdapter = new SubMenuPagerAdapter(this, pageCount);
		pagerAdapter.itemClickListener = new SubMenuItemClickListener(this);
		viewPager.setAdapter(pagerAdapter);


		// 添加indicator
		container = (LinearLayout)findViewById(R.id.ll);

		container.addView(new TextView(this));
		((TextView)container.getChildAt(0)).setIncludeFontPadding(false);
		((TextView)container.getChildAt(0)).setGravity(Gravity.CENTER);
		((TextView) container.getChildAt(0)).setTextColor(0xffff0000);
		((TextView) container.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 10);
		container.setBackgroundColor(0x330000CC);

		container.getChildAt(0).setBackgroundColor(0xFFFFFF00);

		container.setClipToPadding(true);

		container.setOnTouchListener(new SubMenuIndicatorTouchListener(this));

		//事件触发
		viewPager.setOnPageChangeListener(pageChangeListener);

		pageChangeListener.onPageSelected(pageId);
	}

	/**
	 * Reloads the lists, starts another loader thread and reattaches the adapter, which shows the
	 * first page; page 0 is then reported to the listener.
	 */
	void refreshShelf() {
		int pageId = 0;

		pageCount = loadBookCount(shelfType);

		new Thread(loadRunnable).start();

		pagerAdapter.setItemCount(pageCount);
		pagerAdapter.notifyDataSetChanged();
		viewPager.setAdapter(pagerAdapter);
		pageChangeListener.onPageSelected(pageId);
	}

	/**
	 * 功能：返回按钮事件处理。
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 功能：按钮事件处理。
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons disable themselves and the pager before going back, so further taps cannot
		// act while the activity closes.
		case R.id.vClose:
			v.setEnabled(false);
			viewPager.setEnabled(false);

			onBackPressed();
			break;

		case R.id.vExit:
			v.setEnabled(false);
			viewPager.setEnabled(false);

			onBackPressed();
			break;

		default:break;
		}
	}

	/**
	 * 功能：Activity启动事件处理。
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submenu);

		viewPager = (ViewPager)this.findViewById(R.id.vp);

		//获取二级界面参数
		shelfType = this.getIntent().getStringExtra("ShelfType");
		// A missing extra becomes an empty string, so the book query and the title resource lookup
		// always receive a string.
		if (shelfType == null) {
			shelfType = "";
		}

		// 加载默认指导下载图标
		byte[] btImg;
		// The handle from Generalfopen serves both image reads and is closed right after the
		// second; the title image uses a separate call that takes the path and password itself.
		int index = NativeMethodUtils.Generalfopen(IntentActions.dataFilePath, 
			MyApplication.getInstance().getOpenFilePassword());
		btImg = NativeMethodUtils.GeneralGetImageData(index, "desktop_download", "");
		if (btImg != null) {
			defaultIcon = BitmapUtils.toDrawable(BitmapUtils.decode(btImg));
		}

		//加载背景图片
		btImg = NativeMethodUtils.GeneralGetImageData(index, "desktop_bg", "");
		NativeMethodUtils.Generalfclose(index);

		if(btImg!=null) 
			this.findViewById(R.id.rlbg).setBackground(
				BitmapUtils.toDrawable(BitmapUtils.decode(btImg)));

		//加载标题背景图片
		btImg = NativeMethodUtils.zpfGetResData(IntentActions.dataFilePath, 
			MyApplication.getInstance().getOpenFilePassword(), shelfType, RES_MOD.RESDATA_BOOKCASE_TITLE.getIntVlue());
		layoutView(this.findViewById(R.id.vTitle),514,6,252,69,0);
		if(btImg!=null) 
			this.findViewById(R.id.vTitle).setBackground(BitmapUtils.toDrawable(BitmapUtils.decode(btImg)));

		pageCount = loadBookCount(shelfType);

		// loadRunnable must exist before onResume runs refreshShelf, which starts it again on a
		// new thread.
		loadRunnable = new SubMenuImageLoader(TsubMenuActivity.this);

		new Thread(loadRunnable).start();

		initViews(0);
	}

	/**
	 * 功能：Activity停止事件处理。
	 */
	@Override
	protected void onPause() {
		BackgroundMusic.getInstance(this).pause();
		super.onPause();
	}

	/**
	 * 功能：Activity恢复事件处理。
	 */
	@Override
	protected void onResume() {
		BackgroundMusic.getInstance(this).resume();
		super.onResume();
		if(resumeFlag!=0) {
			resumeFlag=0;
		}
		// Runs on every resume, so the shelf is rebuilt from the book table each time the screen
		// returns.
		refreshShelf();
	}

	private Runnable loadRunnable = null;

	Runnable reloadRunnable = new SubMenuBackgroundLoader(this);

	/**
	 * 
	 * 页面切换监听器
	 * 
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new SubMenuPageChangeListener(this);
}
