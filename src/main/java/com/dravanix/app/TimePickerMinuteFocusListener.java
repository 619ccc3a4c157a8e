/*
 * Shows a shape-drawable frame on the stored time-picker view while the watched view holds focus,
 * and sets a null background when focus is lost. Styling goes to the picker, not to v.
 */
package com.dravanix.app;

import android.view.View;

import com.dravanix.R;
import com.dravanix.ui.myControl.MyTimePickerView;

class TimePickerMinuteFocusListener implements View.OnFocusChangeListener {
    private final MyTimePickerView view;
    final ItemDetailFragment owner;

    TimePickerMinuteFocusListener(ItemDetailFragment itemDetailFragment, MyTimePickerView timePickerView) {
        this.owner = itemDetailFragment;
        this.view = timePickerView;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.view.setBackgroundResource(R.drawable.download_status_download_shape);
        } else {
            this.view.setBackgroundDrawable(null);
        }
    }
}
