/*
 * Shows focus on the picker given at construction: it takes the download status shape as
 * background while focused and has no background otherwise.
 */
package com.dravanix.app;

import android.view.View;

import com.dravanix.R;
import com.dravanix.ui.myControl.MyTimePickerView;

class TimePickerHourFocusListener implements View.OnFocusChangeListener {
    private final MyTimePickerView view;
    final ItemDetailFragment owner;

    TimePickerHourFocusListener(ItemDetailFragment itemDetailFragment, MyTimePickerView timePickerView) {
        this.owner = itemDetailFragment;
        this.view = timePickerView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The view passed in is not used; only the stored picker changes.
        if (hasFocus) {
            this.view.setBackgroundResource(R.drawable.download_status_download_shape);
        } else {
            this.view.setBackgroundDrawable(null);
        }
    }
}
