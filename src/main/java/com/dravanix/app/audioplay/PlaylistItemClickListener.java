/*
 * Starts the tapped playlist row: plays sound 1 from soundPool, clears the first-play and pause
 * flags, makes that row current, refreshes the UI and passes the item's URL to playFile.
 */
package com.dravanix.app.audioplay;

import android.view.View;
import android.widget.AdapterView;

class PlaylistItemClickListener implements AdapterView.OnItemClickListener {
	final AudioPlayActivity activity;

	PlaylistItemClickListener(AudioPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		activity.soundPool.play(1, 1.0f, 1.0f, 0, 0, 1.0f);
		activity.isFirstPlay = false;
		activity.canPlayPause = false;
		activity.currentIndex = position;
		activity.updatePlayerUi(true);
		AudioItem audio = activity.playlist.get(activity.currentIndex);
		String url = audio.getUrl();
		activity.playFile(url);
	}
}
