/*
 * Sets up process-wide state when the app starts and exposes it through the static getInstance and
 * the getters. onCreate runs in a fixed order. Cached settings XML first fills serverUrl and the
 * other fields. A remote version file is then fetched from serverUrl and parsed into configMap.
 * Last, the module and resource versions in configMap are compared with stored preferences to set
 * the update flags. It also creates working directories, fonts, the download manager, the account
 * record and the video player configuration, and it starts a time service whose broadcasts go to a
 * StudyTimeReceiver. The downloads and parsing run synchronously on the main thread.
 */
package com.dravanix;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.youku.player.YoukuPlayerBaseConfiguration;
import com.youku.player.goplay.Profile;
import com.dravanix.app.update.ConfigParser;
import com.dravanix.app.download.DownloadManager;
import com.dravanix.app.download.DynamicArray;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.common.utils.CacheStore;
import com.dravanix.common.utils.DbUtils;
import com.dravanix.common.utils.FontUtils;
import com.dravanix.common.utils.HttpClientHolder;
import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.common.utils.SizeUtils;
import com.dravanix.db.StudyDatabaseManager;
import com.dravanix.db.StudyProvider;
import com.dravanix.db.entity.MediaItem;
import com.dravanix.db.entity.RecordEntry;
import com.dravanix.service.TimeService;
import com.dravanix.ui.LyricRenderer;
import com.dravanix.ui.ViewInflater;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@SuppressLint("NewApi")
public class MyApplication extends Application {

	/**
	 * Set in onCreate; getInstance returns null before the application object has run onCreate.
	 */
	protected static MyApplication instance;
	
	public static String appId = "YOUR_APP_ID";
	
	public static String defaultVersion = "0";
	
	public static String channelName = "sampleChannel";
	
	public static String encodedName = "%E8%94%B5%E9%AD%ED";
	
	public static YoukuPlayerBaseConfiguration playerConfig;
	
	public static MyApplication getInstance(){
		return instance;
	}
	
	private static final char[] hexDigits = "91258976455555550abcdef".toCharArray();
	
	private String serverUrl;
	private String openFilePassword;
	/**
	 * Filled by loadConfig from the remote version file. It stays null if that fetch fails, and
	 * then getCfgVersion and getResVersion return null.
	 */
	HashMap<String, String> configMap; 
	private String eServerUrl, email, ePassword;
	private int eServerPort;
	private String homePage;
	/** The account server that registration posts to; setting accountserverurl. */
	private String accountServerUrl = "http://203.0.113.120:8881/";
	private String lui;
	private String logo;
	private String swbKey;
	private String swbSecret;
	private String qqId;
	private String qqKey;
	
	private WindowManager windowManager;
	View overlayView;
	int overlayState;
	
	/**
	 * cfgUpdated and resVersionCode are set by checkResVersion; moduleUpdated and moduleVersion
	 * are set by checkModuleVersion.
	 */
	private boolean cfgUpdated;
	private int resVersionCode;
	private boolean moduleUpdated;
	private int moduleVersion;
	private boolean resourceUpdated;
	private DynamicArray<RecordEntry> mainItems, extraItems;
	private DownloadManager resourceLoader;
	
	private boolean firstRun;
	private Boolean cachedFlag;
	private boolean mainReady;
	private MediaItem userAccount;
	
	private boolean finished;
	private boolean appListChanged;
	private ArrayList<String> shelfNames;

	private BroadcastReceiver stateReceiver;
	
	public final String pinyinDbName = "dravanix_pinyin";
	
	public LyricRenderer fixedWidthText = null;
	
	public Typeface typeface = null;
	
	private String tag = "ZHApplication";
	private boolean debugEnabled = false;
	
	int loadCount = 0;
	
	private Handler handler = new Handler();
	
	private ArrayList<RecordEntry> recentItems = new ArrayList<RecordEntry>();
	private ArrayList<RecordEntry> favoriteItems = new ArrayList<RecordEntry>();
	private ArrayList<String> tagNames = new ArrayList<String>();
	private List<RecordEntry> allItems = new ArrayList<RecordEntry>();
	
	/**
	 * Paths gathered by collectCacheFiles for updateDownloadedFiles.
	 */
	List<String> cacheFiles = new ArrayList<String>();
	
	public MyApplication(){
		cfgUpdated = false;
		moduleUpdated = false;
		mainReady = false;
		resourceUpdated = false;
		finished = false;
		shelfNames = new ArrayList<String>();
		userAccount = new MediaItem();
		firstRun = true;
		cachedFlag = false;
		// Created here, but registered only at the end of onCreate.
		stateReceiver = new StudyTimeReceiver(this);
	}
	
