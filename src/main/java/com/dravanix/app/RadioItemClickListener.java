/*
 * Click handler for radio-style views in a RelativeLayout whose tags are their own indexes. A
 * click moves the pressed background from the previously selected sibling to the clicked view and
 * stores the new selection and its pair index in the fragment.
 */
package com.dravanix.app;

import android.view.View;
import android.widget.RelativeLayout;

import com.dravanix.R;

/**
 * 单选按钮点击监听器
 */
class RadioItemClickListener implements View.OnClickListener {
    final ItemDetailFragment owner;

    RadioItemClickListener(ItemDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        int lastIndex = owner.selectedClass;
        int index = ((Integer) v.getTag()).intValue();
        if (index != owner.selectedClass) {
            v.setBackgroundResource(R.drawable.radiobtn_press);
            ((RelativeLayout) (v.getParent())).findViewWithTag(lastIndex)
                    .setBackgroundResource(R.drawable.radiobtn);
            owner.selectedClass = (Integer)v.getTag();
            // Example: tag 5 gives selectedClass 5 and selectedClassIndex 2, because integer
            // division maps 4 and 5 to the same index.
            owner.selectedClassIndex = owner.selectedClass / 2;
        }
    }
}
