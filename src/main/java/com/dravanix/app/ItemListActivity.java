/*
 * Hosts the settings screen: a menu list on the left (ItemListFragment) and detail pages on the
 * right. onCreate sizes both panes from ScreenUtils and adds page "1". Each row click comes back
 * through onResult with the row's 1-based string id; onResult hides the previous page by tag, adds
 * or shows the chosen one, and swaps the row icons between normal and pressed. detailLayout maps
 * ids to layouts for both two-pane and single-pane mode. playSound lazily creates the SoundPool
 * that back and close clicks use, and onDestroy releases it and recycles the background bitmap.
 */
package com.dravanix.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dravanix.MyApplication;
import com.dravanix.R;
import com.dravanix.common.utils.BitmapUtils;
import com.dravanix.common.utils.ScreenUtils;
import com.dravanix.menu.MenuItemRegistry;
import com.dravanix.ui.ImageUtils;
import com.dravanix.ui.myControl.LoadingDialog;
import com.dravanix.ui.sound.ClickSoundHelper;
import com.dravanix.ui.sound.SoundPlayer;

@SuppressLint("NewApi")
public class ItemListActivity extends FragmentActivity implements
		StringCallback, SoundPlayer {

	/**
	 * True only when the layout has item_detail_container; when false, clicks open
	 * ItemDetailActivity instead.
	 */
	private boolean twoPane;
	/**
	 * Replaced in onCreate by the ControlType extra; only the value 1 lets detailLayout pick
	 * layouts other than registration.
	 */
	private int controlType = 1;

	/**
	 * onResult sends it message 1 when page 4 is chosen while messageSent is false; this class
	 * only reads messageSent.
	 */
	Handler handler = new ItemListHandler(this);
	boolean messageSent = false;
	/**
	 * Decoded in onCreate as the root background and recycled in onDestroy.
	 */
	private Bitmap background = null;

	int lastIndex = 1;

	/**
	 * Null until the first playSound call, and null again after onDestroy.
	 */
	public SoundPool soundPool = null;
	int[] soundVolumes = new int[7];
	/**
	 * Only slot 0 is used here, holding the id of the last loaded click sample.
	 */
	int[] soundIds = new int[7];
	public final SoundPool.OnLoadCompleteListener soundLoadListener = new SoundLoadCompleteListener(
			this);
	LoadingDialog loadingDialog;

	/**
	 * Row-to-icon mapping must match MenuItemRegistry's order: rows 2 and 3 depend on isFinished,
	 * e.g. unfinished with row 3 selected gives monitor_press, and unknown rows fall back to
	 * userreg.
	 */
	private void updateItemBackground(ListView listView, int id,
			boolean selected) {
		int res;
		int red=R.drawable.userreg;
		boolean isFinished = MyApplication.getInstance().isFinished();
		switch (id) {
		case 0:
			res = selected ? R.drawable.userreg_press : red;
			break;
		case 1:
			res = selected ? R.drawable.pwd_press : R.drawable.pwd;
			break;
		case 2:
			res = isFinished ? (selected ? R.drawable.app_press
					: R.drawable.app) : (selected ? R.drawable.splan_press
					: R.drawable.splan);
			break;
		case 3:
			res = isFinished ? (selected ? R.drawable.splan_press
					: R.drawable.splan) : (selected ? R.drawable.monitor_press
					: R.drawable.monitor);
			break;
		case 4:
			res = selected ? R.drawable.time_press : R.drawable.time;
			break;
		case 5:
			res = selected ? R.drawable.monitor_press : R.drawable.monitor;
			break;
		default:
			res = red;
			break;
		}

		View view = getItemView(listView, id);
		view.setBackgroundDrawable(ImageUtils.decodeRawDrawableFull(this, res));
	}

	/**
	 * Builds the dialog with its asset name and a loading message.
	 */
	private void showLoadingDialog() {
		loadingDialog = new LoadingDialog(ItemListActivity.this, "loading.zaf");
		loadingDialog.setMessageResId(R.string.prompt_app_loading);
	}

	/**
	 * Visible rows are reused by offset, e.g. with first visible 2 and four children, index 4 maps
	 * to child 2; any other index gets a new view from the adapter.
	 */
	public View getItemView(ListView listView, int itemIndex) {
		final int first = listView.getFirstVisiblePosition();
		final int last = first + listView.getChildCount() - 1;
		View view;
		if (itemIndex >= first && itemIndex <= last) {
			view = listView.getChildAt(itemIndex - first);
		} else {
			view = listView.getAdapter().getView(itemIndex, null, listView);
		}
		return view;
	}

	private String currentItemId;

	private FragmentManager fragmentManager;

	@Override
	public void playSound(int soundRawResId, int soundPriority) {

		if (soundPool == null) {
			// Built on first use with up to 9 streams on the music stream; the load listener is
			// attached once here.
			soundPool = new SoundPool(9, AudioManager.STREAM_MUSIC, 100);
			if (soundPool != null)
				soundPool.setOnLoadCompleteListener(soundLoadListener);
		}
		soundVolumes[0] = soundPriority;
		// The previous click sample is unloaded before the next one loads, so the pool holds one
		// at a time. Loading is asynchronous, and soundLoadListener does the playing.
		soundPool.unload(soundIds[0]);
		soundIds[0] = soundPool.load(this, soundRawResId, 1);
	}

	/**
	 * Callback method from {@link StringCallback} indicating
	 * that the item with the given ID was selected.
	 */
	@Override
	public void onResult(final String id) {
		// In two-pane mode, show the detail view in this activity by
		// adding or replacing the detail fragment using a
		// fragment transaction.
		if (twoPane) {
			FragmentTransaction transaction;
			if (fragmentManager == null)
				fragmentManager = getSupportFragmentManager();

			// Hides the page tagged with the previously selected id. This commit is separate from
			// the add or show below.
			Fragment appFragment = fragmentManager.findFragmentByTag(currentItemId);
			if (appFragment != null) {
				transaction = fragmentManager.beginTransaction();
				transaction.hide(appFragment);
				transaction.commit();
			}
			transaction = fragmentManager.beginTransaction();
			// Recorded before the new page is added, so the next click hides this one.
			currentItemId = String.valueOf(id);
			Fragment itemFragment = fragmentManager.findFragmentByTag(id);

			// Assumes the item_list fragment exists, which holds whenever twoPane is true.
			ItemListFragment itemList = (ItemListFragment) getSupportFragmentManager()
					.findFragmentById(R.id.item_list);
			ListView listView = itemList.getListView();
			ItemListAdapter adapter = (ItemListAdapter) listView.getAdapter();
			// Clears the pressed icon on the previously selected row before marking the new one.
			updateItemBackground(listView, adapter.getSelectedIndex(), false);

			int itemView = 0;
			boolean isFinished = MyApplication.getInstance().isFinished();
			if (itemFragment == null) {
				// Registry ids are numeric strings; a non-numeric id would throw
				// NumberFormatException here.
				int itemDetail = Integer.valueOf(id);
				itemView = detailLayout(itemDetail, isFinished);
				// The two halves together reduce to id 4 with messageSent false, whatever
				// isFinished is.
				if (Integer.valueOf(id) == 4 && !messageSent && !isFinished
						|| Integer.valueOf(id) == 4 && !messageSent
						&& isFinished) {
					handler.sendEmptyMessage(1);
				}
				Bundle arguments = new Bundle();
				arguments.putInt("item_id", itemView);
				itemFragment = new ItemDetailFragment();
				itemFragment.setArguments(arguments);
				// Tagged with the id so that later clicks find this page and show it instead of
				// adding it again.
				transaction.add(R.id.item_detail_container, itemFragment, id)
						.commit();

				// Rows are zero-based, e.g. id "3" marks row 2 as pressed and selected.
				updateItemBackground(listView, itemDetail - 1, true);

				adapter.setSelectedIndex(itemDetail - 1);
			} else {
				if (Integer.valueOf(id) == 4 && !messageSent
						&& !isFinished
						|| Integer.valueOf(id) == 4 && !messageSent
						&& isFinished) {
					handler.sendEmptyMessage(1);
				}
				int itemDetail = Integer.valueOf(id);
				updateItemBackground(listView, itemDetail - 1, true);

				adapter.setSelectedIndex(itemDetail - 1);
				// An existing page is only shown, so its views and state carry over between
				// clicks.
				transaction.show(itemFragment).commit();
			}
		} else {
			// In single-pane mode, simply start the detail activity
			// for the selected item ID.
			Intent detailIntent = new Intent(this, ItemDetailActivity.class);
			// Single-pane mode passes the layout id itself, which ItemDetailActivity hands on
			// unchanged to its fragment.
			detailIntent.putExtra("item_id", detailLayout(Integer.valueOf(id),
					MyApplication.getInstance().isFinished()));
			startActivity(detailIntent);
		}
	}

	/** The detail page's layout for a 1-based menu id, as both panes show it. */
	private int detailLayout(int itemDetail, boolean isFinished) {
		// Registration is the default for id 1, for unknown ids and for every id when controlType
		// is not 1. For example, id 4 gives learning plan when finished and monitor otherwise, in
		// line with MenuItemRegistry's order.
		int itemView = R.layout.activity_item_detail_user_regsiter;
		if (controlType == 1) {
			switch (itemDetail) {
			case 2:
				itemView = R.layout.activity_item_detail_user_passwd;
				break;
			case 3:
				itemView = isFinished ? R.layout.activity_item_detail_user_appmanagement
						: R.layout.activity_item_detail_user_learningplan;
				break;
			case 4:
				itemView = isFinished ? R.layout.activity_item_detail_user_learningplan
						: R.layout.activity_item_detail_user_monitor;
				break;
			case 5:
				itemView = R.layout.activity_item_detail_user_timemanagement;
				break;
			case 6:
				itemView = R.layout.activity_item_detail_user_monitor;
				break;
			}
		}
		return itemView;
	}

	@Override
	public void onBackPressed() {
		// The 200 ms delay lets the return click play before FinishRunnable runs; super is
		// never called.
		playSound(R.raw.clickreturn, 0);
		handler.postDelayed(new FinishRunnable(this), 200);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ScreenUtils screenInfo = ScreenUtils.getInstance(this);
		setContentView(R.layout.activity_item_twopane);
		background = BitmapUtils.loadBitmap(this, R.drawable.parent_bg);
		findViewById(R.id.parent_bg).setBackgroundDrawable(
				new BitmapDrawable(background));

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Requires the starting intent to carry extras; a missing ControlType reads as 0, so every
		// page falls back to the registration layout.
		controlType = extras.getInt("ControlType");

		// Two-pane sizing runs only when the detail container exists in the inflated layout.
		if (findViewById(R.id.item_detail_container) != null) {

			twoPane = true;
			ItemListFragment fragment = ((ItemListFragment) getSupportFragmentManager().findFragmentById(
					R.id.item_list));

			fragment.setActivateOnItemClick(true);

			ListView listView = fragment.getListView();
			listView.setOnKeyListener(new ItemListKeyListener(this));
			// Turns off the system click sound on the list.
			listView.setSoundEffectsEnabled(false);
			View topLayout = findViewById(R.id.topll);
			topLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) (90 * screenInfo
							.getScale())));
			float llWidth = 246 * screenInfo.getScale();
			float itemHeight = screenInfo.scale(98);
			// spread the space left by the menu items over seven dividers
			int dividerHeight = (int) ((screenInfo.getScreenHeight()
					- screenInfo
							.scaleY(90) - screenInfo
					.scaleY(20) - itemHeight * MenuItemRegistry.items.size()) / 7f);
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
					(int) llWidth,
					(int) (screenInfo.getScreenHeight()
							- screenInfo.scaleY(90) - screenInfo
							.scaleY(20)));
			float imageWidth = 196 * screenInfo.getScale();
			// The bitmap is decoded only to read its width.
			int remain1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.userreg).getWidth();

			// Uses the smaller of the scaled 196 and the icon width, e.g. 180 when scale is 1 and
			// the icon is 180 wide.
			remain1 = (int) imageWidth < remain1 ? (int) imageWidth : remain1;
			// Zero when scaleY(90) equals 90 times getScale; it is non-zero only when the two
			// scalings differ.
			ll.topMargin = (int) (screenInfo.scaleY(90) - 90
					* screenInfo.getScale());
			// Centres the icon in the pane and adds 20 scaled, e.g. (246-180)/2+20 = 53 at scale
			// 1.
			ll.leftMargin = (int) ((llWidth - remain1) / 2 + 20
					* screenInfo.getScale());
			View llls = findViewById(R.id.llls);
			llls.setLayoutParams(ll);
			listView.setDividerHeight(dividerHeight);

			// setOverScrollMode exists only from API level 9, hence the version check.
			if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
				listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}

			// Takes the rest of the screen width beside the menu pane, with the same height.
			LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(
					screenInfo.getScreenWidth() - ll.width, (int) (screenInfo
							.getScreenHeight()
							- screenInfo.scaleY(90) - screenInfo
							.scaleY(20)));
			View lls = findViewById(R.id.lllds);
			lls.setLayoutParams(ll2);

			LinearLayout.LayoutParams ll4 = new LinearLayout.LayoutParams(
					(int) (256 * screenInfo.getScale()),
					(int) (50 * screenInfo.getScale()));
			ll4.leftMargin = (int) screenInfo.scaleX(20);
			ll4.topMargin = (int) screenInfo.scaleY(20);
			View scTitle = findViewById(R.id.sc_title);
			scTitle.setLayoutParams(ll4);

			LinearLayout.LayoutParams ll3 = new LinearLayout.LayoutParams(
					(int) (88 * screenInfo.getScale()),
					(int) (89 * screenInfo.getScale()));

			ll3.leftMargin = (int) screenInfo.scaleX(910);
			ll3.topMargin = (int) screenInfo.scaleY(2);

			View ivClose = findViewById(R.id.close);
			ivClose.setLayoutParams(ll3);

			// The close button plays the return click sound; its click listener is set separately
			// below.
			ClickSoundHelper.bindClickSound(ivClose, R.raw.clickreturn, this);

			ivClose.setOnClickListener(new FinishClickListener(this));

		}

		// Page "1" is the initial page whatever controlType is.
		if (controlType == 1)
			currentItemId = String.valueOf(1);
		else
			currentItemId = String.valueOf(1);
		int itemDetail = R.layout.activity_item_detail_user_regsiter;
		Bundle arguments = new Bundle();

		arguments.putInt("item_id", itemDetail);
		// Added on a fresh create only, with tag currentItemId so onResult can look it up. A
		// restore brings back every page shown before, all visible: only page "1" stays shown,
		// as row 0 is selected again.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (savedInstanceState == null) {
			Fragment itemFragment = new ItemDetailFragment();
			itemFragment.setArguments(arguments);
			transaction.add(R.id.item_detail_container, itemFragment,
					currentItemId);
		} else {
			// Starts at index 1, so the page for the first registry item is never hidden.
			for (int i = 1; i < MenuItemRegistry.items.size(); i++) {
				Fragment page = getSupportFragmentManager().findFragmentByTag(MenuItemRegistry.items.get(i).itemId);
				if (page != null)
					transaction.hide(page);
			}
		}
		transaction.commit();
		// The dialog is only built here.
		showLoadingDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the pool and clears the field; a later playSound would build a new one.
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		// Recycles the background bitmap so its memory is freed without waiting for garbage
		// collection.
		if (!background.isRecycled()) {
			background.recycle();
			background = null;
		}
	}
}