	// Shows the story book settings view as a floating system window
	final void showOverlayView() {
		overlayView = ViewInflater.inflate2(getApplicationContext(), R.layout.settings_detail_story_book);
		// A 500 by 500 window at the origin. It is neither focusable nor touch-modal, so key input
		// stays with the app below and touches outside the window pass through. windowManager is
		// assigned late in onCreate, so this must not run before that point.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(500, 500, 0, 0,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.RGBA_8888);
		windowManager.addView(overlayView, params);
	}
	
	/**
	 * Marks each downloaded .zpf or .mp3 file under the download directory in the book table: rows
	 * whose name equals the decoded file name get the file's path and isdownload = 1.
	 */
	final void updateDownloadedFiles() {
		collectCacheFiles(AppConstants.DOWNLOAD_DIR);
		for (int i = 0; i < cacheFiles.size(); i++) {
			String path = cacheFiles.get(i);
			// Only the last path segment is decoded, so a/b/X.mp3 is matched by the decoded form
			// of X.mp3.
			String name = AppConstants.decodeName(path.substring(path.lastIndexOf("/") + 1, path.length()));
			ContentValues values = new ContentValues();
			values.put("path", path);
			values.put("isdownload", 1);
			// Embedded double quotes are doubled so the name stays one quoted literal; a"b becomes
			// "a""b".
			String where = "name=\"" + name.replace("\"", "\"\"") + "\"";
			DbUtils.update(this, StudyProvider.bookUri, values, where);
		}
	}
	
