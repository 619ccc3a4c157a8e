/*
 * Supplies the rows of a list of names, each drawn as a text view whose background image is read
 * through NativeMethodUtils from the file at IntentActions.dataFilePath. The row whose index is
 * stored under DOWNLOAD_SELECTED_INDEX gets one icon id and every other row gets another. This way
 * the highlighted row follows that saved preference each time the list is redrawn. Row sizes are
 * scaled through ScreenUtils when a row view is first inflated.
 */
package com.dravanix.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.dravanix.MyApplication;
import com.dravanix.R;
import com.dravanix.IntentActions;
import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.common.utils.ScreenUtils;
import com.dravanix.common.zhenum.RES_MOD;
import com.dravanix.ui.ViewInflater;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 上传下载左边列表的adapter
 */
public class DownloadLeftAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> names;
	private float scale;

	public DownloadLeftAdapter(Context context, ArrayList<String> names) {
		this.context = context;
		this.names = names;
		ScreenUtils screenUtils = ScreenUtils.getInstance(context);
		// For a 1504 x 1280 screen the ratios are 2 and 1; the smaller one, 1, is kept and then
		// divided by the screen density.
		float scaleWidth = screenUtils.getScreenWidth() * 1.0f / 752;
		float scaleHeight = screenUtils.getScreenHeight() * 1.0f / 1280;
		float scaleIn = scaleWidth > scaleHeight ? scaleHeight : scaleWidth;
		scale = scaleIn / screenUtils.getDensity();// this is the most scale current one

	}

	/**
	 * Sizes other than MATCH_PARENT and WRAP_CONTENT are multiplied by the ScreenUtils scale, so
	 * with scale 1.5 the 244 x 72 row becomes 366 x 108. Margins go through scaleX and scaleY
	 * instead.
	 */
	private LayoutParams createLayoutParams(int w, int h, int ml, int mt) {
		ScreenUtils screenUtils = ScreenUtils.getInstance(context);
		int width;
		if (w == LayoutParams.MATCH_PARENT) {
			width = LayoutParams.MATCH_PARENT;
		} else if (w == LayoutParams.WRAP_CONTENT) {
			width = LayoutParams.WRAP_CONTENT;
		} else {
			width = (int) (screenUtils.getScale() * w);
		}

		int height;
		if (h == LayoutParams.MATCH_PARENT) {
			height = LayoutParams.MATCH_PARENT;
		} else if (h == LayoutParams.WRAP_CONTENT) {
			height = LayoutParams.WRAP_CONTENT;
		} else {
			height = (int) (screenUtils.getScale() * h);
		}

		LayoutParams params = new LayoutParams(width, height);
		params.leftMargin = (int) screenUtils.scaleX(ml);
		params.topMargin = (int) screenUtils.scaleY(mt);
		return params;
	}

	/**
	 * Only swaps the backing list; the list view shows the new items after notifyDataSetChanged is
	 * called.
	 */
	public void setItems(ArrayList<String> names) {
		this.names = names;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String name = names.get(position);
		// A null entry yields no view for that position.
		if (name == null) {
			return null;
		}
		DownloadLeftHolder dHolder = null;
		if (convertView == null) {
			convertView = ViewInflater.inflate2(this.context,
					R.layout.download_left_listview_items);
			dHolder = new DownloadLeftHolder(this);
			dHolder.nameView = (TextView) convertView
					.findViewById(R.id.leftitems);
			// The layout size is set only when the view is inflated, and recycled views keep it.
			LayoutParams params = createLayoutParams(244, 72, 0, 0);
			dHolder.nameView.setLayoutParams(params);
			dHolder.nameView.setTag(name);
			convertView.setTag(dHolder);
		} else {
			dHolder = (DownloadLeftHolder) convertView.getTag();
		}
		dHolder.nameView.setText(name);
		int resId = RES_MOD.RESDATA_ICON_DOWNLOAD_1.getIntVlue();
		int setIconPos = PrefsUtils.getInt(this.context,
				PrefsUtils.DOWNLOAD_SELECTED_INDEX);
		// With 2 saved, row 2 uses RESDATA_ICON_DOWNLOAD_1 while rows 0, 1 and 3 use
		// RESDATA_ICON_DOWNLOAD_0.
		if (setIconPos != position) {
			resId = RES_MOD.RESDATA_ICON_DOWNLOAD_0.getIntVlue();
		}
		// Image bytes are looked up by row name and icon id. When null is returned, the background
		// is cleared.
		byte[] b = NativeMethodUtils.zpfGetResData(IntentActions.dataFilePath, MyApplication
				.getInstance().getOpenFilePassword(), name, resId);
		if (b != null) {
			InputStream is = new ByteArrayInputStream(b);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			Drawable d = new BitmapDrawable(bitmap);
			dHolder.nameView.setBackgroundDrawable(d);
		} else {
			dHolder.nameView.setBackgroundDrawable(null);
		}
		return convertView;
	}
}
