/*
 * Exercises StudyProvider through the app's ContentResolver: bound selection arguments and sort
 * order, inserts that return the new row's URI, updates and deletes that return counts, the seeded
 * class and learning-plan tables, null from a refused insert, SQLiteException from a query on an
 * unknown table, and the upgrade of a version-1 database that adds typeID and modID with -1.
 */
package com.dravanix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StudyProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void clearDownloads() {
        // The database helper is a process-wide singleton, so rows outlive a test.
        resolver.delete(StudyProvider.downloadUri, null, null);
    }

    /**
     * The title doubles as the url; the returned URI names the inserted row.
     */
    private Uri addDownload(String title, int finished) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", title);
        values.put("isfinished", finished);
        return resolver.insert(StudyProvider.downloadUri, values);
    }

    /**
     * Joins column 1 of downloadColumns, which these tests treat as the title, sorted by title and
     * separated by spaces; with no rows the result is the empty string.
     */
    private String titles(String selection, String[] args) {
        Cursor c = resolver.query(StudyProvider.downloadUri, StudyProvider.downloadColumns, selection, args, "title");
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            sb.append(c.getString(1)).append(' ');
        }
        c.close();
        return sb.toString().trim();
    }

    @Test
    public void queryBindsArgumentsAndSorts() {
        addDownload("c.zpf", 0);
        addDownload("a.zpf", 0);
        addDownload("b.zpf", 1);
        addDownload("d.mp3", 0);
        // Of the four rows, b.zpf fails isfinished=0 and d.mp3 fails the like pattern; the sort
        // puts a.zpf before c.zpf although c was inserted first.
        assertEquals("a.zpf c.zpf", titles("isfinished=? and title like ?", new String[] {"0", "%.zpf"}));
    }

    @Test
    public void insertUpdateDeleteOnTheAppTables() {
        Uri row = addDownload("a.zpf", 0);
        // The row URI is downloadUri with the new row id appended as one path segment.
        assertEquals(StudyProvider.downloadUri.buildUpon().appendPath(row.getLastPathSegment()).build(), row);

        ContentValues finished = new ContentValues();
        finished.put("isfinished", 1);
        assertEquals(1, resolver.update(StudyProvider.downloadUri, finished, "title=?", new String[] {"a.zpf"}));
        assertEquals("a.zpf", titles("isfinished=1", null));

        ContentValues user = new ContentValues();
        user.put("name", "Mia");
        user.put("pw", "1234");
        assertNotNull(resolver.insert(StudyProvider.userInfoUri, user));
        Cursor c = resolver.query(StudyProvider.userInfoUri, StudyProvider.userInfoColumns, null, null, null);
        c.moveToFirst();
        // Column 4 of userInfoColumns holds the pw value.
        assertEquals("1234", c.getString(4));
        c.close();

        // The seeded learning plan has 42 slots and the class table 5 classes.
        Cursor plan = resolver.query(StudyProvider.learningPlanUri, null, "week=?", new String[] {"41"}, null);
        assertEquals(1, plan.getCount());
        plan.close();
        // Deleting the class of type 4 removes exactly one row, which leaves four of the five
        // seeded classes.
        assertEquals(1, resolver.delete(StudyProvider.classUri, "type=?", new String[] {"4"}));
        Cursor classes = resolver.query(StudyProvider.classUri, new String[] {"name"}, null, null, "type desc");
        assertEquals(4, classes.getCount());
        classes.close();

        assertEquals(1, resolver.delete(StudyProvider.downloadUri, "title=?", new String[] {"a.zpf"}));
        // With its only row deleted, the download table is empty again.
        assertEquals("", titles(null, null));
    }

    @Test
    public void failedInsertGivesNullAndUnknownTableThrows() {
        ContentValues duplicate = new ContentValues();
        duplicate.put("type", 0);
        duplicate.put("name", "again");
        // A row with the same type as a seeded class is refused, and the resolver gives null
        // instead of throwing.
        assertNull(resolver.insert(StudyProvider.classUri, duplicate));
        // An unknown table also gives null on insert, while a query on it throws.
        assertNull(resolver.insert(Uri.parse("content://com.dravanix/nosuchtable"), duplicate));
        try {
            resolver.query(Uri.parse("content://com.dravanix/nosuchtable"), null, null, null, null);
            fail();
        } catch (SQLiteException expected) {
        }
    }

    @Test
    public void aVersionOneDatabaseGetsTheBookTypeOnUpgrade() {
        Context context = RuntimeEnvironment.getApplication();
        // The singleton is closed before its file is deleted, so that no open connection keeps
        // using the removed database.
        StudyDatabaseHelper.getInstance(context).close();
        context.deleteDatabase("study.db");
        SQLiteDatabase old = context.openOrCreateDatabase("study.db", Context.MODE_PRIVATE, null);
        // The version-1 book table has no typeID or modID columns.
        old.execSQL("CREATE TABLE book (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT, isdownload INTEGER DEFAULT (0))");
        old.execSQL("INSERT INTO book (name) VALUES ('story1.zpf')");
        old.setVersion(1);
        old.close();

        // Opening the version-1 file with the helper runs its upgrade, which adds both columns and
        // gives the existing row -1 in each.
        StudyDatabaseHelper helper = new StudyDatabaseHelper(context);
        Cursor c = helper.getWritableDatabase().rawQuery("SELECT typeID, modID FROM book WHERE name=?", new String[] {"story1.zpf"});
        assertTrue(c.moveToFirst());
        assertEquals(-1, c.getInt(0));
        assertEquals(-1, c.getInt(1));
        c.close();
        helper.close();
    }
}
