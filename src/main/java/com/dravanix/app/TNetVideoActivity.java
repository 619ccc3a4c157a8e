/*
 * Hosts a web page listing videos in a WebView and skins its controls from an image package read
 * through NativeMethodUtils with the application's open-file password. If the intent's needRes is
 * 0 and the FileName file exists, the package is opened at once. Otherwise a Netroid download of
 * the netURL resource starts with a loading dialog, and DownloadCallback takes over. After a
 * downloaded package opens, its book and download records are marked done in StudyProvider.
 * releaseResources frees the animation, web cache and toast, and runs on a finishing onPause as
 * well as on onDestroy.
 */
package com.dravanix.app;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravanix.IntentActions;
import com.dravanix.MyApplication;
import com.dravanix.NetroidHolder;
import com.dravanix.R;
import com.dravanix.RecordStudyTimeActivity;
import com.dravanix.app.download.DownloadPathUtil;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.common.utils.BitmapUtils;
import com.dravanix.common.utils.DbUtils;
import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.common.utils.ScreenUtils;
import com.dravanix.db.StudyProvider;
import com.dravanix.ui.GifImageView;
import com.dravanix.ui.ImageUtils;
import com.dravanix.ui.myControl.LoadingDialog;

import java.io.File;

public class TNetVideoActivity extends RecordStudyTimeActivity {
	View loadingView, netErrorView;
	private View rootLayout;
	View clickOverlay;
	private GifImageView animPlayer;
	WebView webView;
	private String netUrl;
	String debugInfo;
	String localPath;
	String localFileName;
	LoadingDialog loadingDialog;
	/**
	 * When 1, Back clears the page's tag selection instead of leaving the activity.
	 */
	int tagSelected = 0;
	int mode = 1;
	/**
	 * Intent flag; it is forced to -1 whenever the resource has to be downloaded.
	 */
	int needRes;
	Toast toast;
	int pendingBack = 0;
	int tempState = 0;
	private String fileName;

	com.duowan.mobile.netroid.d.f downloadRequest;

