/*
 * Swaps a confirm button between its pressed and normal backgrounds as focus comes and goes, so
 * keypad focus is visible.
 */
package com.dravanix.app;

import android.view.View;
import android.widget.Button;

import com.dravanix.R;

class ButtonFocusListener implements View.OnFocusChangeListener {
    private final Button button;
    final ItemDetailFragment owner;

    ButtonFocusListener(ItemDetailFragment itemDetailFragment, Button button) {
        this.owner = itemDetailFragment;
        // The stored button is styled, not the view that reports focus, so the two may differ.
        this.button = button;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.button.setBackgroundResource(R.drawable.btn_confirm_press);
        } else {
            this.button.setBackgroundResource(R.drawable.btn_confirm);
        }
    }
}
