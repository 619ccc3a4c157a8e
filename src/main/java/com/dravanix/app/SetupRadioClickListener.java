/*
 * Click handler for radio-style views on the setup screen whose tags are their own indexes. A
 * click on a view other than the current one gives it the pressed background, resets the old one,
 * and records the selection and its pair index on the activity.
 */
package com.dravanix.app;

import android.view.View;
import android.widget.RelativeLayout;

import com.dravanix.R;

class SetupRadioClickListener implements View.OnClickListener {
   final SetupActivity activity;

    SetupRadioClickListener(SetupActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int state = activity.selectedClass;
        if (((Integer) v.getTag()).intValue() != state) {
            v.setBackgroundResource(R.drawable.radiobtn_press);
            ((RelativeLayout) (v.getParent())).findViewWithTag(state)
                    .setBackgroundResource(R.drawable.radiobtn);
            activity.selectedClass = ((Integer) v.getTag()).intValue();
            // Example: tag 3 gives classIndex 1, the same as tag 2.
            activity.classIndex = ((Integer) v.getTag()).intValue() / 2;
        }
    }
}
