/*
 * Swaps an avatar icon's background between focused and normal as focus moves. The adapter's
 * selected position is left alone, so its pressed highlight stays.
 */
package com.dravanix.app.profile;

import android.view.View;

import com.dravanix.R;

class PhotoFocusChangeListener implements View.OnFocusChangeListener{//头像选择列表焦点事件
	final PhotoGridAdapter adapter;

	PhotoFocusChangeListener(PhotoGridAdapter gridAdapter) {
		super();
		adapter = gridAdapter;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		int position=(Integer)v.getTag();
		if(position!=adapter.selectedIndex){
			if (hasFocus) {
				v.setBackgroundResource(R.drawable.profile_photo_focuse);
			} else {
				v.setBackgroundResource(R.drawable.profile_photo);
			}
		}
	}
}
