/*
 * Shows or hides an error image beside the username field by focus. Gaining focus always hides it;
 * losing focus checks the entered text.
 */
package com.dravanix.app;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dravanix.R;

class UsernameFocusValidator implements View.OnFocusChangeListener {
    private final ImageView imageView;
    final ItemDetailFragment owner;

    UsernameFocusValidator(ItemDetailFragment itemDetailFragment, ImageView imageView) {
        this.owner = itemDetailFragment;
        this.imageView = imageView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        String name;
        if (hasFocus) {
            this.imageView.setVisibility(View.GONE);
            return;
        }
        name = ((EditText) v).getText().toString();
        // Either owner check is enough; only text that both reject shows the error image.
        if (owner.isValidEmail(name) || owner.isNumeric(name)) {
            this.imageView.setVisibility(View.GONE);
            return;
        }
        // The error drawable is set on each failure before the image is shown, so a later success
        // only needs to hide it.
        this.imageView.setBackgroundResource(R.drawable.userreg_ng);
        this.imageView.setVisibility(View.VISIBLE);
    }
}
