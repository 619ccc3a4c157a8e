/*
 * Runs the download screen: a left list of types for the chosen class, and a right list of the
 * download records of the selected type, both read through StudyProvider. updateBookDatabase
 * brings the book and download tables in line with a decrypted config text. It inserts new
 * entries, rewrites changed ones, deletes ones no longer listed, and stores each class's type list
 * in preferences. updateDatas and updateDatas_no_net rebuild list_left from those preference
 * lists, and updateDetailList filters downloadAllData by the selected type and posts message 20 to
 * handler. onCreate sizes the layout with DensityUtils, then either starts DownloadDataThread
 * behind a loading dialog or fills the lists straight from stored data, and onResume and onStop
 * pair the receiver registration.
 */
package com.dravanix.app;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravanix.BaseActivity;
import com.dravanix.IntentActions;
import com.dravanix.MyApplication;
import com.dravanix.R;
import com.dravanix.RedirectActivity;
import com.dravanix.app.download.DownloadManager;
import com.dravanix.app.download.DynamicArray;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.common.utils.BitmapUtils;
import com.dravanix.common.utils.DensityUtils;
import com.dravanix.common.utils.CacheStore;
import com.dravanix.common.utils.CryptoKeys;
import com.dravanix.common.utils.DbUtils;
import com.dravanix.common.utils.HttpClientHolder;
import com.dravanix.common.utils.NetworkUtils;
import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.db.StudyDatabaseHelper;
import com.dravanix.db.StudyProvider;
import com.dravanix.db.entity.RecordEntry;
import com.dravanix.ui.ImageUtils;
import com.dravanix.ui.adapter.DownloadLeftAdapter;
import com.dravanix.ui.sound.ClickSoundHelper;
import com.dravanix.ui.myControl.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

/**
 * The listeners, adapter, handler and receiver held in the fields below are each built with this
 * activity passed in, and work on its shared fields such as click_left_item, filteredBooks and
 * downloadClass.
 */
public class DownloadActivity extends BaseActivity {
	static String TAG = "DownloadActivity";
	/**
	 * Gates the timing and error logs in updateBookDatabase and downloadFile; with it false, none
	 * of them run.
	 */
	static boolean DEBUG = false;
	ListView detailListView;
	/**
	 * Every download table row, ordered by title, as loaded by loadDownloadRecords;
	 * updateDetailList picks rows out of it by title.
	 */
	List<RecordEntry> downloadAllData = new ArrayList<RecordEntry>();
	/**
	 * Rows of downloadAllData whose title belongs to the selected type; titlelist holds the same
	 * titles so that no title is added twice.
	 */
	ArrayList<RecordEntry> filteredBooks = new ArrayList<RecordEntry>();

	/**
	 * Download rows flagged both isupdata=1 and isfinished=1, appended by findFinishedRecords.
	 */
	private ArrayList<RecordEntry> finishedRecords = new ArrayList<RecordEntry>();
	ArrayList<String> titlelist = new ArrayList<String>();

	Button okButton;
	Context context;
	String imageBaseUrl;

	/**
	 * Both arrays come from MyApplication late in onCreate and back hasLocalBook and
	 * hasRemoteBook.
	 */
	DynamicArray<RecordEntry> mainItems;
	DynamicArray<RecordEntry> remoteBooks;

	ListView status_left_drawer;

	/**
	 * Index into list_left of the selected type; it is also saved under
	 * PrefsUtils.KEY_LEFT_POSITION whenever onCreate or updateDatas changes it.
	 */
	int click_left_item = 0;
	/**
	 * -1 is the same "no item" value that updateDetailList ignores.
	 */
	int next_left_item = -1;

	DownloadManager downloadManager;
	BroadcastReceiver dravanixReceiver = new ActionBroadcastReceiver(this);
	Handler handler = new DownloadHandler(this);
	/**
	 * Index of the highlighted child of the class bar; tabs sit at even children, so onCreate sets
	 * it to twice userClass.
	 */
	int selectedTabIndex = 0;
	/**
	 * Class whose types are listed; 4 stands for all classes, which reads BookClass_VT_All and
	 * drops the class condition in updateDetailList.
	 */
	int downloadClass = 0;
	ArrayList<String> list_left = new ArrayList<String>();

	/**
	 * Created only when onCreate starts DownloadDataThread; on the stored-data path it stays null.
	 */
	LoadingDialog loadingDialog = null;// 显示加载等待信息
	private Bitmap backBitmap = null;
	private boolean bShowAll = true;
	private String singleType = null;
	String openBookPath = null;

	boolean bgetconfig_xml = false;
	/**
	 * Size of list_left after the last updateDatas; a different size resets the selection to the
	 * first type.
	 */
	private int list_left_size = 0;
	/**
	 * Type last queried by updateDetailList, passed on to readers as the ShelfType extra by
	 * openReader.
	 */
	String currentType = null;// 当前需要查询的类型

	/**
	 * Receives the visible row range of the detail list from updateVisibleItems.
	 */
	ImageLoader downloadController = new ImageLoader();

	LinearLayout.LayoutParams rowImageParams = null;
	LinearLayout.LayoutParams rowTitleParams = null;
	LinearLayout.LayoutParams rowSizeParams = null;
	LinearLayout.LayoutParams location_6 = null;
	LinearLayout.LayoutParams rowDownloadButtonParams = null;
	LinearLayout.LayoutParams rowUpdateButtonParams = null;
	/**
	 * Screen scale divided by textScaleBase, computed in initLayoutParams; 0 until then.
	 */
	float scaleRatio = 0.0F;
	LinearLayout.LayoutParams rowProgressContainerParams = null;
	LinearLayout.LayoutParams rowProgressBarParams = null;
	BaseAdapter listAdapter = new DownloadAdapter(this);
	/**
	 * Set in onStop so that the next onResume reloads the detail list.
	 */
	private boolean refreshOnResume = false;
	AdapterView.OnItemClickListener itemClickListener = new DetailItemClickListener(this);
	AbsListView.OnScrollListener detailScrollListener = new DetailScrollListener(this);
	private int userClass = 0;

