/*
 * Reads the nickname field of the given view into the owner's lastValue. It opens the register
 * dialog only when the text is non-empty; empty text shows a long toast instead.
 */
package com.dravanix.app;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dravanix.R;

class NameSubmitClickListener implements View.OnClickListener {
    private final View view;
    final ItemDetailFragment owner;

    NameSubmitClickListener(ItemDetailFragment itemDetailFragment, View view) {
        this.owner = itemDetailFragment;
        this.view = view;
    }

    public void onClick(View v) {
        owner.lastValue = ((EditText) view.findViewById(R.id.etName_userRegister)).getText().toString();
        // Whitespace counts toward the length, so a name of only spaces passes this check.
        if (owner.lastValue.length() > 0) {
            owner.showRegisterDialog();
        } else {
            Toast.makeText(owner.context, "昵称不正确", Toast.LENGTH_LONG).show();
        }
    }
}
