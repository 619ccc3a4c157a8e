/*
 * Handles a tap in the left category list. The position is saved to preferences and a click sound
 * plays. When the position differs from click_left_item, the list is redrawn and
 * DownloadSelectTask is posted to refresh the detail list.
 */
package com.dravanix.app;

import android.view.View;
import android.widget.AdapterView;

import com.dravanix.BaseActivity;
import com.dravanix.R;
import com.dravanix.common.utils.PrefsUtils;

class DownloadItemClickListener implements AdapterView.OnItemClickListener {
    final DownloadActivity activity;

    DownloadItemClickListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 更新当前选择类别索引
        PrefsUtils.putInt(this.activity.context, PrefsUtils.SELECTED_CLASS_INDEX, position);
        ((BaseActivity) this.activity.context).playSound(R.raw.clickselect, 0);

        if (this.activity.click_left_item != position) {
            this.activity.click_left_item = position;
            this.activity.adapter_left.notifyDataSetChanged();
            // 延时更新显示被选中的子类.
            view.post(new DownloadSelectTask(this, position));
        }
    }
}
