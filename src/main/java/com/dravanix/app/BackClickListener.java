/*
 * Click handler for the back control: it resets the activity's tagSelected to 0 and then runs the
 * activity's normal back handling.
 */
package com.dravanix.app;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final TNetVideoActivity act;

    BackClickListener(TNetVideoActivity activity) {
        this.act = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.act.tagSelected = 0;
        this.act.onBackPressed();
    }
}
