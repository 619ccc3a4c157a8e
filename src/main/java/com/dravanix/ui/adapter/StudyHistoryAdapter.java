/*
 * Shows usage records as rows of four text columns filled from ConfigItem fields. A row view is
 * set up once, when it is inflated. Each column gets a width scaled through ScreenUtils, and all
 * four share one text size fitted to 3/5 of the row height. Recycled views keep those sizes and
 * only have their texts replaced.
 */
package com.dravanix.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.dravanix.R;
import com.dravanix.common.utils.ScreenUtils;
import com.dravanix.db.entity.ConfigItem;
import com.dravanix.ui.ViewInflater;

import java.util.ArrayList;

/**
 * 使用记录adapter
 */
public class StudyHistoryAdapter extends BaseAdapter {
	private Context context;
	private float scale;

	private ArrayList<ConfigItem> studyRecords;
	ScreenUtils screenUtils;

	public StudyHistoryAdapter(Context context,
			ArrayList<ConfigItem> studyRecords) {
		this.context = context;
		this.studyRecords = studyRecords;
		screenUtils = ScreenUtils.getInstance(context);
		// On a 1504 x 1280 screen the two ratios are 2 and 1; the smaller is kept and divided by
		// the density.
		float scaleWidth = screenUtils.getScreenWidth() * 1.0f / 752;
		float scaleHeight = screenUtils.getScreenHeight() * 1.0f / 1280;
		float scaleIn = scaleWidth > scaleHeight ? scaleHeight : scaleWidth;
		scale = scaleIn / screenUtils.getDensity();// this is the most scale current one
											// can be

	}

	/**
	 * @method 计算view内填充文字的显示大小
	 */
	private int fitTextSize(int constraint, Paint tp) {
		// Starts at the limit and steps down one pixel until the ceiling of descent minus ascent
		// fits. A limit of 45 whose metrics give 52 is lowered one size at a time until the height
		// is 45 or less. The paint passed in keeps the final size.
		int textSize = constraint;
		tp.setTextSize(textSize);
		Paint.FontMetrics fm = tp.getFontMetrics();
		int textH = (int) Math.ceil(fm.descent - fm.ascent);
		while (textH > constraint) {
			textSize--;
			tp.setTextSize(textSize);
			fm = tp.getFontMetrics();
			textH = (int) Math.ceil(fm.descent - fm.ascent);
		}
		return textSize;
	}

	/**
	 * Fixed sizes are multiplied by the ScreenUtils scale, while MATCH_PARENT and WRAP_CONTENT
	 * pass through; with scale 1.5, 182 x 50 becomes 273 x 75.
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

	@Override
	public int getCount() {
		return studyRecords.size();
	}

	@Override
	public Object getItem(int position) {
		return studyRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConfigItem configItem = studyRecords.get(position);
		// A null record yields no view for that row.
		if (configItem == null) {
			return null;
		}
		StudyHistoryHolder studyHistoryHolder = null;
		if (convertView == null) {
			convertView = ViewInflater.inflate2(this.context,
					R.layout.study_history_listview_items);
			studyHistoryHolder = new StudyHistoryHolder(this);

			studyHistoryHolder.dateView = (TextView) convertView
					.findViewById(R.id.datetv);
			studyHistoryHolder.dateView.setTextColor(context.getResources()
					.getColor(com.dravanix.R.color.textcolor));

			LayoutParams params = createLayoutParams(182, 50, 0, 0);
			studyHistoryHolder.dateView.setLayoutParams(params);
			// With a 75-pixel row height the limit is 75 * 3 / 5 = 45 in integer maths; the result
			// is reused for the time, name and count columns below.
			int txtSize = fitTextSize(params.height * 3 / 5,
					studyHistoryHolder.dateView.getPaint());
			studyHistoryHolder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					txtSize);

			studyHistoryHolder.timeView = (TextView) convertView
					.findViewById(R.id.timetv);
			studyHistoryHolder.timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					txtSize);
			studyHistoryHolder.timeView.setTextColor(context.getResources()
					.getColor(com.dravanix.R.color.textcolor));
			LayoutParams params2 = createLayoutParams(195, 50, 0, 0);
			studyHistoryHolder.timeView.setLayoutParams(params2);

			studyHistoryHolder.nameView = (TextView) convertView
					.findViewById(R.id.nametv);
			studyHistoryHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					txtSize);
			studyHistoryHolder.nameView.setTextColor(context.getResources()
					.getColor(com.dravanix.R.color.textcolor));
			LayoutParams params3 = createLayoutParams(250, 50, 0, 0);
			studyHistoryHolder.nameView.setLayoutParams(params3);

			studyHistoryHolder.countView = (TextView) convertView
					.findViewById(R.id.counttv);
			studyHistoryHolder.countView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					txtSize);
			studyHistoryHolder.countView.setTextColor(context.getResources()
					.getColor(com.dravanix.R.color.textcolor));
			LayoutParams params4 = createLayoutParams(249, 50, 0, 0);
			studyHistoryHolder.countView.setLayoutParams(params4);

			convertView.setTag(studyHistoryHolder);
		} else {
			studyHistoryHolder = (StudyHistoryHolder) convertView.getTag();
		}
		// The name goes to the date column, the URL to the time column and the description to the
		// name column. The mode goes to the count column as text.
		studyHistoryHolder.dateView.setText(configItem.getName());
		studyHistoryHolder.timeView.setText(configItem.getUrl());
		studyHistoryHolder.nameView.setText(configItem.getDescription());
		studyHistoryHolder.countView.setText(String.valueOf(configItem
				.getMode()));

		return convertView;
	}

}
