/*
 * Focus listener for radio-style views in a RelativeLayout. It finds the layout child at the
 * focused view's tag plus one, gives that child a border background while focus is held, and
 * removes the background when focus leaves.
 */
package com.dravanix.app;

import android.view.View;
import android.widget.RelativeLayout;

import com.dravanix.R;

/**
 * 团体单选按钮焦点监听器，获得边框背景，失去背景
 */
class RadioFocusListener implements View.OnFocusChangeListener {
    private final RelativeLayout layout;

    final ItemDetailFragment owner;

    RadioFocusListener(ItemDetailFragment owner, RelativeLayout layout) {
        this.owner = owner;
        this.layout = layout;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Example: a view tagged 2 decorates child 3. The tag must be an Integer, and tag plus
            // one must be a valid child index.
            layout.getChildAt(((Integer) v.getTag()).intValue() + 1)
                    .setBackgroundResource(R.drawable.biankuang);
        } else {
            layout.getChildAt(((Integer) v.getTag()).intValue() + 1)
                    .setBackgroundDrawable(null);
        }
    }
}
