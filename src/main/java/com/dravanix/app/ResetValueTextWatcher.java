/*
 * Resets the owner's planValues entry for key to "0" after every edit of the watched field. The
 * text before and during each change is also kept in this watcher's own fields.
 */
package com.dravanix.app;

import android.text.Editable;
import android.text.TextWatcher;

class ResetValueTextWatcher implements TextWatcher {
    private String beforeText;
    private String changedText;
    private final String key;
    final ItemDetailFragment owner;

    ResetValueTextWatcher(ItemDetailFragment itemDetailFragment, String str) {
        this.owner = itemDetailFragment;
        this.key = str;
    }

    public void afterTextChanged(Editable s) {
        // The written value is always "0", whatever was typed, so any edit, including deleting
        // text, resets this key's plan value.
        this.owner.planValues.put(this.key, "0");
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        this.beforeText = s.toString();
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.changedText = s.toString();
    }
}
