/*
 * Lists module files given as paths in a SparseArray, showing each as an icon and a title taken
 * from the file name. getView first shows a local icon from ICON_DIR, or the launcher icon, on the
 * row. It then asks the ImageLoader set through setCallback to fetch the same image from the
 * server URL, and ModuleImageCallback writes the result into the row. A row gets the focus
 * background when it is at selectedPosition or its title matches the pending name. setCallback
 * must be called before the list is drawn, because getView uses the loader on every row.
 */
package com.dravanix.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.dravanix.MyApplication;
import com.dravanix.R;
import com.dravanix.app.ImageCallback;
import com.dravanix.app.ImageLoader;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.common.utils.ScreenUtils;
import com.dravanix.ui.ViewInflater;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 模块选择Adapter
 */
public class ModuleSelectAdapter extends BaseAdapter {
	private Context context;
	private SparseArray<String> paths;
	private int selectedPosition = -1;
	private ImageLoader callback = null;
	private String baseUrl = null;
	private String pendingName = null;
	private LinearLayout.LayoutParams iconParams = null;
	private LinearLayout.LayoutParams txtParams = null;
	private ScreenUtils screenUtils;
	private float mfScale;
	ImageCallback imageCallback = new ModuleImageCallback(this);

	public ModuleSelectAdapter(Context context, SparseArray<String> paths) {
		this.context = context;
		this.paths = paths;
		screenUtils = ScreenUtils.getInstance(context);
		baseUrl=MyApplication.getInstance().getServerUrl();

		// Sizes are built once, so every inflated row shares these two LayoutParams objects.
		iconParams = createLayoutParams(59,59, 0, 0);
		txtParams = createLayoutParams(469,69, 10, 0);
		iconParams.gravity = Gravity.CENTER;
		txtParams.gravity = Gravity.CENTER;

		/* 计算图片的自适应比例*/
		 Bitmap b = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.monitor_time);
		 int srcHeight = b.getHeight();
		 // Divides the ScreenUtils scale by how many 23-pixel steps the resource height needs: a
		 // 46-pixel source gives ceil(2.0) = 2, and a 50-pixel one gives ceil(2.17) = 3.
		 mfScale = (float) (screenUtils.getScale() / Math.ceil(srcHeight / 23.0f));
	}


	public LayoutParams createLayoutParams(int w, int h, int ml, int mt) {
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
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public void setCallback(ImageLoader cBack) {
		callback = cBack;
	}

	public void setPendingName(String name) {
		pendingName = name;

	}

	@Override
	public int getCount() {
		return this.paths.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are looked up by SparseArray key, so paths are expected under keys 0 to size - 1; a
		// missing key gives null.
		return this.paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// 根据当前的索引 得到 apkPath
		String apkPath = this.paths.get(position);
		String title = null;
		String iconTitle = null;
		int pathSplit = apkPath.lastIndexOf(File.separator);
		// With a suffix length of 4, "/d/Math.abc" gives iconTitle "/d/Math" and title "Math"; a
		// path without a separator uses iconTitle as the title.
		iconTitle = apkPath.substring(0, apkPath.length()
				- AppConstants.SUFFIX_LENGTH);
		if (pathSplit != -1) {
			title = apkPath.substring(pathSplit + 1, apkPath.length()
					- AppConstants.SUFFIX_LENGTH);
		} else {
			title = iconTitle;
		}
		ModuleSelectHolder holder = null;
		// 判断view是否存在
		if (v == null) {
			// 界面显示为 listview_module_select_item.xml 的布局
			v = ViewInflater.inflate2(context,
					R.layout.listview_module_select_item);
			holder = new ModuleSelectHolder(this);
			holder.iconView = (ImageView) v.findViewById(R.id.icon);
			holder.titleView = (TextView) v.findViewById(R.id.txt);
			holder.iconView.setLayoutParams(iconParams);
			holder.iconView.setScaleType(ScaleType.FIT_XY);
			holder.titleView.setLayoutParams(txtParams);

			float titieSize = holder.titleView.getTextSize();
			// Text is scaled once at inflation to mfScale times the layout's size, so recycled
			// views are not scaled again.
			holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titieSize * mfScale);

			v.setTag(holder);
			// Turns off click sounds for the whole list.
			parent.setSoundEffectsEnabled(false);
		} else {
			holder = (ModuleSelectHolder) v.getTag();
		}

		// The local icon is chosen from this row's title, also on a recycled view.
		Drawable drawable = BitmapDrawable.createFromPath(AppConstants.ICON_DIR
				+ AppConstants.toFileName(title + ".png"));

		if (drawable != null) {
			holder.iconView.setBackgroundDrawable(drawable);
		} else {
			holder.iconView.setBackgroundResource(R.drawable.ic_launcher);
		}

		holder.titleView.setText(title);
		holder.titleView.setTag(title);
		holder.titleView.setTextColor(0xFF6E6E6C);
		// 图片名称
		String coveName = null;
		try {
			final String iconName = iconTitle + ".png";
			coveName = URLEncoder.encode(iconName, "UTF-8");
			// URLEncoder 对+的编码不正确导致读取不了某些文件，需要手动替换+
			coveName = coveName.replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		callback.display(holder.iconView, baseUrl + coveName,
				imageCallback, true, position);
		// A matched pending name is cleared and its row becomes selectedPosition, so the highlight
		// stays on that row on later redraws.
		if (this.selectedPosition == position || title.equals(pendingName)) {
			v.setBackgroundResource(R.drawable.list_selector_background_focus);
			pendingName = null;
			this.selectedPosition = position;
		} else {
			// Clearing to transparent removes a highlight that a recycled view may carry from
			// another row.
			v.setBackgroundColor(0);
		}
		return v;

	}
}
