package com.dravanix.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Content-provider calls and selection builders. A value is written as a double-quoted literal
 * with its inner quotes doubled, as the app's own selections do.
 */
public final class DbUtils {

	private static String quote(String value) {
		return "\"" + value.replace("\"", "\"\"") + "\"";
	}

	/** column="value" */
	public static String buildWhere(String column, String value) {
		return column + "=" + quote(value);
	}

	public static String buildWhereClause(String column, String value) {
		return buildWhere(column, value);
	}

	public static String equalsClause(String column, String value) {
		return buildWhere(column, value);
	}

	public static String whereEquals(String column, String value) {
		return buildWhere(column, value);
	}

	public static String buildCondition(String column, String value) {
		return buildWhere(column, value);
	}

	public static String getValue(String column, String value) {
		return buildWhere(column, value);
	}

	/** column!="value" */
	public static String whereNotEquals(String column, String value) {
		return column + "!=" + quote(value);
	}

	public static String buildConditionOrDefault(String column, String value) {
		return whereNotEquals(column, value);
	}

	public static String getValueOrDefault(String column, String value) {
		return whereNotEquals(column, value);
	}

	/** column like "value" */
	public static String likeClause(String column, String value) {
		return column + " like " + quote(value);
	}

	/** column like "value%": the values that start with value (all of them for ""). */
	public static String buildSelection(String column, String value) {
		return likeClause(column, value + "%");
	}

	public static Uri insert(Context context, Uri uri, ContentValues values) {
		return context.getContentResolver().insert(uri, values);
	}

	public static int update(Context context, Uri uri, ContentValues values, String where) {
		return context.getContentResolver().update(uri, values, where, null);
	}

	public static int updateRecord(Context context, Uri uri, ContentValues values, String where) {
		return update(context, uri, values, where);
	}

	public static int updateRows(Context context, Uri uri, ContentValues values, String where) {
		return update(context, uri, values, where);
	}

	/** The column's value in the last row, or null when there is none. */
	public static String queryValue(Context context, Uri uri, String[] projection, String column) {
		return queryString(context, uri, projection, column, null);
	}

	/** The column's value in the last row that matches where, or null when none does. */
	public static String queryString(Context context, Uri uri, String[] projection, String column, String where) {
		String value = null;
		Cursor cursor = context.getContentResolver().query(uri, projection, where, null, null);
		if (cursor != null) {
			int index = cursor.getColumnIndex(column);
			while (cursor.moveToNext()) {
				value = cursor.getString(index);
			}
			cursor.close();
		}
		return value;
	}
}
