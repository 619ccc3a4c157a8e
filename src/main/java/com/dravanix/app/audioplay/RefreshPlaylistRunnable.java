/*
 * Appends items for pathList to playlist, gives the list to the adapter and refreshes it. It then
 * restores the saved position and scrolls to and highlights currentIndex.
 */
package com.dravanix.app.audioplay;

class RefreshPlaylistRunnable implements Runnable {
	final AudioPlayActivity activity;

	RefreshPlaylistRunnable(AudioPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// 添加新的播放列表
		AudioUtil.appendAudioItems(activity.context, activity.pathList,
				activity.playlist);
		activity.playlistAdapter.setSongs(activity.playlist);
		activity.playlistAdapter.notifyDataSetChanged();
		activity.restorePosition();
		activity.listView.setSelection(activity.currentIndex);
		activity.playlistAdapter.setSelectedPosition(activity.currentIndex);
	}
}
