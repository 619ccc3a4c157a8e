/*
 * Focus listener that compares the text of the field losing focus with a paired input and shows an
 * error icon when they differ. Gaining focus hides the icon.
 */
package com.dravanix.app;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dravanix.R;

/**
 * 个人信息验证焦点变化监听器
 */
class ValidationFocusListener implements View.OnFocusChangeListener {
    private final EditText input;
    private final ImageView icon;

    final ItemDetailFragment owner;

    ValidationFocusListener(ItemDetailFragment owner, ImageView icon, EditText input) {
        this.owner = owner;
        this.icon = icon;
        this.input = input;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            icon.setVisibility(View.GONE);
            return;
        }
        String val1 = input.getText().toString();
        String val2 = ((EditText) v).getText().toString();
        // While the paired input is empty nothing is decided and the icon keeps its state. Because
        // gaining focus already hid it, leaving the field with an empty input leaves the icon
        // hidden.
        if (val1.length() <= 0)
            return;
        if (!val1.equals(val2)) {
            icon.setBackgroundResource(R.drawable.userreg_ng);
            icon.setVisibility(View.VISIBLE);
        } else
            icon.setVisibility(View.GONE);
    }
}
