/*
 * Rebuilds the book and download tables from a config text that is read through CacheStore and
 * decoded with a key. updateBooks first snapshots the per-book values already in the book table
 * and the class-name-to-type map. It then splits the text on '@' into records of '|'-separated
 * fields and appends either the saved per-book values or defaults to each record. Each record
 * becomes one book row, and each distinct name also yields one download row. Along the way it
 * saves comma-joined class lists to preferences, and finally it wipes and refills both tables
 * inside one outer transaction.
 */
package com.dravanix.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dravanix.TimeLog;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.common.utils.CacheStore;
import com.dravanix.common.utils.CryptoKeys;
import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.db.StudyDatabaseHelper;
import com.dravanix.db.StudyProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookDataStore {

	/**
	 * Single shared instance. getInstance creates it on the first call and keeps that call's
	 * Context, so contexts passed on later calls are ignored.
	 */
	private static BookDataStore instance = null;

	private Context context = null;

	private BookDataStore(Context context) {
		this.context = context;
	}

	public static BookDataStore getInstance(Context context) {
		if(instance==null)
			instance = new BookDataStore(context);
		return instance;
	}

	/**
	 * Book table columns in merged-record field order. Indexes 0-8 come from the config record;
	 * 9-14 come from the suffix updateBooks appends (path, isdownload, has_sound, is_auto,
	 * language_id, isupdata).
	 */
	String [] BOOK_COLUMNS = {"class","type","subtype",
			"time","name","size","openmethod",
			"typeID","modID","path","isdownload",
			"has_sound","is_auto","language_id","isupdata"};

	/**
	 * Expects pos to hold the positions of at least 14 '|' separators in line, giving 15 fields.
	 * Field 0 is a class name, stored as its type from classNameTypeMap, or null when the name is
	 * absent from the map. Every later field is the text between two separators; the last runs to
	 * the end of line, so any further '|' stays inside it. All other values are stored as strings
	 * and converted in insertBooks.
	 */
	private ContentValues buildBookValues(
			String line, List<Integer> pos, HashMap<String, Integer> classNameTypeMap) {
		//解析项
		int c1 = pos.get(0),//0
				c2 = pos.get(1),//1
				c3 = pos.get(2),//2
				c4 = pos.get(3),//3
				c5 = pos.get(4),//4
				c6 = pos.get(5),//5
				c7 = pos.get(6),//6
				c8 = pos.get(7),//7
				c9 = pos.get(8),//8
				c10 = pos.get(9),//9
				c11 = pos.get(10),//10
				c12 = pos.get(11),//11
				c13 = pos.get(12),//12
				c14 = pos.get(13);//13
		ContentValues temp = new ContentValues();

		temp.put(BOOK_COLUMNS[0], classNameTypeMap.get(line.substring(0, c1)));
		temp.put(BOOK_COLUMNS[1], substringField(line, c1+1, c2));
		temp.put(BOOK_COLUMNS[2], substringField(line, c2+1, c3));
		temp.put(BOOK_COLUMNS[3], substringField(line, c3+1, c4));

		temp.put(BOOK_COLUMNS[4], substringField(line, c4+1, c5));
		temp.put(BOOK_COLUMNS[5], substringField(line, c5+1, c6));
		temp.put(BOOK_COLUMNS[6], substringField(line, c6+1, c7));
		temp.put(BOOK_COLUMNS[7], substringField(line, c7+1, c8));
		temp.put(BOOK_COLUMNS[8], substringField(line, c8+1, c9));
		temp.put(BOOK_COLUMNS[9], substringField(line, c9+1, c10));
		temp.put(BOOK_COLUMNS[10], substringField(line, c10+1, c11));
		temp.put(BOOK_COLUMNS[11], substringField(line, c11+1, c12));
		temp.put(BOOK_COLUMNS[12], substringField(line, c12+1, c13));
		temp.put(BOOK_COLUMNS[13], substringField(line, c13+1, c14));
		temp.put(BOOK_COLUMNS[14], substringField(line, c14+1, line.length()));
		return temp;
	}

	/**
	 * Download table columns; buildClassValues fills them from fields of a merged book record.
	 */
	String [] DOWNLOAD_COLUMNS = {"title","url","size",
			"isfinished","isupdata"};
	
	/**
	 * Reads a merged 15-field record. Title and url both get the name field (index 4), size gets
	 * field 5, isfinished gets isdownload (field 10) and isupdata gets the last field. All are
	 * stored as strings; insertDownloads reads the last three back through getAsInteger.
	 */
	private ContentValues buildClassValues(String line,List<Integer> pos) {
		//解析项
		int c1 = pos.get(0),//0
				c2 = pos.get(1),//1
				c3 = pos.get(2),//2
				c4 = pos.get(3),//3
				c5 = pos.get(4),//4
				c6 = pos.get(5),//5
				c7 = pos.get(6),//6
				c8 = pos.get(7),//7
				c9 = pos.get(8),//8
				c10 = pos.get(9),//9
				c11 = pos.get(10),//10
				c12 = pos.get(11),//11
				c13 = pos.get(12),//12
				c14 = pos.get(13);//13
		ContentValues temp = new ContentValues();

		temp.put(DOWNLOAD_COLUMNS[0], substringField(line, c4+1, c5));
		temp.put(DOWNLOAD_COLUMNS[1], substringField(line, c4+1, c5));
		temp.put(DOWNLOAD_COLUMNS[2], substringField(line, c5+1, c6));
		temp.put(DOWNLOAD_COLUMNS[3], substringField(line, c10+1, c11));
		temp.put(DOWNLOAD_COLUMNS[4], substringField(line, c14+1, line.length()));
		return temp;
	}
	
	private String substringField(String line, int startIndex, int endIndex) {
		return line.substring(startIndex, endIndex);
	}

	/**
	 * Yields 0 when the key is missing or getAsInteger cannot turn the stored value into an
	 * Integer; for example, a field "abc" is bound as 0.
	 */
	private int intValue(ContentValues values, String key) {
		Integer value = values.getAsInteger(key);
		return value == null ? 0 : value;
	}

	/**
	 * Deletes every row of the named table in its own transaction. When updateBooks' outer
	 * transaction is open, this is a nested transaction whose deletion only becomes permanent once
	 * the outer one commits.
	 */
	private void clearTable(SQLiteDatabase db, String tableName) {
		SQLiteStatement statement = db.compileStatement("Delete from "+tableName);
		db.beginTransaction();
		statement.executeUpdateDelete();
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Inserts one row per ContentValues by rebinding a single compiled statement inside one
	 * transaction. If any bind or insert throws, the finally block ends the transaction unmarked,
	 * which rolls it back; when it is nested, the outer transaction fails too.
	 */
	private void insertBooks(ArrayList<ContentValues> bookValuesList, SQLiteDatabase db) {
		SQLiteStatement statement = db.compileStatement(
				"insert into book (" +
						BOOK_COLUMNS[0] + "," +
						BOOK_COLUMNS[1] + "," +
						BOOK_COLUMNS[2] + "," +
						BOOK_COLUMNS[3] + "," +
						BOOK_COLUMNS[4] + "," +
						BOOK_COLUMNS[5] + "," +
						BOOK_COLUMNS[6] + "," +
						BOOK_COLUMNS[7] + "," +
						BOOK_COLUMNS[8] + "," +
						BOOK_COLUMNS[9] + "," +
						BOOK_COLUMNS[10] + "," +
						BOOK_COLUMNS[11] + "," +
						BOOK_COLUMNS[12] + "," +
						BOOK_COLUMNS[13] + "," +
						BOOK_COLUMNS[14] + ") " +
						"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

		db.beginTransaction();
		try {

		TimeLog.logTime("StartupActivity oncreate E11");
		ContentValues[] temps =
				bookValuesList.toArray(new ContentValues[]{});
		TimeLog.logTime("StartupActivity oncreate E12");

		for (ContentValues lineValues : temps) {
			statement.bindString(1, lineValues.getAsString(BOOK_COLUMNS[0]));
			statement.bindString(2, lineValues.getAsString(BOOK_COLUMNS[1]));
			statement.bindString(3, lineValues.getAsString(BOOK_COLUMNS[2]));
			statement.bindString(4, lineValues.getAsString(BOOK_COLUMNS[3]));
			statement.bindString(5, lineValues.getAsString(BOOK_COLUMNS[4]));
			statement.bindString(6, lineValues.getAsString(BOOK_COLUMNS[5]));
			// Numeric columns (openmethod, typeID, modID and the suffix flags) go through
			// intValue, so non-numeric text becomes 0; string columns are bound exactly as parsed.
			statement.bindLong  (7, intValue(lineValues, BOOK_COLUMNS[6]));
			statement.bindLong  (8, intValue(lineValues, BOOK_COLUMNS[7]));
			statement.bindLong  (9, intValue(lineValues, BOOK_COLUMNS[8]));
			statement.bindString(10, lineValues.getAsString(BOOK_COLUMNS[9]));
			statement.bindLong  (11, intValue(lineValues, BOOK_COLUMNS[10]));
			statement.bindLong  (12, intValue(lineValues, BOOK_COLUMNS[11]));
			statement.bindLong  (13, intValue(lineValues, BOOK_COLUMNS[12]));
			statement.bindLong  (14, intValue(lineValues, BOOK_COLUMNS[13]));
			statement.bindLong  (15, intValue(lineValues, BOOK_COLUMNS[14]));

			statement.executeInsert();
		}

		TimeLog.logTime("StartupActivity oncreate E13");
		db.setTransactionSuccessful();
		} finally {
		db.endTransaction();
		}
		TimeLog.logTime("StartupActivity oncreate E14");
	}

	/**
	 * Field 0, the class name: the text before the first separator.
	 */
	private String firstField(String line, List<Integer> pos) {
		return line.substring(0, pos.get(0));
	}

	/**
	 * Reads the raw config bytes from the cache store and returns them decoded as text;
	 * updateBooks splits the result on '@'.
	 */
	private StringBuilder readBookData() {
		byte[] data = CacheStore.getInstance().readBytes(context, AppConstants.bookConfigName);
		return CacheStore.getInstance().decodeText(data, CryptoKeys.bookConfigKey);
	}


	/**
	 * Same pattern as insertBooks, applied to the download table: one compiled statement rebound
	 * per row inside one transaction, committed only if every insert succeeds.
	 */
	private void insertDownloads(ArrayList<ContentValues> downloadValuesList, SQLiteDatabase db) {
		SQLiteStatement statement = db.compileStatement(
				"insert into download (" +
						DOWNLOAD_COLUMNS[0] + "," +
						DOWNLOAD_COLUMNS[1] + "," +
						DOWNLOAD_COLUMNS[2] + "," +
						DOWNLOAD_COLUMNS[3] + "," +
						DOWNLOAD_COLUMNS[4] + ") " +
						"values(?,?,?,?,?)");

		db.beginTransaction();
		try {

		for (ContentValues lineValues : downloadValuesList) {

			statement.bindString(1, lineValues.getAsString(DOWNLOAD_COLUMNS[0]));
			statement.bindString(2, lineValues.getAsString(DOWNLOAD_COLUMNS[1]));
			statement.bindLong  (3, lineValues.getAsInteger(DOWNLOAD_COLUMNS[2]));
			statement.bindLong  (4, lineValues.getAsInteger(DOWNLOAD_COLUMNS[3]));
			statement.bindLong  (5, lineValues.getAsInteger(DOWNLOAD_COLUMNS[4]));

			statement.executeInsert();
		}

		db.setTransactionSuccessful();
		} finally {
		db.endTransaction();
		}
	}

	/**
	 * Field 1, between the first and second separators; updateBooks groups class lists by this
	 * value.
	 */
	private String secondField(String line, List<Integer> pos) {
		return line.substring(pos.get(0) + 1, pos.get(1));
	}

	/**
	 * Maps each class name in the class table to its type number; if a name occurs in several
	 * rows, the last row read wins.
	 */
	private HashMap<String, Integer> queryNameTypeMap() {
		HashMap<String, Integer> temp = new HashMap<String, Integer>();
		Cursor cursor = context.getContentResolver().query(StudyProvider.classUri,
				new String[] {"name",
						"type"}, null, null, null);

		while (cursor.moveToNext()) {
			temp.put(cursor.getString(0), cursor.getInt(1));
		}
		cursor.close();
		return temp;
	}

	/**
	 * Field 4, the name field. updateBooks uses it as the key into the saved per-book values and
	 * into downCheckMap.
	 */
	private String fourthField(String line, List<Integer> pos) {
		return line.substring(pos.get(3) + 1, pos.get(4));
	}

	/**
	 * Snapshots the values already stored per book, keyed by name, as
	 * "time|path|isdownload|has_sound|is_auto|language_id|isupdata". The "group by name" appended
	 * to the selection gives one row per non-empty name. updateBooks calls this before the book
	 * table is cleared; otherwise these values would be lost.
	 */
	private HashMap<String, String> queryBookInfoMap() {
		HashMap<String, String> temp = new HashMap<String, String>();
		String[] columns = new String[] {"name",
				"time",
				"path",
				"isdownload",
				"has_sound",
				"is_auto",
				"language_id",
				"isupdata"};

		Cursor cursor = context.getContentResolver().query(StudyProvider.bookUri,
				columns, "name!=\"\" group by name", null, null);

		while (cursor.moveToNext()) {
			StringBuilder value = new StringBuilder();
			value.append(cursor.getString(1));
			value.append("|");

			value.append(cursor.getString(2));
			value.append("|");

			value.append(cursor.getInt(3));
			value.append("|");

			value.append(cursor.getInt(4));
			value.append("|");

			value.append(cursor.getInt(5));
			value.append("|");

			value.append(cursor.getInt(6));
			value.append("|");

			value.append(cursor.getInt(7));

			temp.put(cursor.getString(0), value.toString());
		}
		cursor.close();
		return temp;
	}

	/**
	 * Field 3, the time field, which updateBooks compares with the saved time.
	 */
	private String thirdField(String line, List<Integer> pos) {
		return line.substring(pos.get(2) + 1, pos.get(3));
	}

	/**
	 * Each record needs at least nine '|'-separated fields, because after the six-field suffix is
	 * appended, buildBookValues reads fifteen; shorter records make the substring calls throw.
	 */
	public void updateBooks() {
		HashMap<String, String> bookInfo = queryBookInfoMap();
		TimeLog.logTime("StartupActivity oncreate E01");
		StringBuilder bookData = readBookData();
		TimeLog.logTime("StartupActivity oncreate E02");
		String line;
		ArrayList<ContentValues> bookValuesList = new ArrayList<ContentValues>();
		
		ArrayList<ContentValues> downloadValuesList = new ArrayList<ContentValues>();

		TimeLog.logTime("StartupActivity oncreate E03");
		//将读入后的数据按@进行切分
		String[] lines = bookData.toString().split("@");

		List<Integer> pos = new ArrayList<Integer>();

		HashMap<String, Integer> classNameTypeMap;

		TimeLog.logTime("StartupActivity oncreate E04");

		String extra;
		// Type of the current record's class; after the loop it keys the class list saved last.
		int lastType = 0;
		classNameTypeMap = queryNameTypeMap();
		HashMap<String,String> downCheckMap = new HashMap<String,String>();

		HashMap<String,String> classExistMap = new HashMap<String,String>();
		HashMap<String,String> typeClassExistMap = new HashMap<String,String>();
		// Type whose class list is being collected in classBooks; -1 means none yet, so the first
		// group has no earlier list to save.
		int breakType = -1;
		String classBooks = "";
		String allClass = "";
		
		TimeLog.logTime("StartupActivity oncreate E05");

		for (int i = 0, count = lines.length; i < count; ++i) {
			line = lines[i];
			pos.clear();
			for (int j = 0, count2 = line.length(); j < count2; ++j) {
				if (line.charAt(j) == '|')
					pos.add(j);
			}

			String bookName = fourthField(line, pos);
			if (bookInfo != null && bookInfo.containsKey(bookName)) {
				extra = bookInfo.get(bookName);
				
				int itemPos = 0;

				// The first part of the saved value is the stored time. If it differs from this
				// record's time and is not empty, isupdata is forced to 1; otherwise the saved
				// suffix is kept. Either way the leading time is dropped. Example: saved
				// "5|p|1|1|1|0|0" with record time "6" becomes "|p|1|1|1|0|1".
				String typeNameFromDB = extra.substring(0, itemPos = extra.indexOf("|"));
				
				if(!typeNameFromDB.equals(
					thirdField(line, pos))&& !typeNameFromDB.equals("")){
					extra = extra.substring(itemPos, extra.lastIndexOf("|")) + "|1";
				}else {
					extra = extra.substring(itemPos, extra.length());
				}
				// Storing the trimmed suffix back means a later record with the same name finds a
				// value starting with '|'. Its typeNameFromDB is then empty, so the suffix is
				// reused unchanged.
				bookInfo.put(bookName, extra);
				line = line + bookInfo.get(bookName);
			}else {
				// Books not yet in the table get defaults: path text "null", isdownload 0,
				// has_sound 1, is_auto 1, language_id 0, isupdata 0.
				line = line + "|null|0|1|1|0|0";
			}
			
			//获取要插入到书表中信息数据
			pos.clear();
			// Separators are collected again because the appended suffix added six of them, and
			// buildBookValues needs all fourteen positions.
			for (int j = 0, count2 = line.length(); j < count2; ++j) {
				if (line.charAt(j) == '|')
					pos.add(j);
			}
			bookValuesList.add(buildBookValues(line, pos,classNameTypeMap));
			
			//获取要插入到下载表中信息
			if (!downCheckMap.containsKey(bookName)) {
				downCheckMap.put(bookName, bookName);
				downloadValuesList.add(buildClassValues(line, pos));
			}
			
			// The field-0 class name mapped to its type; class lists are grouped by this number.
			// Example: records (type 1, A), (1, B), (2, A) save BookClass_VT_1 "A,B",
			// BookClass_VT_2 "A" and BookClass_VT_All "A,B".
			lastType = classNameTypeMap.get(firstField(line, pos));
			
			String currClassStr = secondField(line, pos);
			String typeClassStr = String.valueOf(lastType)+
					"_"+currClassStr;
			// allClass gets each distinct field-1 value once, in first-seen order, each followed
			// by a comma that is trimmed before saving.
			if(!classExistMap.containsKey(currClassStr)) {
				classExistMap.put(currClassStr, currClassStr);
				allClass += currClassStr+",";
			}
			// Only the first record of each type and field-1 pair reaches classBooks, so repeats
			// within a group are skipped.
			if(!typeClassExistMap.containsKey(typeClassStr)) {
				
				typeClassExistMap.put(typeClassStr,currClassStr);
			
				// Lines are expected to be grouped by type. When the type changes, the list built
				// so far is saved under the previous type, breakType. For example, the first type-2
				// line after type-1 lines saves the type-1 list as BookClass_VT_1.
				if(breakType != lastType) {
					if(breakType!=-1)
						PrefsUtils.save(context,"BookClass_VT_"+breakType,
							classBooks.substring(0,classBooks.length()-1));

					classBooks = "";
					classBooks += currClassStr+",";
					breakType=lastType;
				}else {
					classBooks += currClassStr+",";
				}
			}
		}

		// The list still open when the loop ends was not saved inside it, so it is written below,
		// followed by all distinct values; each substring call drops the trailing comma.
		TimeLog.logTime("StartupActivity oncreate E06");

		//保存VT_类数据，由逗号分割
		PrefsUtils.save(context,"BookClass_VT_"+lastType,
			classBooks.substring(0,classBooks.length()-1));
		//保存所有的VT_类数据，是由逗号分割
		PrefsUtils.save(context,"BookClass_VT_All",
			allClass.substring(0,allClass.length()-1));

		TimeLog.logTime("StartupActivity oncreate E07");

		// This point is reached only after every record parsed, so a parse failure leaves both
		// tables untouched.
		SQLiteDatabase db = StudyDatabaseHelper.getInstance(context).getWritableDatabase();

		// Clearing and inserting for both tables run inside one outer transaction.
		db.beginTransaction();
		try {
		// If the clear or any insert fails, the outer transaction is never marked successful and
		// both tables keep their previous rows.
		clearTable(db,"book");
		TimeLog.logTime("StartupActivity oncreate E08");
		insertBooks(bookValuesList,db);
		TimeLog.logTime("StartupActivity oncreate E09");
		
		clearTable(db,"download");
		insertDownloads(downloadValuesList,db);
		db.setTransactionSuccessful();
		} finally {
		db.endTransaction();
		}
		
		TimeLog.logTime("StartupActivity oncreate E10");
		// Closes this database handle once both tables are committed.
		db.close();
	}
}
