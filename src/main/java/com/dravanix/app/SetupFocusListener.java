/*
 * Focus listener that passes every focus gain or loss on a view to
 * ZoomTransitionHelper.playTransition, together with the setup activity's focus, float and shadow
 * image views.
 */
package com.dravanix.app;

import android.view.View;

import com.dravanix.external.ZoomTransitionHelper;

class SetupFocusListener implements View.OnFocusChangeListener {
    final SetupActivity activity;

    SetupFocusListener(SetupActivity activity){
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        ZoomTransitionHelper.playTransition(activity, hasFocus, v, activity.focusImage,
                activity.floatImage, activity.shadowImage);
    }
}