	/** 更新配置数据库信息 */
	@SuppressLint("NewApi")
	void updateBookDatabase(StringBuilder decryptcontent) {
		// Each '@'-separated entry is one record, and its '|' positions are collected into
		// separators. A record needs at least six '|' or separators.get(5) throws. Example:
		// "C|T|S|100|dir/a.x|2048|3|7|2" gives class C, type T, subtype S, time 100, path dir/a.x,
		// size 2048, open mode 3, group 7, module 2.
		String[] records = decryptcontent.toString().split("@");
		// booktime and bookname are filled from stored book rows keyed by bare file name: the
		// stored time, used to tell new and changed entries apart, and the full stored name, used
		// as the match key when a changed entry is rewritten.
		HashMap<String, String> booktime = new HashMap<String, String>();
		HashMap<String, String> bookisequalbookName = new HashMap<String, String>();
		HashMap<String, String> bookname = new HashMap<String, String>();

		// Rows collected while parsing and written in batches afterwards: updates to stored books,
		// new book rows, and a new download row for each new book.
		ArrayList<ContentValues> isequalbookNamecontentvalues = new ArrayList<ContentValues>();
		ArrayList<ContentValues> contentvalues = new ArrayList<ContentValues>();
		ArrayList<ContentValues> download_contentvalues = new ArrayList<ContentValues>();

		HashMap<String, String> listedClassTypes = new HashMap<String, String>();
		HashMap<String, String> fentleizu_vt = new HashMap<String, String>();// 每个分类中type名称
		// 键值:文件名_分类名称
		HashMap<String, Integer> fentleizu = new HashMap<String, Integer>();
		// Every class name in the config must be a key here, since the looked-up value is unboxed
		// into the int classId.
		HashMap<String, Integer> vt_to_id = loadTypeMap();

		ArrayList<ContentValues> isupdatadata = null;

		// typeID of each stored book by file name; a config group id that differs queues an update
		// in groupIdUpdates.
		HashMap<String, Integer> storedGroupIds = new HashMap<String, Integer>();

		ArrayList<ContentValues> groupIdUpdates = new ArrayList<ContentValues>();

		// Only stored books whose modID is -1 are listed here, and only they take the config's
		// module id.
		HashMap<String, Integer> unsetModuleIds = new HashMap<String, Integer>();

		ArrayList<ContentValues> moduleIdUpdates = new ArrayList<ContentValues>();

		// group by name yields one row per stored name; when several full names share one file
		// name, the last row read wins in each map.
		Cursor cursor = getContentResolver().query(StudyProvider.bookUri,
				new String[] { "name", "time", "typeID", "modID" },
				"name!=\"\" group by name", null, null);
		String storedFileName = null;
		while (cursor.moveToNext()) {
			storedFileName = cursor.getString(0);
			// Keys are the bare file name, so they match fileName from the config whatever
			// directory the row stored.
			int splitIndex =  storedFileName.lastIndexOf(File.separator);
			if (splitIndex != -1){
				storedFileName = storedFileName.substring(splitIndex + 1, storedFileName.length());
			}
			booktime.put(storedFileName, cursor.getString(1));
			bookname.put(storedFileName, cursor.getString(0));
			storedGroupIds.put(storedFileName, cursor.getInt(2));
			int modId = cursor.getInt(3);
			if (modId == -1) {
				unsetModuleIds.put(storedFileName, modId);
			}
		}
		cursor.close();

		if (DEBUG) {
			Log.i(TAG, "updateBookEx 3:" + System.currentTimeMillis());
		}
		// Positions of '|' in the current record, cleared and refilled for each record.
		List<Integer> separators = new ArrayList<Integer>();
		// typeAll gathers every distinct type in the whole config, while bookClass gathers the
		// types of the class now being read.
		String typeAll = "";
		int classId = 0;
		String bookClass = "";
		int j = 0;
		// Class whose type list bookClass is building; -1 before the first record, so the first
		// class change saves nothing.
		int listedClassId = -1;

		for (int i = 0; i < records.length; i++) {

			String name = records[i];// 一条记录
			separators.clear();

			for (int charIndex = 0; charIndex < name.length(); charIndex++) {
				if (name.charAt(charIndex) == '|') {
					separators.add(charIndex);
				}
			}
			// 记录格式: 分类|类型|子类型|时间|路径|大小|打开方式|组ID|模块ID
			int first = separators.get(0);
			int second = separators.get(1);
			int third = separators.get(2);
			int fourth = separators.get(3);
			int fifth = separators.get(4);
			int sixth = separators.get(5);

			// bookPath and url are both the path field between the fourth and fifth '|'; time is
			// the field between the third and fourth.
			String bookPath = name.substring(fourth + 1, fifth);
			String url = name.substring(fourth + 1, fifth);
			String time = name.substring(third + 1, fourth);

			String className = name.substring(0, first);// 分类名称

			classId = vt_to_id.get(className);

			String typeName = name.substring(first + 1, second);// 对应类型

			// Makes a type count once per class, as in the key 3_T for type T in class 3.
			String classTypeKey = classId + "_" + typeName;

			// The fields after the sixth '|' are read left to right; missing trailing fields leave
			// group and module at -1. For "3" only openMode becomes 3, and for "3|7" groupId also
			// becomes 7.
			String idFields = name.substring(sixth + 1, name.length());// 打开方式|组ID|模块ID

			int openMode = -1;

			int groupId = -1;

			int moduleId = -1;

			int firstBar = idFields.indexOf("|");

			if (firstBar != -1) {

				openMode = Integer.valueOf(idFields.substring(0, firstBar));

				idFields = idFields.substring(firstBar + 1, idFields.length());

				int secondBar = idFields.indexOf("|");

				if (secondBar != -1) {

					groupId = Integer.valueOf(idFields.substring(0, secondBar));

					String rest = idFields.substring(secondBar + 1, idFields.length());

					int thirdBar = rest.indexOf("|");
					if (thirdBar != -1) {
						// With yet another '|' after the module id, only the part before it is
						// taken: "3|7|2|9" gives module 2.
						moduleId = Integer.valueOf(rest.substring(0, thirdBar));
					} else {
						// No further '|' after the group, so the rest of idFields is the module
						// id. For "7|2" that is "2".
						moduleId = Integer.valueOf(idFields.substring(secondBar + 1, idFields.length()));
					}
				} else {
					groupId = Integer.valueOf(idFields);
				}
			} else {
				openMode = Integer.valueOf(idFields);
			}

			// Bare file name of the path, the same form as the keys of the stored-book maps, so
			// config entries match stored rows at any directory depth.
			String fileName = null;
			int indexOfSplit = bookPath.lastIndexOf(File.separator);
			if (indexOfSplit != -1) {
				fileName = bookPath.substring(indexOfSplit + 1, bookPath.length());
			}else{
				fileName = bookPath;
			}

			// 如果分组ID不同修改
			if (storedGroupIds.containsKey(fileName) && storedGroupIds.get(fileName) != groupId) {
				ContentValues myContentValues = new ContentValues();
				myContentValues.put("name", bookPath);
				myContentValues.put("typeID", groupId);
				groupIdUpdates.add(myContentValues);
			}
			// 模块ID为-1时更新模块ID
			if (unsetModuleIds.containsKey(fileName)) {
				ContentValues myContentValues = new ContentValues();
				myContentValues.put("name", bookPath);
				myContentValues.put("modID", moduleId);
				moduleIdUpdates.add(myContentValues);
			}

			// Records every path and class name pair that the config lists; stored rows whose pair
			// is missing here are deleted further down. A repeated pair keeps the later index.
			fentleizu.put(bookPath + "_" + className, i);

			int bookSize;
			// Size is the text between the fifth and sixth '|', parsed as an int: 2048 in the
			// example above.
			if (separators.size() > 5) {
				bookSize = Integer.valueOf(name.substring(fifth + 1, sixth));
			} else {
				bookSize = Integer.valueOf(name.substring(fifth + 1, name.length()));
			}

			String allType = url;
			// Everything up to the last separator is dropped here, as for the booktime keys, so
			// the two match at any directory depth.
			j = url.lastIndexOf(File.separator);
			if (j != -1) {
				allType = url.substring(j + 1, url.length());
			}

			// 整理分类中包含的type名称
			if (!fentleizu_vt.containsKey(typeName)) {

				fentleizu_vt.put(typeName, typeName);
				typeAll += typeName + ",";
			}

			// A class-and-type pair seen before adds nothing to bookClass.
			if (!listedClassTypes.containsKey(classTypeKey)) {

				listedClassTypes.put(classTypeKey, typeName);
				// The type list of a class is saved once the next class starts, under
				// "BookClass_VT_" + listedClassId. This holds the whole list only when records arrive
				// grouped by class. The first class saves nothing here.
				if (listedClassId != classId) {

					if (listedClassId != -1) {

						PrefsUtils.putString(context, "BookClass_VT_"
								+ listedClassId, bookClass.substring(0,
								bookClass.length() - 1));

					}
					bookClass = "";
					bookClass += typeName + ",";
					listedClassId = classId;

				} else {

					bookClass += typeName + ",";

				}

			}

			// A file name not yet stored becomes a new book row with isdownload and isupdata at 0,
			// plus a download row whose title and url are both the path.
			if (!booktime.containsKey(allType)) {

				String subTypeName = name.substring(second + 1, third);

				ContentValues contentValues = new ContentValues();
				contentValues.put("name", bookPath);
				contentValues.put("class", classId);
				contentValues.put("type", typeName);
				contentValues.put("subtype", subTypeName);
				contentValues.put("time", time);
				contentValues.put("size", Integer.valueOf(bookSize));
				contentValues.put("isdownload", 0);
				contentValues.put("isupdata", 0);
				contentValues.put("openmethod", openMode);
				contentValues.put("typeID", groupId);
				contentValues.put("modID", moduleId);
				contentvalues.add(contentValues);

				ContentValues download_contentValues = new ContentValues();
				download_contentValues.put("title", bookPath);
				download_contentValues.put("url", bookPath);
				download_contentValues.put("size", Integer.valueOf(bookSize));
				download_contentValues.put("isupdata", 0);
				download_contentvalues.add(download_contentValues);
			}
			if (booktime.containsKey(allType)) {
				String subTypeName = name.substring(second + 1, third);
				// A stored file name queues an update whose isupdata is 1 when the config time
				// differs from the stored one, for example stored 100 against config 101, and 0
				// otherwise; subName carries the stored full name to match on.
				if (!bookisequalbookName.containsKey(allType)) {
					ContentValues contentValues = new ContentValues();
					contentValues.put("name", bookPath);
					contentValues.put("time", time);
					contentValues.put("size", Integer.valueOf(bookSize));
					if (!booktime.get(allType).equals(time)) {
						contentValues.put("isupdata", 1);
					} else {
						contentValues.put("isupdata", 0);
					}
					contentValues.put("subName", bookname.get(allType));
					contentValues.put("type", typeName);
					contentValues.put("subtype", subTypeName);
					isequalbookNamecontentvalues.add(contentValues);
					bookisequalbookName.put(bookPath, time);
				}

			}

		}

		// Saves the type list of the last class, which the loop saves only on a class change, and
		// then the list of all types; the trailing comma is cut from each.
		PrefsUtils.putString(context, "BookClass_VT_"
				+ classId, bookClass.substring(0, bookClass.length() - 1));

		PrefsUtils.putString(context,
				"BookClass_VT_All",
				typeAll.substring(0, typeAll.length() - 1));
		// Every write below goes through this one writable handle, each batch in its own
		// transaction with a compiled statement re-bound for each row; the handle is closed at the
		// end.
		SQLiteDatabase sd = StudyDatabaseHelper.getInstance(context).getWritableDatabase();
		// Batch order: new books, their downloads, changed books and their downloads, books no
		// longer listed, downloads with no book left, then group and module ids.
		if (contentvalues.size() > 0) {
			SQLiteStatement insertStatement = sd
					.compileStatement("insert into book (name,class,type,subtype,time,size,isdownload,openmethod,typeID,modID) values(?,?,?,?,?,?,?,?,?,?)");
			sd.beginTransaction();
			ContentValues[] cvArr = contentvalues.toArray(new ContentValues[0]);
			for (ContentValues cv : cvArr) {
				insertStatement.bindString(1, cv.getAsString("name"));
				insertStatement.bindLong(2, cv.getAsInteger("class"));
				insertStatement.bindString(3, cv.getAsString("type"));
				insertStatement.bindString(4, cv.getAsString("subtype"));
				insertStatement.bindString(5, cv.getAsString("time"));
				insertStatement.bindLong(6, cv.getAsInteger("size"));
				insertStatement.bindLong(7, cv.getAsInteger("isdownload"));
				insertStatement.bindLong(8, cv.getAsInteger("openmethod"));
				insertStatement.bindLong(9, cv.getAsInteger("typeID"));
				insertStatement.bindLong(10, cv.getAsInteger("modID"));
				insertStatement.executeInsert();
			}
			sd.setTransactionSuccessful();
			sd.endTransaction();

			if (DEBUG) {
				Log.i(TAG, "updateBookEx 4:" + System.currentTimeMillis() + " size:" + isupdatadata.size());
			}

		}

		// Copies the queued download rows into an array and inserts title, url and size for each;
		// columns the insert does not name take the table defaults.
		if (download_contentvalues.size() > 0) {

			if (DEBUG) {
				Log.i(TAG, "updateBookEx 5:" + System.currentTimeMillis() + " size:" + download_contentvalues.size());
			}

			ContentValues[] contenvalu = new ContentValues[download_contentvalues.size()];
			int k = 0;
			Iterator iterator = download_contentvalues.iterator();
			while (iterator.hasNext()) {

				contenvalu[k] = (ContentValues) iterator.next();
				k++;
			}

			SQLiteStatement insertStatement1 = sd
					.compileStatement("insert into download (title,url,size) values(?,?,?)");
			sd.beginTransaction();
			for (ContentValues cv : contenvalu) {
				insertStatement1.bindString(1, cv.getAsString("title"));
				insertStatement1.bindString(2, cv.getAsString("url"));
				insertStatement1.bindLong(3, cv.getAsInteger("size"));
				insertStatement1.executeInsert();
			}
			sd.setTransactionSuccessful();
			sd.endTransaction();

		}

		if (DEBUG) {
			Log.i(TAG, "updateBookEx 6:" + System.currentTimeMillis() + " size:" + isequalbookNamecontentvalues.size());
		}

		// Changed books are matched by their stored name and get the config path as their new
		// name, so a moved file keeps its row. The download row with the old title gets the same
		// new title and url along with the size and flag.
		if (isequalbookNamecontentvalues.size() > 0) {
			SQLiteStatement insertStatement = sd
					.compileStatement("update book set time=?,size=?,isupdata=?,type=?,subtype=?,name=? where name=?");
			ContentValues[] cvArr = isequalbookNamecontentvalues.toArray(new ContentValues[0]);
			sd.beginTransaction();
			for (ContentValues cv : cvArr) {
				insertStatement.bindString(1, cv.getAsString("time"));
				insertStatement.bindLong(2, cv.getAsInteger("size"));
				insertStatement.bindString(3, cv.getAsString("isupdata"));
				insertStatement.bindString(4, cv.getAsString("type"));
				insertStatement.bindString(5, cv.getAsString("subtype"));
				insertStatement.bindString(6, cv.getAsString("name"));
				insertStatement.bindString(7, cv.getAsString("subName"));
				insertStatement.executeUpdateDelete();
			}
			sd.setTransactionSuccessful();
			sd.endTransaction();

			SQLiteStatement insertStatementsD = sd
					.compileStatement("update download set isupdata=?,size=?,title=?,url=? where title=?");
			ContentValues[] downData = new ContentValues[isequalbookNamecontentvalues
					.size()]; // 生成ContentValues[]
			downData = isequalbookNamecontentvalues
					.toArray(downData);

			sd.beginTransaction();

			for (ContentValues cv : downData) {
				insertStatementsD.bindLong(1, cv.getAsLong("isupdata"));
				insertStatementsD.bindLong(2, cv.getAsInteger("size"));
				insertStatementsD.bindString(3, cv.getAsString("name"));
				insertStatementsD.bindString(4, cv.getAsString("name"));
				insertStatementsD.bindString(5, cv.getAsString("subName"));
				insertStatementsD.executeUpdateDelete();
			}
			sd.setTransactionSuccessful();
			sd.endTransaction();

		}

		// Class type number to class name, used to rebuild the path_className keys for stored
		// rows.
		HashMap<Integer, String> classTypeData = new HashMap<Integer, String>();// 记录分类类型
		Cursor cs = getContentResolver().query(StudyProvider.classUri,
				new String[] { "type", "name" }, null, null, null);

		while (cs.moveToNext()) {

			classTypeData.put(cs.getInt(0), cs.getString(1));

		}
		cs.close();

		// One row per stored name and class pair; a pair absent from fentleizu is no longer in the
		// config and is queued for deletion.
		Cursor cursor2 = getContentResolver().query(StudyProvider.bookUri,
				new String[] { "name", "class", "path" }, "name!=\"\" group by name,class", null,
				null);

		// 记录配置中已不存在、需要删除的数据
		ArrayList<ContentValues> needDeletecontentvalues = new ArrayList<ContentValues>();
		while (cursor2.moveToNext()) {

			String name = cursor2.getString(0);
			int classtypenum = cursor2.getInt(1);
			if (!fentleizu.containsKey(name + "_"
					+ classTypeData.get(classtypenum))) {
				String path = cursor2.getString(2);
				ContentValues myContentValues = new ContentValues();
				myContentValues.put("name", name);
				myContentValues.put("class", classtypenum);
				myContentValues.put("path", path);
				needDeletecontentvalues.add(myContentValues);
			}

		}
		cursor2.close();

		if (needDeletecontentvalues.size() > 0) {
			SQLiteStatement insertStatement2 = sd
					.compileStatement("Delete from book where  name=? and class=?");
			sd.beginTransaction();
			ContentValues[] cvArr = needDeletecontentvalues.toArray(new ContentValues[0]);
			for (ContentValues cvss : cvArr) {
				insertStatement2.bindString(1, cvss.getAsString("name"));
				insertStatement2.bindLong(2, cvss.getAsInteger("class"));
				insertStatement2.executeUpdateDelete();
			}
			sd.setTransactionSuccessful();
			sd.endTransaction();

		}

		// Names of the books left after the deletions; a download row whose title is not among
		// them is deleted as well.
		HashMap<String, String> bookref = new HashMap<String, String>();
		ArrayList<ContentValues> downloadRef = new ArrayList<ContentValues>();

		Cursor cursor3 = getContentResolver().query(StudyProvider.bookUri,
				new String[] { "name" }, "name!=\"\" group by name", null, null);

		while (cursor3.moveToNext()) {

			String name = cursor3.getString(0);

			bookref.put(name, "");
		}

		cursor3.close();

		Cursor cursorDef = getContentResolver().query(StudyProvider.downloadUri,
				new String[] { "title" }, "title!=\"\" group by title", null, null);
		while (cursorDef.moveToNext()) {

			String name = cursorDef.getString(0);

			if (!bookref.containsKey(name)) {

				ContentValues myContentValues = new ContentValues();
				myContentValues.put("title", name);
				downloadRef.add(myContentValues);
			}

		}

		cursorDef.close();
		if (downloadRef.size() > 0) {
			SQLiteStatement insertStatement2 = sd
					.compileStatement("Delete from download where  title=?");
			sd.beginTransaction();
			ContentValues[] cvArr = downloadRef.toArray(new ContentValues[0]);
			for (ContentValues cv : cvArr) {
				insertStatement2.bindString(1, cv.getAsString("title"));
				insertStatement2.executeUpdateDelete();
			}
			sd.setTransactionSuccessful();
			sd.endTransaction();

		}

		// Group id and module id changes are applied last, each matched on the full path.
		if (groupIdUpdates.size() > 0) {

			SQLiteStatement insertStatement3 = sd
					.compileStatement("update book set typeID=? where name=?");
			sd.beginTransaction();
			ContentValues[] cvArr = groupIdUpdates.toArray(new ContentValues[0]);
			for (ContentValues cv : cvArr) {
				insertStatement3.bindLong(1, cv.getAsInteger("typeID"));
				insertStatement3.bindString(2, cv.getAsString("name"));
				insertStatement3.executeUpdateDelete();
			}
			sd.setTransactionSuccessful();
			sd.endTransaction();

		}

		if (moduleIdUpdates.size() > 0) {

			SQLiteStatement insertStatement3 = sd
					.compileStatement("update book set modID=? where name=?");
			sd.beginTransaction();
			ContentValues[] bookModDID = moduleIdUpdates.toArray(new ContentValues[0]);
			for (ContentValues cvs : bookModDID) {
				insertStatement3.bindLong(1, cvs.getAsInteger("modID"));
				insertStatement3.bindString(2, cvs.getAsString("name"));
				insertStatement3.executeUpdateDelete();
			}
			sd.setTransactionSuccessful();
			sd.endTransaction();

		}

		sd.close();

	}

