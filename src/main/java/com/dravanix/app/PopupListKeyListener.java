package com.dravanix.app;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravanix.R;

/**
 * Lets the keypad confirm a choice in the popup's list. On ENTER or DPAD_CENTER it writes the
 * selected row's txt tag into the text view, dismisses the popup and clears moduleName; other keys
 * return false and pass on.
 */
class PopupListKeyListener implements View.OnKeyListener {
    private final PopupWindow popup;
    private final TextView textView;
    final ItemDetailFragment owner;

    PopupListKeyListener(ItemDetailFragment itemDetailFragment, TextView textView, PopupWindow popupWindow) {
        this.owner = itemDetailFragment;
        this.textView = textView;
        this.popup = popupWindow;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        // getSelectedView follows the keypad highlight, not moduleName. With no highlighted row,
        // or a row without a txt child, the text is left unchanged but the popup still closes.
        LinearLayout view1 = (LinearLayout) ((ListView) v).getSelectedView();
        if (view1 != null) {
            View view = view1.findViewById(R.id.txt);
            if (view != null) {
                this.textView.setText((String) view.getTag());
            }
        }
        this.popup.dismiss();
        this.owner.moduleName = "";
        return true;
    }
}
