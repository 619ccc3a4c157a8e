package com.dravanix.app;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.dravanix.ui.myControl.MyTimePickerView;

class TimePickerMinuteKeyListener implements View.OnKeyListener {
    private final Button cancelButton;
    private final Button okButton;
    final ItemDetailFragment owner;

    TimePickerMinuteKeyListener(ItemDetailFragment itemDetailFragment, Button okButton, Button cancelButton) {
        this.owner = itemDetailFragment;
        this.okButton = okButton;
        this.cancelButton = cancelButton;
    }

    /**
     * Down (20) and up (19) step the picker by one item; staying in range is left to
     * MyTimePickerView.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return keyCode == 20 || keyCode == 19 || keyCode == 66 || keyCode == 23 || keyCode == 4;
        }
        if (keyCode == 20) {
            int index = ((MyTimePickerView) v).getCurrentItem();
            ((MyTimePickerView) v).setCurrentItem(index + 1);
            return true;
        } else if (keyCode == 19) {
            int index = ((MyTimePickerView) v).getCurrentItem();
            ((MyTimePickerView) v).setCurrentItem(index - 1);
            return true;
        } else if (keyCode == 66 || keyCode == 23) {
            this.okButton.performClick();
            return true;
        } else if (keyCode != 4) {
            return false;
        } else {
            this.cancelButton.performClick();
            return true;
        }
    }
}
