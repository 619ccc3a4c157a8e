/*
 * Saves the current avatar index and source to preferences, plus a Photo_change value of 2. It
 * then closes the activity 400 ms later through FinishPageRunnable.
 */
package com.dravanix.app.profile;

import android.view.View;

import com.dravanix.common.utils.PrefsUtils;

class ReturnClickListener implements View.OnClickListener{//返回
	final SimpleProfileActivity activity;

	ReturnClickListener(SimpleProfileActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// 保存头像配置
		PrefsUtils.putInt(activity, "Photo_method_local_index", activity.selectedIndex);//头像索引
		PrefsUtils.putInt(activity, "profile_photo_method", activity.photoSource);//头像来源
		PrefsUtils.putInt(activity, "Photo_change",2);

		// 延迟关闭页面
		v.postDelayed(new FinishPageRunnable(this), 400);
	}
}
