/*
 * Moves the highlight in a row of time options and saves the choice under the "SYTime" preference.
 * Each option carries an Integer tag that names its value.
 */
package com.dravanix.app;

import android.view.View;
import android.widget.RelativeLayout;

import com.dravanix.R;
import com.dravanix.common.utils.PrefsUtils;

class SyTimeFirstOptionClickListener implements View.OnClickListener {
    final ItemDetailFragment owner;

    SyTimeFirstOptionClickListener(ItemDetailFragment itemDetailFragment) {
        this.owner = itemDetailFragment;
    }

    public void onClick(View v) {
        int time = PrefsUtils.getInt(this.owner.context, "SYTime");
        // A click on the saved choice or on tag 0 changes nothing.
        if (((Integer) v.getTag()).intValue() != time && ((Integer) v.getTag()).intValue() != 0) {
            v.setBackgroundResource(R.drawable.time_2);
            ((RelativeLayout) v.getParent()).findViewWithTag(Integer.valueOf(time)).setBackgroundResource(R.drawable.time_8);
            // The old highlight is cleared before the save, while the preference still holds the
            // old value used to find it.
            PrefsUtils.putInt(this.owner.context, "SYTime", ((Integer) v.getTag()).intValue());
        }
    }
}
