/*
 * Handles a tap on a grid item. It scrolls the horizontal strip so the item sits centered on
 * screen, shows that built-in avatar, and records it as the local selection, source 1, in both the
 * activity and the adapter.
 */
package com.dravanix.app.profile;

import android.view.View;
import android.widget.AdapterView;

class GridItemClickListener implements AdapterView.OnItemClickListener {
	final SimpleProfileActivity activity;

	GridItemClickListener(SimpleProfileActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		int scrollLeft = (int) (v.getLeft()+v.getWidth()/2.0-activity.screenUtils.getScreenWidth()/2.0);
		activity.scrollView.smoothScrollTo(scrollLeft,0);
		activity.photoAdapter.setSelectedIndex(position);
		activity.avatarView.setImageResource(activity.photoList.get(position));

		//图片更改为编号资源的头像
		activity.photoSource = 1;
		activity.selectedIndex = position;
		activity.photoAdapter.notifyDataSetChanged();
	}
}
