/*
 * Base activity for the audio screens. onCreate fills the playlist, manager and name fields from
 * the MyApplication singleton, and subclasses then test names against the two playlists.
 * stripSuffix turns a stored path into the bare name that AudioUrlCheckTask compares with the
 * requested file. isInLocalList and isInRemoteList decide whether a track is already known. The
 * fields stay null until onCreate has run, so the lookup methods must not be called before it.
 */
package com.dravanix.app.audioplay;

import android.os.Bundle;
import android.widget.Toast;

import com.dravanix.MyApplication;
import com.dravanix.R;
import com.dravanix.RecordStudyTimeActivity;
import com.dravanix.app.download.DownloadManager;
import com.dravanix.app.download.DynamicArray;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.db.entity.RecordEntry;
import com.dravanix.ui.GifImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioBaseActivity extends RecordStudyTimeActivity {

	protected DynamicArray<RecordEntry> localPlaylist = null;
	protected DynamicArray<RecordEntry> remotePlaylist = null;
	protected DownloadManager mediaManager = null;

	protected List<RecordEntry> allItems = null;
	protected ArrayList<RecordEntry> playlistItems = null;
	protected ArrayList<String> fileNames = null;
	protected String currentAudioPath = null;

	GifImageView player;

	/** Text scale of the screen against the design width. */
	protected float screenScale = 1;
	protected float baseScreenWidth = 1280;

	/**
	 * Takes the part after the last File.separator, or the whole path when there is none, and
	 * passes it through AppConstants.toDisplayName. It then drops as many trailing characters as
	 * suffix has. For "/a/b/song.mp3" with ".mp3", the result is toDisplayName("song.mp3") with
	 * its last 4 characters removed. The cut goes by length only, so the name is never checked to
	 * end with suffix. A display name shorter than suffix throws StringIndexOutOfBoundsException.
	 */
	protected String stripSuffix(String filepath, String suffix) {
		String filename = "";
		int index = filepath.lastIndexOf(File.separator);
		int length = suffix.length();
		if (index != -1) {
			filename = AppConstants.toDisplayName(filepath.substring(index + 1,
					filepath.length()));
			filename = filename.substring(0, filename.length() - length);
		} else {
			filename = AppConstants.toDisplayName(filepath);
			filename = filename.substring(0, filename.length() - length);
		}
		return filename;
	}

	/**
	 * Linear scan comparing each entry's getValue with filename by equals. Returns true on the
	 * first match and false for an empty list.
	 */
	protected boolean isInLocalList(String filename) {
		int size = localPlaylist.size();
		for (int i = 0; i < size; i++) {
			RecordEntry recentItem = localPlaylist.get(i);
			if (recentItem.getValue().equals(filename)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same scan as isInLocalList, but over remotePlaylist.
	 */
	protected boolean isInRemoteList(String filename) {
		int size = remotePlaylist.size();
		for (int i = 0; i < size; i++) {
			RecordEntry recentItem = remotePlaylist.get(i);
			if (recentItem.getValue().equals(filename)) {
				return true;
			}
		}
		return false;
	}

	protected void showNetworkError() {
		Toast.makeText(this, R.string.network_inactive, Toast.LENGTH_SHORT).show();
	}

	/** The remote track could not be reached. */
	void onUrlCheckFailed() {
		showNetworkError();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All fields are filled only after super.onCreate returns, so they are still null while
		// the superclass onCreate runs.
		currentAudioPath = MyApplication.getInstance().getServerUrl();
		remotePlaylist = MyApplication.getInstance().getExtraItems();
		localPlaylist = MyApplication.getInstance().getMainItems();
		mediaManager = MyApplication.getInstance().getResourceLoader();
		// The manager is pointed at the application context every time an activity is created.
		mediaManager.setContext(getApplicationContext());
		allItems = MyApplication.getInstance().getAllItems();
		playlistItems = MyApplication.getInstance().getRecentItems();
		fileNames = MyApplication.getInstance().getTagNames();
	}
}