	/**
	 * Depth-first walk: each directory recurses into every child, and only files that pass
	 * isCacheableFile are recorded.
	 */
	private void collectCacheFiles(String path) {
		File file = new File(path);
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				collectCacheFiles(files[i].getPath());
			}
			return;
		}
		if (isCacheableFile(file)) {
			cacheFiles.add(file.getPath());
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// permitAll lets the blocking network calls below, loadConfig and downloadFile, run on the
		// main thread without StrictMode stopping them.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()    
		.permitAll().build();    
		StrictMode.setThreadPolicy(policy);
		
		new StudyDatabaseManager(this);//配置数据库
		
		// Must be set before the native init and before loadCacheData, because both use instance.
		instance = this;
		
		int rtn = NativeMethodUtils.ZDKInitialResource(instance, this.getPackageName());
		
		// A zero result only shows a long toast; startup continues either way.
		if(rtn == 0){
			Toast.makeText(instance, getResources().getString(R.string.app_name)+getResources().getString(R.string.validate_app), Toast.LENGTH_LONG).show();
		}
		
		NativeMethodUtils.ZDKTestResource(instance);

		// Order matters here: the cache supplies serverUrl, which loadConfig needs to build its
		// request URL.
		loadCacheData();
		
		loadConfig();
		
		NativeMethodUtils.ZDKLogSwitchOnOff(0);
					
		if(debugEnabled)
			Log.i(tag, "Application is onCreate");

		NetroidHolder.init(this);
		
		//加载字体
		typeface = FontUtils.loadTypeface(this, pinyinDbName);
		
		//加载固定宽度字型
		fixedWidthText = new LyricRenderer(this, Color.BLACK, 66, "dravanix_fixedwidth");
		
		try {
			FileUtils.forceMkdir(new File(AppConstants.TEMP_DIR));
			FileUtils.forceMkdir(new File(AppConstants.DOWNLOAD_DIR));
			FileUtils.forceMkdir(new File(AppConstants.imageDir));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Both checks read configMap, so they run after loadConfig; initCfgFlags runs the module
		// check before the resource check.
		initCfgFlags();
		checkResVersion();
		// debugEnabled is initialized false, so this thread and the debug logs are skipped.
		if(debugEnabled)
			new Thread(new AppInitRunnable(this)).start();	
		initPlaceholder();
		
		
		if(debugEnabled)
			Log.i("TIME0", "APP:"+System.currentTimeMillis());
		
		extraItems = new DynamicArray<RecordEntry>();
		mainItems = new DynamicArray<RecordEntry>();
		// Receives serverUrl as it stands after both config loads.
		resourceLoader = new DownloadManager(instance, 1, mainItems, extraItems, serverUrl);
		loadAccount();
		
		try {
			// When system sound effects are on, the audio manager unloads its sound effects.
			if(android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SOUND_EFFECTS_ENABLED) == 1) {
				android.media.AudioManager manager = (android.media.AudioManager)getSystemService(Context.AUDIO_SERVICE);
				manager.unloadSoundEffects();
		    }
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		
		//优酷播放器初始化
		Profile.langCode = "default";
		Profile.debugMode = false;
		playerConfig = new PlayerConfiguration(this, this);
		
		// The study-time limit: TimeService's ticks counted against the setting study_time.
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		registerReceiver(stateReceiver, new IntentFilter("com.jone.broad"));
		startService(new Intent(this, TimeService.class));
	}

	@Override
	public void onTerminate() {}
	
	public boolean isFirstRun() {
		return firstRun;
	}

	public void setFirstRun(boolean firstRun) {
		this.firstRun = firstRun;
	}
	
	public Boolean getCachedFlag() {
		return cachedFlag;
	}

	public void setCachedFlag(Boolean cachedFlag) {
		this.cachedFlag = cachedFlag;
	}

	private void initPlaceholder() {
	}
	
	/**
	 * Fetches version5.zmi from serverUrl with a 5 s connect timeout and a 15 s read timeout, then
	 * decodes it and parses it into configMap. Any exception, including a null from decodeStream,
	 * is only logged and leaves configMap unchanged.
	 */
	private void loadConfig(){
		
		try {			
			HttpClient httpClient = HttpClientHolder.getClient();		
			/* 请求超时 */ 
			httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5000); 
			/* 读取超时 */ 
			httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 15000); 
			HttpGet get = new HttpGet(serverUrl+"version5.zmi");
			HttpResponse response = httpClient.execute(get);
			   
			InputStream in = response.getEntity().getContent();  
			byte[] bytes = decodeStream(in);
			
			InputStream is = new ByteArrayInputStream(bytes);
			
			configMap = new ConfigParser().parse(is);
			in.close();
			is.close();
			
		} catch (Exception e) { 
			Log.i(tag, e.toString());
		}	
		
	}
	
	/**
	 * Judged by the decoded name: a file counts when its decoded name ends in .zpf or .mp3, and a
	 * name that decodes to null never counts.
	 */
	public boolean isCacheableFile(File file) {
		String name = AppConstants.decodeName(file.getName());
		if (name == null) {
			return false;
		}
		return name.endsWith(".zpf") || name.endsWith(".mp3");
	}

	/**
	 * A stored value of 0 becomes 1 before the module check compares against it. A server
	 * cfgversion of 1 then matches, and no module download happens.
	 */
	private void initCfgFlags(){
		int value = PrefsUtils.getInt(this, PrefsUtils.KEY_CFG_VERSION);
		if(value == 0){
			PrefsUtils.putInt(this, PrefsUtils.KEY_CFG_VERSION, 1);
		}
		checkModuleVersion();
	}
	
	/**
	 * Downloads ModuleTable5.zmi into CONFIG_FILE only when configMap's cfgversion differs from
	 * the stored one. The flag and version are set only when the download succeeds, and the
	 * preference itself is not written here.
	 */
	private void checkModuleVersion(){
		String version = getCfgVersion();
		if(version != null){
			int cfgVersion = SizeUtils.parseInt(version);
			int oldVersion = PrefsUtils.getInt(this, PrefsUtils.KEY_CFG_VERSION);
			if(cfgVersion != oldVersion){
				//升级
				boolean result = downloadFile(serverUrl+"ModuleTable5.zmi", AppConstants.CONFIG_FILE);
				if(result){
					moduleVersion = cfgVersion;
					moduleUpdated = true;
				}
			}
		}
	}
	
	/**
	 * Example: a stored resversion of 3 and a remote "4" set cfgUpdated and make resVersionCode 4;
	 * equal values keep resVersionCode at 3. Nothing changes when configMap has no resversion, and
	 * the preference is not written here.
	 */
	private void checkResVersion(){
		String version = getResVersion();
		if(version != null){
			int newResVersion = SizeUtils.parseInt(version);
			int oldResVersion = PrefsUtils.getInt(this, PrefsUtils.KEY_RES_VERSION);
			if(newResVersion != oldResVersion){
				cfgUpdated = true;
				resVersionCode = newResVersion;
			}else{
				resVersionCode = oldResVersion;
			}
		}	
		
	}
	
	public String getCfgVersion(){
		return configMap != null ? configMap.get("cfgversion") : null;
	}
	
	public String getResVersion(){
		return configMap != null ? configMap.get("resversion") : null;
	}
	
	/**
	 * Streams the response into an app-private file, replacing any earlier content once the whole
	 * body is read; returns false when the server does not answer OK or an HTTP or IO exception is
	 * thrown.
	 */
	private boolean downloadFile(String url, String name){
		FileOutputStream os = null;
		InputStream in = null;
		try {
			boolean ret = false;
			HttpClient httpClient = HttpClientHolder.getClient();
		    HttpGet get = new HttpGet(url);
		    HttpResponse response = httpClient.execute(get);

		    in = response.getEntity().getContent();
		    // A non-OK status returns false before anything is written; the finally block still
		    // closes the stream.
		    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
		    	return false;
		    }
		    ByteArrayOutputStream data = new ByteArrayOutputStream();
		    if (in != null) {
			    int readed = -1;
			    byte buffer[] = new byte[1024];
			    while ((readed = in.read(buffer)) > 0) {
			    	data.write(buffer, 0, readed);
			    }
		    }
			    
		    os = openFileOutput(name, Context.MODE_PRIVATE);
		    data.writeTo(os);
		    os.flush();
		    
		    if (os != null) {
		    	os.close();
		    }
		    
		    if (in != null) {
		    	in.close();
		    }
		    ret = true;
			return ret;
		} catch (ClientProtocolException e) {
			if (debugEnabled)
			Log.i(tag, "downloadCfg ClientProtocolException:" + e.getMessage());
		} catch (IOException e) {
			if (debugEnabled)
			Log.i(tag, "downloadCfg IOException:"+e.getMessage());
		} finally {
			// Closing a second time here does no harm; it covers the early return and the
			// exception paths.
			IOUtils.closeQuietly(os);
			IOUtils.closeQuietly(in);
		}
		return false;
	}
	
	/**
	 * Reads the whole stream into memory in 1024-byte chunks. A read error closes the stream and
	 * returns null, so partial data is never decoded.
	 */
	private byte[] decodeStream(InputStream in){
		
		BufferedInputStream bis = new BufferedInputStream(in);   
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();

	    int bufferSize = 1024;
	    byte[] buffer = new byte[bufferSize];   
	    
	    try {
		    while (true) {   
				int readBufferLength = bis.read(buffer);   
				if (readBufferLength == -1) { break; }   
				baos.write(buffer, 0, readBufferLength);
		    } 
		    baos.close();
		    bis.close();
	    } catch (Exception e) {
			IOUtils.closeQuietly(bis);
			return null;
			
	    }
	    byte[] bysTemp = baos.toByteArray();		
	    return NativeMethodUtils.ZmiDecode(bysTemp, bysTemp.length);
	}
	
	/**
	 * Parse errors, including a non-numeric eserverport, are printed and stop parsing at that
	 * element. Fields set before it keep their new values.
	 */
	private void loadConfigBytes(byte[] bytes){
		InputStream is = new ByteArrayInputStream(bytes);
		try {
			parseConfigXml(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void parseConfigXml(InputStream is) throws IOException, ParserConfigurationException, SAXException{

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Rejects any document with a DOCTYPE when the parser supports this feature; otherwise
			// parsing goes on without it.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// the parser does not support this feature
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(is);
		Element root = doc.getDocumentElement(); // 得到根节点
		// Only direct children of the root are read; deeper elements are ignored.
		NodeList nodes = root.getChildNodes();

		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element el = (Element) node;
				String name = el.getNodeName(); // 获取节点标签名称
				// An element holding only text gives that text, and an empty element gives null.
				String value = el.getFirstChild() != null ? el.getFirstChild().getNodeValue() : null; // 获取节点值

				// Unknown tags are skipped, and a repeated tag overwrites the earlier value.
				if ("serverurl".equals(name)) {
					serverUrl = value;
				} else if("openfilepwd".equals(name)){
					openFilePassword = value;
				} else if("eserverurl".equals(name)){
					eServerUrl = value;
				} else if("eserverport".equals(name)){
					// Integer.valueOf throws on a null or non-numeric value, which ends the parse
					// here.
					eServerPort = Integer.valueOf(value);
				} else if("email".equals(name)){
					email = value;
				} else if("epw".equals(name)){
					ePassword = value;
				} else if("homepage".equals(name)){
					homePage = value;
				} else if("accountserverurl".equals(name)){
					accountServerUrl = value;
				} else if("lui".equals(name)){
					lui = value;
				} else if("logo".equals(name)){
					logo = value;
				}else if("swbkey".equals(name)){
					swbKey = value;
				}else if("swbsec".equals(name)){
					swbSecret = value;
				}else if("qid".equals(name)){
					qqId = value;
				}else if("qkey".equals(name)){
					qqKey = value;
				}
				
			}
		}

	}
	
	/**
	 * Reads account data from the hidden ".dravanix" entry at the root of external storage; nothing
	 * changes if it is absent.
	 */
	private void loadAccount(){
		String accountPath = Environment.getExternalStorageDirectory().getPath()+File.separator+".dravanix";
		File file = new File(accountPath);
		if(file.exists()){
			// A positive id means the account data was loaded.
			int accountId = NativeMethodUtils.UserRegLoadAccountInfo(accountPath);
			if(accountId > 0){
				// The fields come from the native account record keyed by accountId: title
				// receives the password getter's result, state the grade and data the image-show
				// value.
				userAccount.path =  NativeMethodUtils.UserRegGetAccount(accountId);
				userAccount.name = NativeMethodUtils.UserRegGetUserName(accountId);
				userAccount.title =  NativeMethodUtils.UserRegGetPassword(accountId);
				userAccount.path =  NativeMethodUtils.UserRegGetAccount(accountId);
				userAccount.state =  NativeMethodUtils.UserRegGetGrade(accountId);
				userAccount.data =  NativeMethodUtils.UserRegGetImgShow(accountId);
			}			
			NativeMethodUtils.UserRegUnloadAccountInfo(accountId);
		}
	}
	
	public void loadCacheData(){
		// Reads the cached settings saved under CACHE_FILE_NAME. With no cache, serverUrl is still
		// null when loadConfig runs.
		byte[] bytes = CacheStore.getInstance().readBytes(instance, AppConstants.CACHE_FILE_NAME);
		if(bytes != null){
			loadConfigBytes(bytes);
		}
	}
	
	public String getServerUrl(){
		return serverUrl;
	}
	
	public String getOpenFilePassword(){ 
		return openFilePassword;
	}
	
	public boolean isCfgUpdated() {
		return cfgUpdated;
	}
	
	public void setCfgUpdated(boolean cfgUpdated) {
		this.cfgUpdated = cfgUpdated;
	}
	
	public int getResVersionCode() {
		return resVersionCode;
	}
	
	public int getModuleVersion() {
		return moduleVersion;
	}
	
	/**
	 * Returns the map itself, which is null until loadConfig succeeds.
	 */
	public HashMap<String, String> getConfigMap(){
		return configMap;
	}

	public boolean isModuleUpdated() {
		return moduleUpdated;
	}

	public void setModuleUpdated(boolean moduleUpdated) {
		this.moduleUpdated = moduleUpdated;
	}
	
	public void setMainReady(boolean mainReady) {
		this.mainReady = mainReady;
	}

	public String getEServerUrl(){
		return eServerUrl;
	}
	
	public int getEServerPort(){
		return eServerPort;
	}
	
	public String getEmail(){
		return email;
	}
	
	public String getEPassword(){
		return ePassword;
	}
	
	public String getHomePage(){
		return homePage;
	}
	
	public String getAccountServerUrl(){
		return accountServerUrl;
	}
	
	public String getLui(){
		return lui;
	}
	
	public String getLogo(){
		return logo;
	}
	
	public void setResourceUpdated(boolean resourceUpdated) {
		this.resourceUpdated = resourceUpdated;
	}
	
	public boolean isResourceUpdated() {
		return resourceUpdated;
	}

	/**
	 * Both arrays are created in onCreate and passed to resourceLoader, so callers share the same
	 * objects with the download manager.
	 */
	public DynamicArray<RecordEntry> getMainItems(){
		return mainItems;
	}

	public DynamicArray<RecordEntry> getExtraItems(){
		return extraItems;
	}
	
	public ArrayList<String> getShelfNames() {
		return shelfNames;
	}
	
	/** The desk's list of shown apps was changed in the settings. */
	public void setAppListChanged(boolean appListChanged) {
		this.appListChanged = appListChanged;
	}
	
	public boolean isFinished() {
		return finished;
	}
	
	public DownloadManager getResourceLoader() {
		return resourceLoader;
	}
	
	public MediaItem getUserAccount(){
		return userAccount;
	}

	/**
	 * Returns the stored list itself, so a change made by one caller is seen by every other
	 * caller.
	 */
	public ArrayList<RecordEntry> getRecentItems() {
		return recentItems;
	}

	public ArrayList<RecordEntry> getFavoriteItems() {
		return favoriteItems;
	}

	public ArrayList<String> getTagNames() {
		return tagNames;
	}

	public List<RecordEntry> getAllItems() {
		return allItems;
	}
	
}
