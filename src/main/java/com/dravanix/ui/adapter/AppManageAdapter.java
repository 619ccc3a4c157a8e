/*
 * Lists installed apps with a checkbox on each row. The selected apps are kept in one static list,
 * shared by every adapter instance and by AppCheckListener. The constructor rebuilds that list
 * from the comma-separated package names saved under "app_display". It resolves each name through
 * PackageManager and drops any package that is not installed. getView then draws each row and
 * ticks its box when a selected entry's name matches the row title, ignoring case.
 */
package com.dravanix.ui.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravanix.R;
import com.dravanix.common.utils.BitmapUtils;
import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.db.entity.AppEntry;
import com.dravanix.ui.ViewInflater;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用管理界面adapter
 */
public class AppManageAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Bitmap icon_def = null;
	private Context context = null;
	List<AppEntry> apps = null;
	/**
	 * Static, so a new adapter clears the selection left by the previous one; getSelectedApps
	 * returns this same list object.
	 */
	static ArrayList<AppEntry> selectedApps = new ArrayList<AppEntry>();
	private ArrayList<CheckBox> checkBoxs = new ArrayList<CheckBox>();
	private boolean check_all = false;

	/**
	 * 
	 * @param context
	 * @param list
	 *            所有的安装包
	 */
	public AppManageAdapter(Context context, List<AppEntry> list) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.apps = list;
		/***** 读取config中保存的应用信息，并显示在local app界面 *******/
		String key = "app_display";
		String appLabel = PrefsUtils.getString(context, key);
		// For "com.a, ,com.b" the split gives three parts, and the single-space part is skipped
		// below; only a part that is exactly one space is skipped.
		String[] strLabels = appLabel.split(",");
		selectedApps.clear();
		for (int i = 0; i < strLabels.length; i++) {
			String label = strLabels[i];
			if (label.equals(" "))
			{
				continue;
			}
			AppEntry appEntry = loadAppInfo(label);
			if (appEntry != null) {
				selectedApps.add(appEntry);
			}

		}
	}

	/**
	 * If the package is not installed, null is returned and the caller skips it.
	 */
	private AppEntry loadAppInfo(String label) {

		AppEntry entry = new AppEntry();
		PackageManager pm = context.getPackageManager();

		try {
			PackageInfo packageInfo = pm.getPackageInfo(label, 0);
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			// The display name comes from the application label, while label keeps the package
			// name that was looked up.
			String name = appInfo.loadLabel(pm).toString();
			entry.name = name;
			entry.label = label;
			entry.icon = pm.getApplicationIcon(label);// 获取到应用图标
			return entry;

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * 获取选中的应用列表
	 * 
	 * @return
	 */
	public ArrayList<AppEntry> getSelectedApps() {
		// Returns the live shared list, so selections made by checkbox clicks appear in it without
		// another call.
		return selectedApps;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	/**
	 * position===这是每个应用在应用列表中的索引
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean flag = false;
		AppManageHolder holder = null;
		if (convertView == null) {
			convertView = ViewInflater.inflate2(this.context,
					R.layout.user_appmanagment_items);
			holder = new AppManageHolder(this);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.appimage);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.apptitle);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.appcheck);
			if (check_all) {// 全选时 呈现对勾
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			convertView.setTag(holder);
		} else {
			holder = (AppManageHolder) convertView.getTag();
		}
		/**
		 * 设置应用icon
		 */
		holder.titleView.setText(apps.get(position).getName());
		Bitmap iconBt = BitmapUtils.drawableToBitmap(apps.get(position).getIcon());
		holder.iconView.setImageBitmap(iconBt);
		// A new listener is attached each time the row is bound, so a recycled view reports
		// changes for its current position.
		holder.checkBox.setOnCheckedChangeListener(new AppCheckListener(this,position));
		/**
		 * 设置应用是否被选中的呈现对勾
		 */
		for (int i = 0; i < selectedApps.size(); i++) {
			String name = selectedApps.get(i).name;
			if (name != null && name.equalsIgnoreCase((String) holder.titleView.getText())) {
				flag = true;
			}
		}
		// These setChecked calls also run the listener attached above whenever they change the box
		// state.
		if (flag) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		return convertView;
	}
}
