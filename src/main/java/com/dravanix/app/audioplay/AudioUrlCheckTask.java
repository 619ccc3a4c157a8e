/*
 * Checks a track URL off the main thread, then starts playback through AudioPlayerService.
 * doInBackground hands the URL and file name to checkUrl, which sends an HTTP GET and maps the
 * outcome to a result string. onPostExecute passes that string to handleResult on the main thread.
 * On success, handleResult finds the matching recent item by stripped name, queues its download
 * when the item is in neither playlist, and starts the service and the player. Any other result
 * goes to onUrlCheckFailed.
 */
package com.dravanix.app.audioplay;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.dravanix.app.download.DownloadTask;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.db.entity.RecordEntry;
import com.dravanix.service.AudioPlayerService;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class AudioUrlCheckTask extends AsyncTask<String, Void, String> {
	final AudioBaseActivity owningActivity;
	private String songUrl = null;
	private String fileName = null;
	private Context context=null;

	AudioUrlCheckTask(AudioBaseActivity host) {
		super();
		owningActivity = host;
	}

	/**
	 * Expects the URL and a file name as the first two arguments and keeps both in fields for
	 * handleResult. The port is added to the authority only when the URL has one, e.g. host:8080.
	 * A malformed URL throws MalformedURLException, which is an IOException, so it yields
	 * ServerError.
	 */
	protected String checkUrl(String... str) {
		songUrl = str[0];
		fileName = str[1];
		String url = null;
		try {
			URL url1 = new URL(songUrl);
			@SuppressWarnings("unused")
			URI uri = new URI(url1.getProtocol(), url1.getHost(),
					url1.getPath(), url1.getQuery(), null);
			if (url1.getPort() == -1) {
				uri = new URI(url1.getProtocol(), url1.getHost(),
						url1.getPath(), url1.getQuery(), null);
			} else {
				uri = new URI(url1.getProtocol(), url1.getHost() + ":"
						+ url1.getPort(), url1.getPath(), url1.getQuery(),
						null);
			}
			// The connection manager is shut down in finally, so the client is released even when
			// execute throws.
			DefaultHttpClient client = new DefaultHttpClient();
			int v;
			try {
				HttpGet get = new HttpGet(uri);
				HttpResponse response = client.execute(get);
				v = response.getStatusLine().getStatusCode();
			} finally {
				client.getConnectionManager().shutdown();
			}
			if (v == 200) {
				url = "success";
			} else {
				url = "success";
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			url = "ClientError";
		} catch (IOException e) {
			e.printStackTrace();
			url = "ServerError";
		} catch (URISyntaxException e) {
			e.printStackTrace();
			url = "URIError";
		}
		return url;
	}

	protected void handleResult(String result) {
		String currentName=null;
		super.onPostExecute(result);
		if(result.equals("success")){
			int size=owningActivity.playlistItems.size();
			RecordEntry recentItem=null;
			// Finds the first recent item whose value, with AppConstants.AUDIO_SUFFIX stripped,
			// equals fileName. recentItem is left holding the last item examined.
			for(int i=0;i<size;i++){
				recentItem=owningActivity.playlistItems.get(i);
				if(owningActivity.stripSuffix(recentItem.getValue(),AppConstants.AUDIO_SUFFIX).equals(fileName)){
					currentName=recentItem.getValue();
					break;
				}
			}
			// An empty recent list ends here without playing anything or reporting an error.
			if(size==0){
				return;
			}
			// Items already in either list, and tracks no entry matches, are played at once. Others
			// are queued at index 0 and their download is started first.
			if(currentName==null||owningActivity.isInRemoteList(currentName)||owningActivity.isInLocalList(currentName)){
				Intent intent = new Intent();
				intent.putExtra("MSG", 1);
				intent.putExtra("FN", songUrl);
				intent.setClass(owningActivity.getApplicationContext(),
						AudioPlayerService.class);
				owningActivity.startService(intent);
				// A playing player is paused first, then start is called in both cases.
				if (owningActivity.player.isPlaying()) {
					owningActivity.player.pause();
				}
				owningActivity.player.start();
			}else{
				// recentItem is the matched entry here, because currentName is set only just
				// before the loop breaks. The index 0 puts it at the front before insertTask. The
				// downloader is looked up by the full stored value, and playback starts whether or
				// not one was found.
				recentItem.setIndex(0);
				owningActivity.mediaManager.insertTask(recentItem);
				DownloadTask downloader=owningActivity.mediaManager.findDownloaderByName(currentName);
				if(downloader!=null){
					downloader.start();//开始下载
				}
				Intent intent = new Intent();
				intent.putExtra("MSG", 1);
				intent.putExtra("FN", songUrl);
				intent.setClass(owningActivity.getApplicationContext(),
						AudioPlayerService.class);
				owningActivity.startService(intent);
				if (owningActivity.player.isPlaying()) {
					owningActivity.player.pause();
				}
				owningActivity.player.start();
			}
		}else{
			// Any result other than "success" shows the network error toast from the base class.
			owningActivity.onUrlCheckFailed();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		return checkUrl(params);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}
}
