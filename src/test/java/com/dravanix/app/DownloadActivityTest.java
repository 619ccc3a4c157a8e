package com.dravanix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravanix.IntentActions;
import com.dravanix.MyApplication;
import com.dravanix.R;
import com.dravanix.RedirectActivity;
import com.dravanix.Start;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.common.utils.BroadcastUtils;
import com.dravanix.common.utils.DbUtils;
import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.db.StudyProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

/**
 * The download screen against the stand-in server: the catalog, downloads, delete, update and
 * opening a book. Each test's app is new, so it reads the catalog anew on its first screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class DownloadActivityTest {
    /**
     * Serves the content for the whole class; tests never reach it directly, only through front.
     */
    private static StandInServer server;
    /**
     * Shared by every test of the class; its handler reads bookGate and failingBook, which each
     * test resets in mountStorage.
     */
    private static HttpServer front;
    /**
     * Open unless a test holds the books back (holdBooks), so that a download is still running
     * when its next tap comes.
     */
    private static volatile CountDownLatch bookGate;
    /** A book the front answers with a server error. */
    private static volatile String failingBook;
    /**
     * Robolectric makes a new application for each test, so this is a per-instance field and not
     * static.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can pause, stop and destroy one screen before opening the next.
     */
    private ActivityController<DownloadActivity> controller;

    /** The stand-in server, reached through a front on the app's server address. */
    @BeforeClass
    public static void startServer() throws Exception {
        // The back end takes 8809 so that 8808 stays free for the front; both on one port would
        // fail to bind.
        server = StandInServer.start(8809, 2526, "stubs/server/content", "target/mail");
        // A backlog of 0 lets the system choose the queue length.
        front = HttpServer.create(new InetSocketAddress("127.0.0.1", 8808), 0);
        front.createContext("/", exchange -> {
            // The raw path keeps its percent-encoding, so encoded book names reach the back end as
            // the app sent them.
            String path = exchange.getRequestURI().getRawPath();
            HttpURLConnection back = (HttpURLConnection) new URL("http://127.0.0.1:8809" + path).openConnection();
            // Forwarding Range lets a continued download ask the back end for the rest, and the
            // back end's own status is passed on.
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null) {
                back.setRequestProperty("Range", range);
            }
            // getResponseCode sends the request; for codes of 400 and up getInputStream would
            // throw, so those answers get an empty body.
            int code = back.getResponseCode();
            // The whole body is read before the gate, so holding delays only the app's answer, not
            // the back end.
            byte[] body = code < 400 ? back.getInputStream().readAllBytes() : new byte[0];
            // Only book files wait: the ResData resource pack and any non-.zpf file such as
            // song1.mp3 always pass at once.
            if (path.endsWith(".zpf") && !path.contains("ResData")) {
                try {
                    // The latch made in mountStorage has count 0, so await returns at once; after
                    // holdBooks, all held requests go on together at releaseBooks.
                    bookGate.await();
                } catch (InterruptedException e) {
                    return;
                }
            }
            // With failingBook null the suffix is "/null", which no book path ends with. Setting
            // "story1.zpf" fails that book after its body was fetched and held.
            if (path.endsWith("/" + failingBook)) {
                code = 500;
                body = new byte[0];
            }
            // A length of -1 promises no body, so writing the empty array sends nothing; 0 would
            // mean a chunked body.
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Pooled threads let a request blocked at the gate coexist with later requests such as the
        // catalog and covers; the default executor would answer on the dispatch thread alone.
        front.setExecutor(Executors.newCachedThreadPool());
        front.start();
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 closes the front at once, without waiting for open exchanges.
        front.stop(0);
        server.stop();
    }

    @Before
    public void mountStorage() {
        // Both fields are static, so without this reset one test's held gate or failing book would
        // carry into the next.
        bookGate = new CountDownLatch(0);
        failingBook = null;
        // The storage folder outlasts a test: the books of an earlier one go.
        for (File file : new File(AppConstants.DOWNLOAD_DIR).listFiles()) {
            // Only files directly in the folder go, and a failed delete is not checked.
            file.delete();
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1<<20 (1048576) blocks as total, free and available; the no-room test lowers
        // free and available to 1<<10 (1024).
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
    }

    /** The front holds the books back until releaseBooks. */
    private static void holdBooks() {
        // A fresh latch of count 1, so one releaseBooks opens it.
        bookGate = new CountDownLatch(1);
    }

    private static void releaseBooks() {
        // Counting down an open latch does nothing, so a release without a hold is harmless.
        bookGate.countDown();
    }

    /** Runs the main looper, the download threads getting real time, until the condition holds. */
    private static void waitUntil(BooleanSupplier condition) throws Exception {
        // The condition is asked before each step. Each step costs at least 20 ms of wall time, so
        // PATIENCE of 60000 ms allows at most about 3000 steps, about 300 s on the app's clock.
        Start.waitUntil(condition::getAsBoolean, () -> {
            // Runs every main-looper task due in the next 100 ms, including the row updates posted
            // by download threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Download threads run in real time, not on the looper's clock; this pause lets them
            // move on between steps.
            Thread.sleep(20);
        });
    }

    /**
     * The screen as a shelf without the book opens it, once its list shows and its loading (the
     * catalog and image pack of a new start, on a thread of its own) is over.
     */
    private DownloadActivity open() throws Exception {
        // The app's receiver answers this broadcast by starting the screen at the type "童话故事"; its
        // intent is then taken from the started-activity queue.
        BroadcastUtils.sendBroadcast(app, "android.intent.action.DRAVANIX.DOWNLOAD", true, "童话故事");
        return open(shadowOf(app).getNextStartedActivity());
    }

    private DownloadActivity open(Intent intent) throws Exception {
        // Resolving through the package manager checks that the broadcast's intent leads here by
        // the manifest, not only by the class built below.
        assertEquals(DownloadActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        controller = Robolectric.buildActivity(DownloadActivity.class, intent).setup();
        DownloadActivity activity = controller.get();
        // The screen counts as open once its adapter is set, every filtered book has a laid-out
        // row, and the loading dialog is absent or hidden. A null dialog means none was shown, as
        // on the second visit at 676.
        waitUntil(() -> activity.detailListView.getAdapter() != null
                && activity.detailListView.getChildCount() == activity.filteredBooks.size()
                && (activity.loadingDialog == null || !activity.loadingDialog.isShowing()));
        return activity;
    }

    private static void selectType(DownloadActivity activity, int position) throws Exception {
        // The position indexes list_left; after 643, position 2 is "快乐单词" and 3 is "经典儿歌".
        String type = activity.list_left.get(position);
        activity.status_left_drawer.performItemClick(activity.status_left_drawer.getChildAt(position), position, position);
        // Waits for the type to switch and the rows to be rebuilt; a tap alone does not change
        // them synchronously.
        waitUntil(() -> type.equals(activity.currentType) && activity.detailListView.getAdapter() != null
                && activity.detailListView.getChildCount() == activity.filteredBooks.size());
    }

    /** The shown row of a book. */
    private static View row(DownloadActivity activity, String name) {
        // Only rows laid out now are searched, and the match is on the title view's tag, not its
        // text: row "story1.zpf" shows the text "story1" (648).
        for (int i = 0; i < activity.detailListView.getChildCount(); i++) {
            View row = activity.detailListView.getChildAt(i);
            if (name.equals(row.findViewById(R.id.download_title).getTag())) {
                return row;
            }
        }
        // Callers go on to call findViewById on the result, so they must ask only for a book that
        // has a shown row.
        return null;
    }

    private static Button button(DownloadActivity activity, String name) {
        return (Button) row(activity, name).findViewById(R.id.download_btn_download);
    }

    private static String buttonText(DownloadActivity activity, String name) {
        return button(activity, name).getText().toString();
    }

    private static File bookFile(String name) {
        // The same path the app stores in the book table's path column, as 705 asserts.
        return new File(AppConstants.DOWNLOAD_DIR + AppConstants.encodeName(name));
    }

    private String value(android.net.Uri uri, String column, String where) {
        // Values come back as text, so numeric columns are checked as strings like "1" or "10730".
        return DbUtils.queryString(app, uri, new String[] { column }, column, where);
    }

    /** The module id in a downloaded book, as RedirectActivity reads it. */
    private static int moduleId(String name) {
        // The handle is opened, read and closed in turn, so the file is not held open when a later
        // step deletes or rewrites it.
        int handle = NativeMethodUtils.Generalfopen(bookFile(name).getPath(), "");
        int id = NativeMethodUtils.GeneralGetModuleID(handle);
        NativeMethodUtils.Generalfclose(handle);
        return id;
    }

    /** Taps a book's download button and waits until the row offers to delete the book. */
    private void download(DownloadActivity activity, String name) throws Exception {
        button(activity, name).performClick();
        // Requires both the button text and the file, so the test does not go on while only one of
        // them is in place.
        waitUntil(() -> "删除".equals(buttonText(activity, name)) && bookFile(name).exists());
    }

    @Test
    public void showsTheCatalogOfTheUsersClassFromTheServer() throws Exception {
        // A book of the catalog of an earlier run that the server no longer lists.
        ContentValues old = new ContentValues();
        old.put("name", "gone.zpf");
        old.put("class", 0);
        // Inserted before the screen opens, so the catalog refresh has to remove it, as 657
        // asserts.
        app.getContentResolver().insert(StudyProvider.bookUri, old);

        // The user is in the second class, which has no books yet: its tab is pressed.
        ContentValues user = new ContentValues();
        user.put("name", "Xiaoming");
        user.put("class", 1);
        app.getContentResolver().insert(StudyProvider.userInfoUri, user);

        // The desk's download button opens the screen.
        StudyActivity desk = Robolectric.buildActivity(StudyActivity.class, new Intent("android.intent.action.DRAVANIX.STUDY")).setup().get();
        desk.findViewById(R.id.download).performClick();
        // Runs the click's posted work, so the desk has recorded the activity it started before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        DownloadActivity activity = open(shadowOf(desk).getNextStartedActivity());
        // The first open fetches the resource pack, which is then on disk.
        assertTrue(new File(IntentActions.dataFilePath).exists());
        assertFalse(activity.loadingDialog.isShowing());
        View classTabs = activity.findViewById(R.id.lbclass);
        // getCreatedFromResId tells which drawable a background came from; the press drawable
        // marks the selected tab.
        assertEquals(R.drawable.download_rb_press, shadowOf(classTabs.findViewWithTag(2).getBackground()).getCreatedFromResId());
        assertEquals(0, activity.filteredBooks.size());

        // The first class's tab: its types on the left, the books of the first type on the right.
        classTabs.findViewWithTag(0).performClick();
        waitUntil(() -> activity.detailListView.getChildCount() == 1);
        assertEquals(R.drawable.download_rb, shadowOf(classTabs.findViewWithTag(2).getBackground()).getCreatedFromResId());
        assertEquals(List.of("童话故事", "国学经典", "快乐单词", "经典儿歌", "艺术乐园"), activity.list_left);
        // The types are saved by class under BookClass_VT_0, comma-joined; a later visit with
        // nothing new lists them without a loading dialog (676).
        assertEquals("童话故事,国学经典,快乐单词,经典儿歌,艺术乐园", PrefsUtils.getString(app, "BookClass_VT_0"));
        assertEquals(5, activity.status_left_drawer.getChildCount());

        View story = row(activity, "story1.zpf");
        assertEquals("story1", ((TextView) story.findViewById(R.id.download_title)).getText().toString());
        // story1.zpf is 10730 bytes (658), under a tenth of a megabyte, so it shows as 0.0M.
        assertEquals("0.0M", ((TextView) story.findViewById(R.id.download_size)).getText().toString());
        assertEquals("下载", buttonText(activity, "story1.zpf"));
        // The cover comes from the server.
        waitUntil(() -> shadowOf(((ImageView) row(activity, "story1.zpf").findViewById(R.id.download_img))
                .getDrawable()).getCreatedFromResId() != R.drawable.download_cover);

        // The book table is the server's catalog: six books, the stale one gone.
        assertEquals("4", value(StudyProvider.bookUri, "modID", DbUtils.buildWhere("name", "word1.zpf")));
        assertNull(value(StudyProvider.bookUri, "name", DbUtils.buildWhere("name", "gone.zpf")));
        assertEquals("10730", value(StudyProvider.downloadUri, "size", DbUtils.buildWhere("title", "story1.zpf")));

        selectType(activity, 2);
        // Type 2 holds word1.zpf and game1.zpf, the two books used by the download tests.
        assertEquals(2, activity.filteredBooks.size());
        assertEquals("下载", buttonText(activity, "game1.zpf"));

        // The "all classes" tab lists every type as well.
        classTabs.findViewWithTag(8).performClick();
        // Checked right after the tap, with no wait: the class and the type list change on the
        // main thread itself.
        assertEquals(4, activity.downloadClass);
        assertEquals(5, activity.list_left.size());
        // The first screen is closed so the second open is the only live one.
        controller.pause().stop().destroy();

        // The next visit, with nothing new on the server, lists the saved types at once, at the
        // type the sender asks for.
        user.put("class", 0);
        // Moving the user to class 0 makes the saved BookClass_VT_0 types apply at once.
        app.getContentResolver().update(StudyProvider.userInfoUri, user, null, null);
        BroadcastUtils.sendBroadcast(app, "android.intent.action.DRAVANIX.DOWNLOAD", true, "快乐单词");
        DownloadActivity again = open(shadowOf(app).getNextStartedActivity());
        assertNull(again.loadingDialog);
        assertEquals("快乐单词", again.currentType);
        assertEquals(2, again.filteredBooks.size());
    }

    @Test
    public void downloadsBooksOneAfterTheOtherWithProgressOnTheRow() throws Exception {
        // Filled by the receiver as the looper delivers the app's progress broadcasts.
        List<Integer> progress = new CopyOnWriteArrayList<Integer>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only broadcasts with action 1 count; their size extra is taken as progress, and
                // the last must be 100 (702).
                if (intent.getIntExtra("action", 0) == 1) {
                    progress.add((Integer) intent.getExtras().get("size"));
                }
            }
        }, new IntentFilter("ZhHuiPPPPP"));
        DownloadActivity activity = open();
        selectType(activity, 2);

        // Holding keeps word1.zpf running, so the second tap queues game1.zpf and its button shows
        // "等待".
        holdBooks();
        button(activity, "word1.zpf").performClick();
        button(activity, "game1.zpf").performClick();
        assertEquals("等待", buttonText(activity, "game1.zpf"));
        releaseBooks();
        waitUntil(() -> "删除".equals(buttonText(activity, "word1.zpf")) && "删除".equals(buttonText(activity, "game1.zpf")));

        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        for (String name : new String[] { "word1.zpf", "game1.zpf" }) {
            assertEquals("1", value(StudyProvider.downloadUri, "isfinished", DbUtils.buildWhere("title", name)));
            assertEquals(bookFile(name).getPath(), value(StudyProvider.bookUri, "path", DbUtils.buildWhere("name", name)));
        }
        // The files are the server's books: the module ids the readers open them by.
        assertEquals(11, moduleId("game1.zpf"));
    }

    @Test
    public void aWaitingBookIsCancelledByItsButton() throws Exception {
        DownloadActivity activity = open();
        selectType(activity, 2);

        holdBooks();
        button(activity, "word1.zpf").performClick();
        button(activity, "game1.zpf").performClick();
        // A third tap, while game1.zpf still waits, cancels it: its button shows "下载" again and it
        // has no downloader.
        button(activity, "game1.zpf").performClick();
        assertEquals("下载", buttonText(activity, "game1.zpf"));
        releaseBooks();
        waitUntil(() -> "删除".equals(buttonText(activity, "word1.zpf")));
        assertFalse(bookFile("game1.zpf").exists());
        assertNull(activity.downloadManager.findDownloaderByName("game1.zpf"));
    }

    /** Taps the download button, then at once the stop button, which shows the stop popup. */
    private PopupWindow startAndStop(DownloadActivity activity, String name) throws Exception {
        holdBooks();
        button(activity, name).performClick();
        // The second tap comes while the first is held at the gate, so it hits the running
        // download and shows the stop popup.
        button(activity, name).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        releaseBooks();
        // The popup is left showing; the wait is for the downloader of the book to reach status 0.
        waitUntil(() -> activity.downloadManager.findDownloaderByName(name).getStatus() == 0);
        return popup;
    }

    @Test
    public void aStoppedDownloadGoesOn() throws Exception {
        DownloadActivity activity = open();
        PopupWindow popup = startAndStop(activity, "story1.zpf");
        // The held download was stopped before its body came, so no file exists yet.
        assertFalse(bookFile("story1.zpf").exists());

        // bcanclepc closes the popup and lets the download go on to the end.
        popup.getContentView().findViewById(R.id.bcanclepc).performClick();
        assertFalse(popup.isShowing());
        waitUntil(() -> "删除".equals(buttonText(activity, "story1.zpf")));
        assertEquals(0, moduleId("story1.zpf"));
    }

    @Test
    public void aStoppedDownloadIsDroppedAndStartsAgainFromZero() throws Exception {
        DownloadActivity activity = open();
        PopupWindow popup = startAndStop(activity, "story1.zpf");

        // bokpc drops the download, so its stored position is 0 and the next download starts from
        // the beginning.
        popup.getContentView().findViewById(R.id.bokpc).performClick();
        waitUntil(() -> "下载".equals(buttonText(activity, "story1.zpf")));
        assertFalse(popup.isShowing());
        assertEquals("0", value(StudyProvider.downloadUri, "completeposite", DbUtils.buildWhere("title", "story1.zpf")));
        download(activity, "story1.zpf");
        assertEquals(0, moduleId("story1.zpf"));
    }

    @Test
    public void offlineWithoutTheResourcePackTheScreenSaysSo() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen cannot get the resource pack, so it shows a toast
        // instead of the list.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class,
                new Intent("android.intent.action.DRAVANIX.DOWNLOAD")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.loadingDialog.isShowing());
        // The toast is a custom view; its loadingText holds the message.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.loadingText);
        assertEquals(app.getString(R.string.network_inactive), text.getText().toString());
        // (The screen closes 1.5 s later by a task posted on the toast's view, which the host
        // never attaches to a window.)
    }

    @Test
    public void noNetworkNoRoomOrAServerErrorDownloadsNothing() throws Exception {
        DownloadActivity activity = open();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Each of the three cases restores what the previous one changed, in this order: network,
        // then room, then the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        button(activity, "story1.zpf").performClick();
        assertNull(activity.downloadManager.findDownloaderByName("story1.zpf"));
        assertEquals("下载", buttonText(activity, "story1.zpf"));

        // Free and available blocks drop to 1<<10 (1024), which the app rejects with the toast
        // below.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 10, 1 << 10);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        button(activity, "story1.zpf").performClick();
        assertEquals("存储空间不足，无法下载", ShadowToast.getTextOfLatestToast());
        assertNull(activity.downloadManager.findDownloaderByName("story1.zpf"));

        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        failingBook = "story1.zpf";
        // Holding lets the running state "停止" be seen before the 500 arrives.
        holdBooks();
        button(activity, "story1.zpf").performClick();
        assertEquals("停止", buttonText(activity, "story1.zpf"));
        releaseBooks();
        waitUntil(() -> "下载".equals(buttonText(activity, "story1.zpf")));
        // After a failure the button shows "下载" again but carries the tag "Restart".
        assertEquals("Restart", button(activity, "story1.zpf").getTag());
        assertFalse(bookFile("story1.zpf").exists());
    }

    @Test
    public void aDownloadedBookIsDeletedOnlyWhenTheUserSaysSo() throws Exception {
        DownloadActivity activity = open();
        download(activity, "story1.zpf");

        button(activity, "story1.zpf").performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The cancel button keeps the book.
        popup.getContentView().findViewById(R.id.bcanclepc).performClick();
        assertFalse(popup.isShowing());
        button(activity, "story1.zpf").performClick();
        popup = shadowOf(app).getLatestPopupWindow();
        View dialog = popup.getContentView();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.requestFocus();
        // A back key on the popup's content closes the popup and keeps the book.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(popup.isShowing());
        assertTrue(bookFile("story1.zpf").exists());

        button(activity, "story1.zpf").performClick();
        popup = shadowOf(app).getLatestPopupWindow();
        // Only the ok button deletes the file and marks the book as not downloaded in both tables.
        popup.getContentView().findViewById(R.id.bokpc).performClick();
        assertFalse(popup.isShowing());
        assertFalse(bookFile("story1.zpf").exists());
        assertEquals("下载", buttonText(activity, "story1.zpf"));
        assertEquals("0", value(StudyProvider.bookUri, "isdownload", DbUtils.buildWhere("name", "story1.zpf")));
        assertEquals("0", value(StudyProvider.downloadUri, "isfinished", DbUtils.buildWhere("title", "story1.zpf")));
        // The book can be had again.
        download(activity, "story1.zpf");
    }

    @Test
    public void aBookChangedOnTheServerIsUpdated() throws Exception {
        DownloadActivity activity = open();
        download(activity, "story1.zpf");
        controller.pause().stop().destroy();

        // The catalog of the next start has another time for the book than the one downloaded.
        ContentValues older = new ContentValues();
        // A time of "0" in the book table differs from the catalog's, so the next open marks
        // story1.zpf as changed.
        older.put("time", "0");
        app.getContentResolver().update(StudyProvider.bookUri, older, DbUtils.buildWhere("name", "story1.zpf"), null);
        // Tells the next open to compare the catalog with the downloaded books.
        MyApplication.getInstance().setModuleUpdated(true);
        // A 3-byte file, so length > 3 at 853 proves the update rewrote it.
        Files.write(bookFile("story1.zpf").toPath(), "old".getBytes());
        DownloadActivity again = open();
        View update = row(again, "story1.zpf").findViewById(R.id.download_btn_update);
        assertEquals(View.VISIBLE, update.getVisibility());
        assertEquals("删除", buttonText(again, "story1.zpf"));

        update.performClick();
        waitUntil(() -> "删除".equals(buttonText(again, "story1.zpf")) && bookFile("story1.zpf").length() > 3);
        assertEquals(View.GONE, update.getVisibility());
        assertEquals("0", value(StudyProvider.downloadUri, "isupdata", DbUtils.buildWhere("title", "story1.zpf")));
        assertEquals("1", value(StudyProvider.downloadUri, "isfinished", DbUtils.buildWhere("title", "story1.zpf")));
    }

    @Test
    public void aDownloadedBookOpensInTheReaderOfItsModule() throws Exception {
        DownloadActivity activity = open();
        // Before the download, a tap on the row starts nothing.
        activity.detailListView.performItemClick(row(activity, "story1.zpf"), 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        download(activity, "story1.zpf");

        activity.detailListView.performItemClick(row(activity, "story1.zpf"), 0, 0);
        Intent redirect = shadowOf(activity).getNextStartedActivity();
        assertEquals(RedirectActivity.class.getName(), redirect.getComponent().getClassName());
        assertEquals(bookFile("story1.zpf").getPath(), redirect.getStringExtra("FileName"));
        assertEquals("童话故事", redirect.getStringExtra("ShelfType"));
        // RedirectActivity reads the module id from the file, starts the reader of that module,
        // and finishes itself.
        RedirectActivity redirecting = Robolectric.buildActivity(RedirectActivity.class, redirect).setup().get();
        assertTrue(redirecting.isFinishing());
        Intent reader = shadowOf(redirecting).getNextStartedActivity();
        assertEquals(IntentActions.storybookActions[0], reader.getAction());
        assertEquals(0, reader.getIntExtra("modID", -1));
        assertEquals(bookFile("story1.zpf").getPath(), reader.getStringExtra("FileName"));
        assertEquals("童话故事", reader.getStringExtra("ShelfType"));

        // A song opens in the audio player itself.
        selectType(activity, 3);
        download(activity, "song1.mp3");
        activity.detailListView.performItemClick(row(activity, "song1.mp3"), 0, 0);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntentActions.audioActions[0], player.getAction());
        assertEquals(bookFile("song1.mp3").getPath(), player.getStringExtra("FileName"));
    }

    /** The loading screen, opened as the splash screen opens it, after the server's resource version changed. */
    private StartupActivity startAfterAResourceChange() throws Exception {
        // Media gets a fixed 3000 ms length, since no decoder runs here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Rewriting the pack makes isCfgUpdated true, which the loading screen needs in order to
        // fetch a new one.
        Files.write(new File(IntentActions.dataFilePath).toPath(), "old".getBytes());
        assertTrue(MyApplication.getInstance().isCfgUpdated());
        return Robolectric.buildActivity(StartupActivity.class, new Intent("android.intent.action.DRAVANIX.STARTUP")).setup().get();
    }

    @Test
    public void theResourcePackIsDownloadedIntoPlaceWhenItsVersionChanged() throws Exception {
        startAfterAResourceChange();
        // Version 1 is stored once the new pack is in place.
        waitUntil(() -> PrefsUtils.getInt(app, PrefsUtils.KEY_RES_VERSION) == 1);
        assertEquals(1, PrefsUtils.getInt(app, "download_res_succeed"));
        assertFalse(MyApplication.getInstance().isCfgUpdated());
        // No temp copy is left beside the pack.
        assertFalse(new File(IntentActions.dataFilePath + AppConstants.TEMP_SUFFIX).exists());
        // The new pack holds the icons of the book types.
        assertTrue(NativeMethodUtils.zpfGetResData(IntentActions.dataFilePath, "", "童话故事", 1).length > 0);
    }

    @Test
    public void aServerErrorKeepsTheOldResourcePack() throws Exception {
        // The front answers the pack with a 500; ResData files never wait at the gate.
        failingBook = "ResData5.zpf";
        startAfterAResourceChange();
        waitUntil(() -> app.getString(R.string.check_version_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The old pack is kept as it was, and the stored version stays 0.
        assertEquals("old", new String(Files.readAllBytes(new File(IntentActions.dataFilePath).toPath())));
        assertEquals(0, PrefsUtils.getInt(app, PrefsUtils.KEY_RES_VERSION));
    }
}
