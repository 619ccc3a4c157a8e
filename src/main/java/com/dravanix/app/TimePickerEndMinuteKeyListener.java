/*
 * Lets a remote or keyboard work a MyTimePickerView. Up and down step the wheel, Enter or the pad
 * centre confirms by clicking the OK button, and BACK cancels by clicking the cancel button, so
 * the buttons' own listeners do the work. Other keys are left alone.
 */
package com.dravanix.app;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.dravanix.ui.myControl.MyTimePickerView;

class TimePickerEndMinuteKeyListener implements View.OnKeyListener {
    private final Button cancelButton;
    private final Button okButton;
    final ItemDetailFragment owner;

    TimePickerEndMinuteKeyListener(ItemDetailFragment itemDetailFragment, Button okButton, Button cancelButton) {
        this.owner = itemDetailFragment;
        this.okButton = okButton;
        this.cancelButton = cancelButton;
    }

    /**
     * Down and up step the picker by one item; staying in range is left to
     * MyTimePickerView.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // A handled key's release returns true without acting, so only the press counts and its
        // ACTION_UP goes no further.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP
                    || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_BACK;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // The cast means the listener may only be set on a MyTimePickerView.
            int index = ((MyTimePickerView) v).getCurrentItem();
            ((MyTimePickerView) v).setCurrentItem(index + 1);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            int index = ((MyTimePickerView) v).getCurrentItem();
            ((MyTimePickerView) v).setCurrentItem(index - 1);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            this.okButton.performClick();
            return true;
        } else if (keyCode != KeyEvent.KEYCODE_BACK) {
            // Returning false for left, right and any other key keeps the default focus search
            // working.
            return false;
        } else {
            this.cancelButton.performClick();
            return true;
        }
    }
}