	/**
	 * Fetches filePathAddr into RES_DIR + src + TEMP_SUFFIX and renames it to RES_DIR + src;
	 * returns true on success and false on any ClientProtocolException or IOException, including a
	 * non-200 status.
	 */
	boolean downloadFile(String filePathAddr, String src) {
		boolean monthcchCFG = true;
		FileOutputStream fos = null;
		InputStream inputStream = null;
		try {
			File cfg = null;
			cfg = new File(AppConstants.RES_DIR + src
					+ AppConstants.TEMP_SUFFIX);
			fos = new FileOutputStream(cfg);

			HttpResponse httpResponse = HttpClientHolder.getClient()
					.execute(new HttpGet(filePathAddr));
			// An error page is no file: it goes the way of a failed download.
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				if (httpResponse.getEntity() != null) {
					httpResponse.getEntity().consumeContent();
				}
				throw new IOException(httpResponse.getStatusLine().toString());
			}
			HttpEntity httpEntity = httpResponse.getEntity();

			inputStream = httpEntity.getContent();

			if (inputStream != null) {

				byte[] buf = new byte[1024];
				int digist = 0;
				// read returns -1 at end of stream, which ends the copy; each pass moves at most
				// 1024 bytes.
				while ((digist = inputStream.read(buf)) > 0) {
					fos.write(buf, 0, digist);
				}
			}

			fos.flush();

			if (fos != null) {
				fos.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}

			// The file takes its final name only after the whole body is written, and only then
			// are the success preference and the application's resource-updated flag set.
			cfg.renameTo(new File(AppConstants.RES_DIR + src));

			PrefsUtils.putInt(context,
					"download_res_succeed", 1);
			MyApplication.getInstance().setResourceUpdated(true);

		} catch (ClientProtocolException e) {

			if (DEBUG) {
				Log.i(TAG, "downloadCfg ClientProtocolException:"
						+ e.getMessage());
			}
			return monthcchCFG = false;

		} catch (IOException e) {

			if (DEBUG) {
				Log.i(TAG, "downloadCfg IOException:" + e.getMessage());
			}
			return monthcchCFG = false;
		} finally {
			// Closing again here covers paths that throw before the explicit closes; closeQuietly
			// ignores nulls and close errors.
			IOUtils.closeQuietly(fos);
			IOUtils.closeQuietly(inputStream);
		}
		return monthcchCFG;
	}

	// 下载进度（百分比），100 即下载完成
	int queryProgress(String title) {

		// Reads completeposite of the download row with this title; with several rows the last one
		// wins, and with none the result is 0.
		String where = DbUtils.buildWhere("title", title);

		Cursor cursor = getContentResolver().query(StudyProvider.downloadUri,
				new String[] { "completeposite" }, where, null, null);

		int vist = 0;
		while (cursor.moveToNext()) {
			vist = cursor.getInt(0);
		}

		cursor.close();
		return vist;
	}

	// 刷新右侧列表中的内容
	void updateDetailList(int position) {

		// An empty type list or position -1 leaves the detail list unchanged and posts no message.
		if (list_left.size() == 0 || position == -1) {
			return;
		}

		// Clears the lists and notifies the adapter first, so it sees the emptied list before the
		// new rows are gathered.
		filteredBooks.clear();
		titlelist.clear();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}

		String schoolClass = DbUtils.buildWhere("class",
				String.valueOf(downloadClass));

		// Class 4 stands for all classes, so the class condition is dropped; otherwise it is
		// joined to the type condition with " and ".
		if (downloadClass == 4) {
			schoolClass = "";
		} else {
			schoolClass = " and " + schoolClass;
		}

		currentType = list_left.get(position);

		String where = DbUtils.buildWhere("type", currentType)
				+ schoolClass;
		Cursor cursor = getContentResolver().query(StudyProvider.bookUri,
				StudyProvider.bookColumns, where,
				null, null);

		// Each book row's first column is compared with every record title; titlelist stops a
		// title from being added twice, so the result follows the cursor's row order.
		if (cursor.getCount() != 0) {

			int size = downloadAllData.size();
			while (cursor.moveToNext()) {

				String title = cursor.getString(0);

				for (int i = 0; i < size; i++) {

					RecordEntry record = downloadAllData.get(i);

					if (record.getValue().equals(title)
							&& !titlelist.contains(title)) {

						filteredBooks.add(record);
						titlelist.add(title);

					}
				}

			}
		}

		cursor.close();
		// filteredBooks is handed off only through message 20; the adapter is not notified here.
		handler.sendEmptyMessage(20);

	}

	// 打开书籍
	private void openReader(String cls, String filePath) {
		// With an action, the system picks the target activity; with none, RedirectActivity opens.
		// FileName and ShelfType are sent either way.
		Intent intent = new Intent();
		if (cls != null) {
			intent.setAction(cls);
		} else {
			intent.setClass(this, RedirectActivity.class);
		}
		intent.putExtra("FileName", filePath);
		intent.putExtra("ShelfType", currentType);
		startActivity(intent);
	}

	/**
	 * Linear search by value. mainItems is only set late in onCreate, so calls before that
	 * throw.
	 */
	final boolean hasLocalBook(String name) {

		boolean found = false;
		for (int i = 0; i < mainItems.size(); i++) {
			if (mainItems.get(i).getValue().equals(name)) {
				found = true;
				break;
			}
		}

		return found;

	}

	/**
	 * Same search over remoteBooks, which is also assigned in onCreate.
	 */
	final boolean hasRemoteBook(String name) {

		boolean found = false;
		for (int i = 0; i < remoteBooks.size(); i++) {

			if (remoteBooks.get(i).getValue().equals(name)) {
				found = true;
				break;
			}

		}

		return found;

	}

	/**
	 * Redraws the rows from their stored progress and their tasks' state, as when the network is
	 * lost and no download goes on.
	 */
	final void refreshStatus() {
		listAdapter.notifyDataSetChanged();
	}

	// 根据点击事件打开对应类型的书籍
	final void openBook(String contrlType) {

		// The path is RES_DIR plus the file name that AppConstants.toFileName gives for
		// contrlType, and is looked up in the book table's path column.
		String url = AppConstants.RES_DIR + AppConstants.toFileName(contrlType);

		int openMethod = queryOpenMethod(url);// 判断打开方式

		// Methods 0, 2, 5 and 6 use the action at that index of IntentActions.audioActions. A path
		// with no book row reads as 0 and takes this branch too.
		if (openMethod == 0 || openMethod == 2 || openMethod == 5
				|| openMethod == 6) {
			openReader(IntentActions.audioActions[openMethod], url);
		} else {
			openReader(null, url);
		}

	}

	private int queryOpenMethod(String path) {

		String where = DbUtils.buildWhere("path", path) + " group by "
				+ "path";

		Cursor cursor = context.getContentResolver().query(
				StudyProvider.bookUri, new String[] { "openmethod" }, where, null, null);

		// 0 when no row matches; with several rows the last one read wins.
		int openMothed = 0;
		while (cursor.moveToNext()) {
			openMothed = cursor.getInt(0);
		}

		cursor.close();

		return openMothed;
	}

	final StringBuilder readConfigContent() {

		// Reads the cached CONFIG_FILE bytes and decrypts them with CONFIG_KEY into text.
		byte[] buffer = CacheStore.getInstance().readFile(this,
				AppConstants.CONFIG_FILE);

		StringBuilder decryptcontent = CacheStore.getInstance().decrypt(
				buffer, CryptoKeys.CONFIG_KEY);

		return decryptcontent;

	}

	final boolean refreshClasses() {

		// Always reports true; the refresh runs to its end inside updateDatas before returning.
		updateDatas();

		return true;
	}

	DownloadLeftAdapter adapter_left;

	private void updateDatas() {
		list_left.clear();
		// The type list comes from the preference updateBookDatabase saved for this class, or from
		// the list of all types for class 4.
		String bookType = "BookClass_VT_" + downloadClass;
		if (downloadClass == 4) {
			bookType = "BookClass_VT_All";
		}

		String type = PrefsUtils.getString(
				context, bookType);

		String[] types = type.split(",");
		
		for (int i = 0; i < types.length; i++) {
			// In single-type mode only entries equal to singleType are kept, once for each time
			// that type appears in the stored list.
			if (bShowAll) {
				list_left.add(types[i]);
			} else {
				if (types[i].equals(singleType)) {
					list_left.add(types[i]);
				}
			}
		}

		// A type list of a different length moves the selection back to the first type and saves
		// it; either way the detail list is reloaded for the current selection.
		if (list_left.size() != list_left_size) {
			list_left_size = list_left.size();
			click_left_item = 0;
			PrefsUtils.putInt(context,
					PrefsUtils.KEY_LEFT_POSITION, click_left_item);
			updateDetailList(click_left_item);
		} else {
			updateDetailList(click_left_item);
		}

		if (adapter_left != null) {

			// The adapter is set on the drawer again after its items change, before the change is
			// announced.
			adapter_left.setItems(list_left);
			status_left_drawer.setAdapter(adapter_left);
			adapter_left.notifyDataSetChanged();
		}

	}

	/**
	 * Builds list_left the same way as updateDatas but neither resets the selection nor reloads
	 * the detail list; onCreate calls it and then picks the selection itself.
	 */
	private void updateDatas_no_net() {

		list_left.clear();
		String bookType = "BookClass_VT_" + downloadClass;
		if (downloadClass == 4) {
			bookType = "BookClass_VT_All";
		}

		String type = PrefsUtils.getString(
				context, bookType);

		String[] types = type.split(",");
		for (int i = 0; i < types.length; i++) {
			if (bShowAll) {
				list_left.add(types[i]);
			} else {
				if (types[i].equals(singleType)) {
					list_left.add(types[i]);
				}
			}
		}

		if (adapter_left != null) {

			adapter_left.setItems(list_left);
			status_left_drawer.setAdapter(adapter_left);
			adapter_left.notifyDataSetChanged();
		}

	}

	//加载数据库中的所有书籍，并根据电子书名排序
	final void loadDownloadRecords() {

		// Replaces downloadAllData with every download row sorted by title; column 2 serves both
		// as the constructor's third argument and as the size, and columns 3 and 4 as index and
		// order.
		downloadAllData.clear();
		Cursor cursor = getContentResolver().query(StudyProvider.downloadUri,
				StudyProvider.downloadColumns, null, null, "title");

		while (cursor.moveToNext()) {
			RecordEntry value = new RecordEntry(cursor.getString(0), cursor.getString(1),
					cursor.getInt(2));
			value.setSize(cursor.getInt(2));

			value.setIndex(cursor.getInt(3));
			value.setOrder(cursor.getInt(4));

			downloadAllData.add(value);

		}

		cursor.close();

	}
    //加载所有有更新的电子书，
	private void findFinishedRecords() {

		// Appends the rows marked both updated and finished to finishedRecords without clearing it
		// first, and hides okButton before reading them.
		Cursor cursor = getContentResolver().query(StudyProvider.downloadUri,
				StudyProvider.downloadColumns, "isupdata=1 and isfinished=1 ", null,
				"title");
		okButton.setVisibility(View.INVISIBLE);
		while (cursor.moveToNext()) {

			RecordEntry value = new RecordEntry(cursor.getString(0), cursor.getString(1),
					cursor.getInt(2));
			value.setSize(cursor.getInt(2));
			value.setIndex(cursor.getInt(3));
			value.setOrder(cursor.getInt(4));
			finishedRecords.add(value);

		}

		cursor.close();

	}

	/** 加载布局文件的大小和间隔 */
	private void initLayoutParams() {
		rowImageParams = createLinearLayoutParams(50, 45, 10, 00);
		rowImageParams.gravity = Gravity.CENTER_VERTICAL;

		rowTitleParams = createLinearLayoutParams(325, LinearLayout.LayoutParams.WRAP_CONTENT, 10, 0);
		rowTitleParams.gravity = Gravity.CENTER_VERTICAL;
		rowSizeParams = createLinearLayoutParams(124, LinearLayout.LayoutParams.WRAP_CONTENT, 15, 0);
		rowSizeParams.gravity = Gravity.CENTER_VERTICAL;
		rowDownloadButtonParams = createLinearLayoutParams(100,
				LinearLayout.LayoutParams.WRAP_CONTENT, 10, 2);
		rowDownloadButtonParams.gravity = Gravity.CENTER_VERTICAL;
		rowUpdateButtonParams = createLinearLayoutParams(100,
				50, 0, 7);
		// Copies rowDownloadButtonParams's height so the two cells of a row line up.
		rowUpdateButtonParams.height = rowDownloadButtonParams.height;
		rowUpdateButtonParams.gravity = Gravity.CENTER_VERTICAL;

		new LinearLayout.LayoutParams(
				(int) DensityUtils.scaleX(80), (int) DensityUtils.scaleY(40)).gravity = Gravity.CENTER;

		scaleRatio = (float) (DensityUtils.getScale() / textScaleBase);

		rowProgressContainerParams = createLinearLayoutParams(200,
				60, 13, 2);
		rowProgressContainerParams.gravity = Gravity.CENTER_VERTICAL;
		rowProgressBarParams = new LinearLayout.LayoutParams(
				(int) (DensityUtils.getScale() * 150),
				(int) (DensityUtils.getScale() * 15));
		// Centers rowProgressBarParams vertically inside rowProgressContainerParams. With heights of
		// 60 and 15, topMargin is (60 - 15) / 2 = 22.
		rowProgressBarParams.topMargin = (rowProgressContainerParams.height - rowProgressBarParams.height) / 2;

	}

	/** 回收资源 */
	final void recycleBackBitmap() {

		// Recycles once, then clears the field; the bitmap must still be set when this is called.
		if (!backBitmap.isRecycled()) {

			backBitmap.recycle();
			backBitmap = null;

		}

	}

	private void getSchoolLevel() {
		// userClass takes the class of the last user row; with no row it keeps its current value,
		// 0 at first.
		Cursor cursor = getContentResolver().query(StudyProvider.userInfoUri,
				new String[] { "class", "name" }, null, null, null);
		while (cursor.moveToNext()) {
			userClass = cursor.getInt(0);
		}
		cursor.close();
	}

	private HashMap<String, Integer> loadTypeMap() {
		// Class table name to type number; a later row with the same name replaces an earlier one.
		HashMap<String, Integer> vt_to_id = new HashMap<String, Integer>();
		Cursor cursor = getContentResolver().query(StudyProvider.classUri,
				new String[] { "name", "type" }, null, null, null);
		while (cursor.moveToNext()) {
			vt_to_id.put(cursor.getString(0), cursor.getInt(1));
		}
		cursor.close();
		return vt_to_id;
	}

	/**
	 * LayoutParams.MATCH_PARENT and WRAP_CONTENT pass through unscaled. Other
	 * sizes are multiplied by the scale, so 100 at scale 1.5 gives 150. Margins use scaleY
	 * instead.
	 */
	public LinearLayout.LayoutParams createLayoutParams(int width, int height, int leftMargin, int topMargin) {

		int mw = 0;

		int mh = 0;

		if (width == LinearLayout.LayoutParams.MATCH_PARENT) {

			mw = LinearLayout.LayoutParams.MATCH_PARENT;
		} else if (width == LinearLayout.LayoutParams.WRAP_CONTENT) {

			mw = LinearLayout.LayoutParams.WRAP_CONTENT;
		} else {
			mw = (int) (DensityUtils.getScale() * width);
		}

		if (height == LinearLayout.LayoutParams.MATCH_PARENT) {

			mh = LinearLayout.LayoutParams.MATCH_PARENT;
		} else if (height == LinearLayout.LayoutParams.WRAP_CONTENT) {

			mh = LinearLayout.LayoutParams.WRAP_CONTENT;
		} else {
			mh = (int) (DensityUtils.getScale() * height);
		}
		LinearLayout.LayoutParams my = new LinearLayout.LayoutParams(mw, mh);

		my.leftMargin = (int) DensityUtils.scaleY(leftMargin);

		my.topMargin = (int) DensityUtils.scaleY(topMargin);

		return my;
	}


	public void updateVisibleItems() {
	    int firstVisiblePosition = detailListView.getFirstVisiblePosition();
	    int lastVisiblePosition = detailListView.getLastVisiblePosition();
	    // Clamps to the last row. With an empty filteredBooks the range ends at -1.
	    if (lastVisiblePosition >= filteredBooks.size()){
            lastVisiblePosition = filteredBooks.size() - 1;
        }
	    downloadController.setVisibleRange(firstVisiblePosition, lastVisiblePosition);
	    downloadController.wakeWaiters();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();


		if (loadingDialog != null && loadingDialog.isShowing()){
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_download);

		// context must be set before the helpers below read it, since many of them take it in
		// place of this.
		context = this;
		// Offline with no data file: message 11 goes to handler before any layout is built.
		if (!NetworkUtils.isConnected(this) && !new File(IntentActions.dataFilePath).exists()) {
			// 没有联网且数据文件不存在时通知
			handler.sendEmptyMessage(11);
		}


		imageBaseUrl = MyApplication.getInstance().getServerUrl();
		Intent aIntent = getIntent();

		String type = aIntent.getStringExtra("Type");

		// Defaults to 1, which keeps bShowAll true and lists every type.
		int visualType = aIntent.getIntExtra("Unormal", 1);
		// "Unormal" 2 limits the left list to the single type given in "Type". openBookPath is kept
		// only in this mode.
		if (visualType == 2) {
			bShowAll = false;

			singleType = type;

			openBookPath = aIntent.getStringExtra("sb");

		}

		AppConstants.createDir(AppConstants.CACHE_DIR);

		LinearLayout download_Clo = (LinearLayout) findViewById(R.id.download_bg);
		backBitmap = BitmapUtils.readBitmap(context, R.drawable.download_bg);
		download_Clo.setBackgroundDrawable(new BitmapDrawable(backBitmap));

		LinearLayout a_header = (LinearLayout) findViewById(R.id.topTitle);
		LinearLayout.LayoutParams headerParams = createLinearLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 55, 0, 10);
		headerParams.gravity = Gravity.CENTER;
		a_header.setLayoutParams(headerParams);

		LinearLayout download_left = (LinearLayout) findViewById(R.id.leftLL);
		LinearLayout.LayoutParams leftPanelParams = createLinearLayoutParams(260, 622, 0,
				40);

		// The left panel height becomes scaleY(519) plus 88 scaled by getScale plus two thirds of
		// its top margin, with integer division; a top margin of 60 adds 40.
		leftPanelParams.height = (int) (DensityUtils.scaleY(519) + ((DensityUtils.getScale() * 88)))
				+ 2 * leftPanelParams.topMargin / 3;

		download_left.setLayoutParams(leftPanelParams);

		LinearLayout img_l_tl = (LinearLayout) findViewById(R.id.lefthead);
		LinearLayout.LayoutParams leftHeadParams = createLinearLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 73, 10, 0);
		img_l_tl.setLayoutParams(leftHeadParams);


		LinearLayout leftList = (LinearLayout) findViewById(R.id.leftlv);
		LinearLayout.LayoutParams leftListParams = createLinearLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 20, 0);

		leftList.setLayoutParams(leftListParams);

		LinearLayout right = (LinearLayout) findViewById(R.id.staus_right_layout);

		LinearLayout.LayoutParams rightPanelParams = createLinearLayoutParams(1020, 599, 0, 80);
		right.setLayoutParams(rightPanelParams);

		TextView img_r_tl = (TextView) findViewById(R.id.lbdownload);
		LinearLayout.LayoutParams downloadLabelParams = createLinearLayoutParams(245, 57, 25, 0);
		downloadLabelParams.gravity = Gravity.CENTER;
		img_r_tl.setLayoutParams(downloadLabelParams);

		TextView img_r_c = (TextView) findViewById(R.id.lbdownloadclass);
		LinearLayout.LayoutParams class_lable = createLinearLayoutParams(193, 39, 180, 10);
		class_lable.gravity = Gravity.CENTER;
		img_r_c.setLayoutParams(class_lable);

		LinearLayout img_l_rl = (LinearLayout) findViewById(R.id.lbclass);
		LinearLayout.LayoutParams classBarParams = createLinearLayoutParams(530, 34, 5,
				10);
		classBarParams.gravity = Gravity.CENTER;
		img_l_rl.setLayoutParams(classBarParams);

		// userClass must be read before the tab loop, which highlights the tab at
		// selectedTabIndex; class 1 highlights child 2.
		getSchoolLevel();

		selectedTabIndex = 2 * userClass;

		downloadClass = userClass;

		LinearLayout.LayoutParams firstTabParams = createLinearLayoutParams(31, 32, 0, 0);
		LinearLayout.LayoutParams tabParams = createLinearLayoutParams(31, 32, 6, 0);
		LinearLayout.LayoutParams image_class = createLinearLayoutParams(65, 34, 2,
				0);

		// Even children of the class bar are focusable tabs with key, focus and click listeners,
		// the first with no left gap; odd children take the image params and their own click
		// listener. Every child's tag is its index.
		for (int i = 0; i < img_l_rl.getChildCount(); i++) {

			View view = img_l_rl.getChildAt(i);

			ClickSoundHelper.bindClickSound(view, R.raw.clickenter,
					this);

			view.setTag(i);

			if ((i & 1) == 0) {

				view.setFocusable(true);
				view.setOnKeyListener(new KeyListener(this));
				view.setOnFocusChangeListener(new FocusListener(this));

				if (i == selectedTabIndex) {

					view.setBackgroundResource(R.drawable.download_rb_press);

				}

				if (i == 0) {
					view.setLayoutParams(firstTabParams);
				} else {
					view.setLayoutParams(tabParams);
				}

				view.setOnClickListener(new DownloadTabClickListener(this));

			} else {
				view.setLayoutParams(image_class);
				view.setOnClickListener(new DownloadRadioClickListener(this));
			}

		}

		LinearLayout line = (LinearLayout) findViewById(R.id.righthead);
		LinearLayout.LayoutParams rightHeadParams = createLinearLayoutParams(850, 35,
				70, 0);

		line.setLayoutParams(rightHeadParams);

		ImageView a_tle1 = (ImageView) findViewById(R.id.downloadfilename);
		LinearLayout.LayoutParams fileNameHeaderParams = createLinearLayoutParams(139, 35,
				0, 0);
		a_tle1.setLayoutParams(fileNameHeaderParams);

		setImageFromResource(a_tle1, R.drawable.download_r_name);

		ImageView a_tle2 = (ImageView) findViewById(R.id.downloadfilesize);
		LinearLayout.LayoutParams fileSizeHeaderParams = createLayoutParams(75, 35, 285, 0);
		// Swaps the scaleY margin from createLayoutParams for one scaled by getScale: at scale 1.5
		// the result is about 427, give or take one from the casts.
		fileSizeHeaderParams.leftMargin = (int) (285.0F * DensityUtils.getScale() - DensityUtils
				.scaleY(285)) + fileSizeHeaderParams.leftMargin;
		a_tle2.setLayoutParams(fileSizeHeaderParams);

		setImageFromResource(a_tle2, R.drawable.download_r_size);

		ImageView a_tle3 = (ImageView) findViewById(R.id.downloadfilestatus);
		LinearLayout.LayoutParams fileStatusHeaderParams = createLinearLayoutParams(75, 35,
				150, 0);
		a_tle3.setLayoutParams(fileStatusHeaderParams);

		setImageFromResource(a_tle3, R.drawable.download_r_status);

		View title_line = findViewById(R.id.righttitleline);

		LinearLayout.LayoutParams titleLineParams = createLinearLayoutParams(850, 6,
				50, 4);
		title_line.setLayoutParams(titleLineParams);

		okButton = (Button) findViewById(R.id.bok);
		LinearLayout.LayoutParams okButtonParams = createLinearLayoutParams(164, 88,
				519, 0);
		okButton.setLayoutParams(okButtonParams);

		Button backButton = (Button) findViewById(R.id.breturn);
		LinearLayout.LayoutParams backButtonParams = createLinearLayoutParams(164, 88, 26,
				0);
		backButton.setLayoutParams(backButtonParams);

		ClickSoundHelper.bindClickSound(backButton, R.raw.clickreturn,
				this);

		LinearLayout right_content = (LinearLayout) findViewById(R.id.lv);

		LinearLayout.LayoutParams rightContentParams = createLinearLayoutParams(868,397, 58, 20);
		right_content.setLayoutParams(rightContentParams);

		LinearLayout img_r_ll = (LinearLayout) findViewById(R.id.downloadbuttom);
		img_r_ll.setLayoutParams(createLinearLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 90, 0, 20));

		// 屏幕高度减去标题栏与右侧区域后剩余的高度
		int headerHeight = a_header.getLayoutParams().height
				+ ((LinearLayout.LayoutParams) right.getLayoutParams()).topMargin;
		int spareHeight = DensityUtils.getScreenHeight()
				- (((LinearLayout.LayoutParams) right.getLayoutParams()).height + headerHeight);

		if (spareHeight > 100) {

			int extraHeight = (3 * spareHeight / 4);

			rightPanelParams.height = rightPanelParams.height + extraHeight;

			right.setLayoutParams(rightPanelParams);

			rightContentParams.height = rightContentParams.height + extraHeight;

			right_content.setLayoutParams(rightContentParams);

		}

		status_left_drawer = (ListView) findViewById(R.id.status_left_drawer);
		status_left_drawer.setOnKeyListener(new ListKeyListener(this));
		detailListView = (ListView) findViewById(R.id.download_detail_list);
		detailListView.setLayoutParams(createLinearLayoutParams(835, LinearLayout.LayoutParams.MATCH_PARENT, 15, 0));
		detailListView.setOnScrollListener(detailScrollListener);
		detailListView.setOnItemClickListener(itemClickListener);
		detailListView.setSoundEffectsEnabled(false);
		detailListView.setOnKeyListener(new DetailListKeyListener(this, img_l_rl));

		initLayoutParams();

		backButton.setOnClickListener(new DownloadBackClickListener(this));

		adapter_left = new DownloadLeftAdapter(this, list_left);
		status_left_drawer.setAdapter(adapter_left);
		status_left_drawer.setSoundEffectsEnabled(false);
		status_left_drawer.requestFocus();

		status_left_drawer
				.setOnItemClickListener(new DownloadItemClickListener(this));

		// Records are loaded before either the data thread or LoadRecordsTask starts, and
		// mainItems and remoteBooks are set here, after which hasLocalBook and hasRemoteBook can
		// run.
		loadDownloadRecords();
		findFinishedRecords();

		remoteBooks = MyApplication.getInstance().getExtraItems();

		mainItems = MyApplication.getInstance().getMainItems();

		downloadManager = MyApplication.getInstance().getResourceLoader();
		downloadManager.setContext(getApplicationContext());


		int resVersionCode = PrefsUtils.getInt(this, PrefsUtils.KEY_RES_VERSION);

		// Reloads when the application's resource version is nonzero and differs from the saved
		// one, when a module update is flagged, or when the data file is missing.
		if ((MyApplication.getInstance().getResVersionCode() != 0 && MyApplication.getInstance().getResVersionCode() != resVersionCode)
				|| MyApplication.getInstance().isModuleUpdated()
				|| !new File(IntentActions.dataFilePath).exists()) {
			loadingDialog = new LoadingDialog(context, "loading.zaf");
			loadingDialog.setMessageResId(R.string.prompt_res_loading);
			loadingDialog.show();

		    new DownloadDataThread(this, this).start();
		} else {
		    // Stored data is current, so the type list comes from preferences without the
		    // selection reset that updateDatas would do.
		    updateDatas_no_net();
            if (type != null) {
                // lastIndexOf returns -1 if the type is not in the list, and updateDetailList
                // ignores -1.
                click_left_item = list_left.lastIndexOf(type);
            }
			status_left_drawer.setSelection(click_left_item);

			PrefsUtils.putInt(context,
					PrefsUtils.KEY_LEFT_POSITION, click_left_item);
			new LoadRecordsTask(this).execute(click_left_item);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The refresh task runs on the drawer's message queue 400 ms after destruction.
		status_left_drawer.postDelayed(new DownloadRefreshTask(this),400);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		ImageUtils.getFocusedViewId(this);

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	private boolean receiverFlag = false;
	@Override
	protected void onResume() {
		// Registered on every resume; receiverFlag lets onStop unregister only once for each
		// registration.
		super.onResume();
        //注册广播
		registerReceiver(dravanixReceiver, new IntentFilter(
				"ZhHuiPPPPP"));
		receiverFlag = true;

		// Set by onStop, so coming back to the screen rebuilds the detail list for the saved type.
		if (refreshOnResume) {
			updateDetailList(click_left_item);
			refreshOnResume = false;
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		//注销广播
		if (receiverFlag) {
			try {
				unregisterReceiver(dravanixReceiver);
			} catch (Exception e) {
				Log.i("DownloadInfo", e.getMessage());
			} finally {
				receiverFlag = false;
			}
		}
		refreshOnResume = true;
	}
}
