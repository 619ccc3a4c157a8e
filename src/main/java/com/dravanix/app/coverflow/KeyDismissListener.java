package com.dravanix.app.coverflow;

import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * OnKeyListener to listen for the Back key. When the Back key is pressed, it dismisses the
 * popup window.
 */
class KeyDismissListener implements View.OnKeyListener {
    final CoverFlowActivity activity;
    private final PopupWindow popup;

	KeyDismissListener(CoverFlowActivity activity, PopupWindow popup)
	{
        this.activity = activity;
        this.popup = popup;
	}
	
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            if (keyCode == KeyEvent.KEYCODE_BACK
                    && popup != null) {
                popup.dismiss();
            }
            // The method returns false even after dismissing, so the Back event is not consumed.
            // Both key down and key up call dismiss.
            return false;
        }
    }
