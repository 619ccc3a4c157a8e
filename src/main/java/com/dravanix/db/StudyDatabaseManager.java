/*
 * Opens the shared study database for writing when constructed. The helper comes from
 * StudyDatabaseHelper.getInstance, so this shares the helper StudyProvider uses.
 */
package com.dravanix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class StudyDatabaseManager {

	private StudyDatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private Context context;

	private static final char []keyChars = "YOUR_KEY_CHARS".toCharArray();
    public static String accessCode = "YOUR_ACCESS_CODE";

    public static String zeroValue = "0";
    public static String appKey = "YOUR_APP_KEY";
    public static String encodedLabel = "%E8%94%B5%E9%AD%ED";
	
	public StudyDatabaseManager(Context context) {
		this.dbHelper = StudyDatabaseHelper.getInstance(context);
		// The first open of the file runs onCreate, or onUpgrade if the version is old, so
		// constructing this object can build or alter the schema.
		this.database = this.dbHelper.getWritableDatabase();
		this.context = context;
	}
}
