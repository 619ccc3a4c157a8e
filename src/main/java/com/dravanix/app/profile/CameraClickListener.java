/*
 * Launches the camera to capture a photo into photo.jpg under the app's external pictures folder.
 * It uses request code 1, so SimpleProfileActivity.onActivityResult can read that file and send it
 * on to cropping.
 */
package com.dravanix.app.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import java.io.File;

class CameraClickListener implements View.OnClickListener{//	点击拍照
	final SimpleProfileActivity activity;

	CameraClickListener(SimpleProfileActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("camerasensortype", 1);
		// The same path is rebuilt in onActivityResult and onCreate, so the file name must stay in
		// step with both.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photo.jpg")));
		if (intent != null) {
			try {
				activity.startActivityForResult(intent, 1);
			} catch (Exception e) {
				// Shown when no activity can take the capture intent.
				Toast.makeText(activity.getApplicationContext(), "相机打不开哦", Toast.LENGTH_LONG).show();
			}
		}
	}
}