	public static boolean isDebuggable(Context ctx, String packageName) {
		// Reads FLAG_DEBUGGABLE from the package's application info; any lookup failure leaves the
		// result false.
		boolean debuggable = false;
		try {
			PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_ACTIVITIES);
			if (pinfo != null) {
				debuggable = ((pinfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
			}
		} catch (Exception e) {

		}
		return debuggable;
	}

	void openVideoResource(String fileName) {
		int handle = NativeMethodUtils.Generalfopen(fileName, MyApplication
				.getInstance().getOpenFilePassword());
		// A zero handle means the package could not be opened; then only an error is logged and no
		// view is skinned.
		if (handle != 0) {
			// netUrl is set only on the download path, so the records are updated only for a
			// freshly downloaded package.
			if (netUrl != null) {
				updateDownloadRecord(netUrl);
				markFinished(netUrl);
			}
			NativeMethodUtils.GeneralInitializePosition(handle,
					ScreenUtils.screenWidth, ScreenUtils.screenHeight);

			View v;
			// layoutView receives the open handle, so these calls must come before Generalfclose
			// below.
			layoutView(findViewById(R.id.btn), 1100, 10, 88, -88, handle);
			layoutView(findViewById(R.id.vdh), 720, 50, 300, 450, handle);
			v = findViewById(R.id.btn);
			findViewById(R.id.vnet).setBackground(
					loadDrawable(handle, "网络中断", ""));
			// The close button gets a state drawable built from two named images in the package.
			v.setBackground(buildStateDrawable(handle, "关闭", "关闭-bit"));
			animPlayer = new GifImageView(this,
					NativeMethodUtils.GeneralGetImageData(handle, "打招呼", ""));
			animPlayer.setTargetView(findViewById(R.id.vdh));
			clickOverlay.setBackground(loadDrawable(handle, "需要刷新", ""));
			// The handle is closed once every image has been read.
			NativeMethodUtils.Generalfclose(handle);
		}
		else
		{
			Log.e("xxxxxxxxxxxxxxxxxxx", "fopen error:" + netUrl);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Configuration mConfiguration = getResources().getConfiguration();
		int ori = mConfiguration.orientation;
		// Any switch into portrait is answered by requesting sensor landscape.
		if (Configuration.ORIENTATION_PORTRAIT == ori) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}

	private void updateDownloadRecord(String serverPath) {
		// Keeps the part after the last separator, so "a/b/c.mp4" gives "c.mp4"; with no separator
		// the whole path is used.
		int index = serverPath.lastIndexOf(File.separator);
		String name = null;
		if (index != -1) {
			name = serverPath.substring(index + 1, serverPath.length());
		} else {
			name = serverPath;
		}
		String localPath = AppConstants.downloadDir
				+ AppConstants.toLocalFileName(name);
		ContentValues cv = new ContentValues();
		cv.put("path", localPath);
		cv.put("isdownload", 1);
		cv.put("isupdata", 0);

		// Double quotes are doubled to escape them inside the SQL string literal, so ab"c becomes
		// name="ab""c". The match uses the full serverPath, not the stripped name.
		String where = "name=\"" + serverPath.replace("\"", "\"\"") + "\"";
		DbUtils.update(this,
				StudyProvider.bookUri, cv, where);
	}

	private void markFinished(String netUrl) {
		ContentValues cv = new ContentValues();
		cv.put("isfinished", 1);
		cv.put("isupdata", 0);
		// The download row is matched by its title column holding the full netUrl.
		String strcon = "title=\"" + netUrl.replace("\"", "\"\"") + "\"";
		DbUtils.update(this,
				StudyProvider.downloadUri, cv, strcon);
	}

	private void releaseResources() {
		// Null checks cover the local path, where no download request exists, a failed open with
		// no animation, and a second call from onDestroy after a finishing onPause.
		if (animPlayer != null)
			animPlayer.release();
		if (webView != null)
			webView.clearCache(true);
		if (downloadRequest != null)
			downloadRequest.b();
		// toast is created first in onCreate, so it is set by the time this runs.
		toast.cancel();
	}

	public final boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Both an available and a connected active network are needed; no active network gives
		// false.
		return (info != null && info.isAvailable() && info.isConnected());
	}

	@Override
	public void onBackPressed() {
		// With a tag selected, Back first resets it in the page and stays on this screen; only
		// otherwise does it leave the activity.
		if (1 == tagSelected) {
			tagSelected = 0;
			if (isNetworkAvailable()) {
				webView.loadUrl("javascript:selectTag(vType,null)");
				loadingView.setVisibility(View.VISIBLE);
			} else {
				toast.show();
			}
			pendingBack = 0;
		} else {
			pendingBack = 0;
			super.onBackPressed();
		}
	}

	@SuppressLint({ "InlinedApi", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		toast = Toast.makeText(getApplicationContext(), R.string.network_not_work, Toast.LENGTH_SHORT);
		setContentView(R.layout.activity_netvideo);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// Appending "" turns a missing extra into the text "null", which sends the exists check
		// below to the download path unless a file by that name exists.
		fileName = getIntent().getStringExtra("FileName") + "";
		String shelfType = getIntent().getStringExtra("ShelfType");
		studyRecord.setDescription(shelfType);
		rootLayout = findViewById(R.id.rlbg);
		{
			// The background comes from the data-file package; a missing image leaves the layout's
			// own background.
			int zlib = NativeMethodUtils.Generalfopen(IntentActions.dataFilePath, MyApplication
					.getInstance().getOpenFilePassword());
			byte data[] = NativeMethodUtils.GeneralGetImageData(zlib, "loadingBG", "");
			if (data != null)
				rootLayout.setBackground(BitmapUtils.toDrawable(
					BitmapUtils.decodeBitmap( data)));
			NativeMethodUtils.Generalfclose(zlib);
		}
		netErrorView = findViewById(R.id.rlnet);
		loadingView = findViewById(R.id.pbloading);
		clickOverlay = new View(this);
		((RelativeLayout) rootLayout).addView(clickOverlay);

		RelativeLayout.LayoutParams overLayParams = (RelativeLayout.LayoutParams) clickOverlay
				.getLayoutParams();
		// The overlay covers the right 74% of the screen: at 1920 px wide, leftMargin is 499 and
		// width 1421.
		overLayParams.leftMargin = ScreenUtils.screenWidth * 26 / 100;
		overLayParams.width = ScreenUtils.screenWidth - overLayParams.leftMargin;
		overLayParams.height = ScreenUtils.screenHeight;
		clickOverlay.setVisibility(View.INVISIBLE);

		needRes = getIntent().getIntExtra("needRes", 0);
		// Opening locally needs both needRes 0 and an existing file; anything else downloads.
		if (needRes == 0 && new File(fileName).exists()) {
			openVideoResource(fileName);
		} else {// open net resource
			needRes = -1;
			netUrl = getIntent().getStringExtra("netURL");
			// The local target is the download directory plus the local form of netUrl's last path
			// segment.
			localPath = DownloadPathUtil.getDownloadPath(this)
					+ File.separator
					+ AppConstants.toLocalFileName(ImageUtils
							.stripDirectory(netUrl));

			// Uri.encode escapes the whole relative path, its slashes included, before it is
			// appended to the server URL.
			String serverPath = MyApplication.getInstance().getServerUrl()
					+ Uri.encode(netUrl);
			downloadRequest = NetroidHolder.download(localPath, serverPath,
					new DownloadCallback(this));

			loadingDialog = new LoadingDialog(this, "loading.zaf");
			loadingDialog.setMessageResId(R.string.prompt_res_loading);
			loadingDialog.show();
		}

		findViewById(R.id.btn).setOnClickListener(new BackClickListener(this));

		clickOverlay.setClickable(true);
		clickOverlay.setOnClickListener(new VideoDataClickListener(this));

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loadingView
				.getLayoutParams();
		// The loading indicator starts at mid-screen and is raised above the overlay added
		// earlier.
		lp.leftMargin = (int) (ScreenUtils.screenWidth / 2.0F);
		loadingView.bringToFront();
		webView = (WebView) findViewById(R.id.wv);
		webView.setVisibility(View.INVISIBLE);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(0);

		WebSettings webSettings = webView.getSettings();

		webSettings.setBuiltInZoomControls(true);

		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setSupportZoom(false);

		// 同时支持javascript中window.open()的处理
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true); // 设置加载进来的页面自适应手机屏幕
		webSettings.setAllowFileAccess(true);
		// Cache-first loading is chosen only when offline at creation; otherwise the default mode
		// stays.
		if (!isNetworkAvailable())
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setDomStorageEnabled(true);
		// Web databases are kept in a web folder under the app's cache root, created if absent.
		File ndsFile = new File(AppConstants.cacheRoot + "web/");
		if (ndsFile!=null)
		{
		ndsFile.mkdirs();
		String appCachePath = ndsFile.getAbsolutePath();
		webSettings.setDatabaseEnabled(true);
		webSettings.setDatabasePath(appCachePath);
		}
		webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		webView.setWebViewClient(new NetVideoWebViewClient(this));
		webView.setWebChromeClient(new NetVideoChromeClient(this));
		netErrorView.setVisibility(View.INVISIBLE);

		// Debuggable builds load the list page from the server URL, release builds from the home
		// page.
		if (isDebuggable(this, getPackageName())) {
			webView.loadUrl(MyApplication.getInstance().getServerUrl() + "listVideo.php");
		} else {
			webView.loadUrl(MyApplication.getInstance().getHomePage() + "listVideo.php");
		}

	}

	@Override
	protected void onDestroy() {

		releaseResources();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The WebView is paused first. On finishing, resources are released here rather than
		// waiting for onDestroy, which calls releaseResources again.
		webView.onPause();

		if (isFinishing()) {
			releaseResources();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

}
