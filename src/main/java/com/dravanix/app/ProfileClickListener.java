/*
 * Click handler that opens SimpleProfileActivity with an explicit intent, started from the study
 * activity's context and carrying no extras.
 */
package com.dravanix.app;

import android.content.Intent;
import android.view.View;

import com.dravanix.app.profile.SimpleProfileActivity;

class ProfileClickListener implements View.OnClickListener {
    final StudyActivity activity;

    ProfileClickListener(StudyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(this.activity.context, SimpleProfileActivity.class);
        this.activity.context.startActivity(intent);
    }
}
