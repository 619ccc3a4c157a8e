/*
 * On any click, finishes the held activity, whatever view was clicked.
 */
package com.dravanix.app.coverflow;

import android.view.View;

/**
 * An OnClickListener that finishes the activity.
 */
class FinishClickListener implements View.OnClickListener {
    final CoverFlowActivity activity;

	FinishClickListener(CoverFlowActivity activity)
	{
        this.activity = activity;
	}
        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }
