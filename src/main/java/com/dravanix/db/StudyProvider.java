/*
 * Exposes every table of the study database as a content provider over the authority com.dravanix.
 * Each operation takes the table name from the URI's first path segment and passes the caller's
 * selection, arguments and values straight to SQLiteDatabase. onCreate fetches the shared
 * StudyDatabaseHelper, and the other methods rely on that being done first.
 */
package com.dravanix.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class StudyProvider extends ContentProvider {
    
    StudyDatabaseHelper dbHelper;
    
    private static final char []keyChars = "YOUR_KEY_CHARS".toCharArray();
    public static String accessCode = "YOUR_ACCESS_CODE";

    public static String zeroValue = "0";
    public static String appKey = "YOUR_APP_KEY";
    public static String encodedLabel = "%E8%94%B5%E9%AD%ED";
    
    // 跟URI相关
    
    public static final Uri baseUri = Uri.parse("content://com.dravanix");
    
    /**
     * The column arrays are ready-made projections holding a subset of each table's columns, not
     * its full schema.
     */
    public static final Uri userInfoUri = Uri.parse("content://com.dravanix/userinfo");
    public static final String []userInfoColumns={"name","class", "school", "mail", "pw"};
    
    public static final Uri downloadUri = Uri.parse("content://com.dravanix/download");
    public static final String []downloadColumns={"url","title", "size", "isfinished", "isupdata"};
    
    public static final Uri systemCfgUri = Uri.parse("content://com.dravanix/systemcfg");

    public static final Uri learningPlanUri = Uri.parse("content://com.dravanix/learningplan");

    public static final Uri studyHistoryUri = Uri.parse("content://com.dravanix/studyhistory");

    public static final Uri classUri = Uri.parse("content://com.dravanix/class");

    public static final Uri bookUri = Uri.parse("content://com.dravanix/book");
    public static final String []bookColumns={"name","path", "isdownload"};
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete(uri.getPathSegments().get(0), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
    	return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // 返回新行的主键，失败时返回 null
        long rowId = db.insert(uri.getPathSegments().get(0), null, values);
        // SQLiteDatabase.insert returns -1 on failure, and that becomes a null result.
        if (rowId <= 0) {
            return null;
        }

        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public boolean onCreate() {
        // Uses getInstance so the provider shares the app-wide helper rather than opening its own.
        dbHelper = StudyDatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // No grouping or having clause is passed, so rows come back ungrouped.
        return db.query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.update(uri.getPathSegments().get(0), values, selection, selectionArgs);
    }
}
