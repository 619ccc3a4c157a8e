/*
 * Handles a click on an avatar icon whose tag holds its list position. It shows that image and
 * sets the source to local. It resets the backgrounds of the adapter's and the activity's previous
 * selections, highlights the clicked icon, and stores the new index in both places.
 */
package com.dravanix.app.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravanix.R;

class PhotoClickListener implements View.OnClickListener{//头像选择列表点击事件
	final PhotoGridAdapter adapter;
	private final ViewGroup parentGroup;

	PhotoClickListener(PhotoGridAdapter gridAdapter, ViewGroup parent) {
		super();
		adapter = gridAdapter;
		parentGroup = parent;
	}

	@Override
	public void onClick(View v) {
		adapter.activity.avatarView.setImageResource(adapter.activity.photoList.get((Integer)v.getTag()));

		adapter.activity.photoSource = 1;
		// 相机头像时没有已选中的项
		View previousItem = parentGroup.getChildAt(adapter.selectedIndex);
		if (previousItem != null) {
			((ImageView) ((RelativeLayout) previousItem).getChildAt(0))
					.setBackgroundResource(R.drawable.profile_photo);
		}
		((ImageView) ((RelativeLayout) parentGroup.getChildAt(adapter.activity.selectedIndex)).getChildAt(0))
				.setBackgroundResource(R.drawable.profile_photo);
		v.setBackgroundResource(R.drawable.profile_photo_press);
		adapter.activity.selectedIndex=(Integer)v.getTag();
		adapter.selectedIndex=adapter.activity.selectedIndex;
	}
}
