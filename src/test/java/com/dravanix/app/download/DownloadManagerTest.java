/*
 * Tests the download manager with one slot against an in-process HTTP server on a loopback port.
 * The server serves a fixed 64 KB pattern for any .zpf path, starting at the offset a Range header
 * asks for, and answers 404 for anything else. Each test builds a manager over the shared pending
 * and active queues, queues books whose rows it inserts into the provider, and starts a task. It
 * then polls with await, which idles the main looper so broadcasts and provider updates land
 * before each check. The checks cover stored files, the part file, provider columns, queue
 * contents and the broadcasts kept in received.
 */
package com.dravanix.app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.os.Looper;

import com.dravanix.Start;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.common.utils.DbUtils;
import com.dravanix.db.StudyProvider;
import com.dravanix.db.entity.RecordEntry;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in startServer with a position-dependent pattern, so bytes written at the wrong
     * offset, for example on a resume, make assertArrayEquals fail.
     */
    private final byte[] content = new byte[64 * 1024];
    private HttpServer server;
    /** Milliseconds the server waits between 8 KB chunks. */
    private volatile int chunkDelay;
    /**
     * Both queues are handed to every manager, so the tests can read their sizes and entries
     * directly after a download ends or fails.
     */
    private final DynamicArray<RecordEntry> pending = new DynamicArray<RecordEntry>();
    private final DynamicArray<RecordEntry> active = new DynamicArray<RecordEntry>();
    /**
     * Holds copies made in onReceive, so later changes to a delivered intent do not alter what
     * lastBroadcast finds.
     */
    private final List<Intent> received = new CopyOnWriteArrayList<Intent>();

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < content.length; i++) {
            // The product is truncated to a byte; for example, i = 9 gives 279, which is stored as
            // 23.
            content[i] = (byte) (i * 31);
        }
        // The manager writes its files into this folder, so it must exist before the first
        // download.
        new File(AppConstants.DOWNLOAD_DIR).mkdirs();
        // Port 0 lets the system pick a free port; url() reads the chosen one back from the
        // server's address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Serves content for any .zpf path, from the offset a "Range: bytes=N-" header asks for.
        server.createContext("/", exchange -> {
            if (!exchange.getRequestURI().getPath().endsWith(".zpf")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Removes every non-digit, so "bytes=24576-" becomes 24576; any end of range is
            // ignored, and a missing header serves from 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // A resumed request gets 206 with the remaining length, for example 65536 - 24576 =
            // 40960 bytes; a request from 0 gets 200 with all 65536.
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, content.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                // Flushing after each 8192-byte chunk lets the client see progress before the
                // sleep, which the pause test relies on to stop a download partway.
                for (int at = from; at < content.length; at += 8192) {
                    out.write(content, at, Math.min(8192, content.length - at));
                    out.flush();
                    Thread.sleep(chunkDelay);
                }
            } catch (Exception e) {
                // The client went away.
            }
        });
        server.start();
        // Records every broadcast with this action; lastBroadcast picks them out by their "action"
        // extra.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(new Intent(intent));
            }
        }, new IntentFilter("ZhHuiPPPPP"));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private DownloadManager manager(String serverUrl) {
        // The 1 is the slot count, so only one queued book downloads at a time.
        return new DownloadManager(app, 1, pending, active, serverUrl);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** A catalog book with its download row, as the download screen queues it. */
    private RecordEntry book(String name) {
        // The download row uses the name as both title and url, and the book row starts with
        // isdownload 0; the tests later read isfinished, isdownload and path from these rows.
        ContentValues row = new ContentValues();
        row.put("title", name);
        row.put("url", name);
        app.getContentResolver().insert(StudyProvider.downloadUri, row);
        ContentValues bookRow = new ContentValues();
        bookRow.put("name", name);
        bookRow.put("isdownload", 0);
        app.getContentResolver().insert(StudyProvider.bookUri, bookRow);
        // The expected size is the server's full content length, 65536.
        return new RecordEntry(name, name, (long) content.length);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Each poll first runs the pending main-looper work, so broadcasts and main-thread updates
        // are seen, then sleeps 20 ms before trying again.
        Start.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return condition.call();
        }, () -> Thread.sleep(20));
    }

    private static File stored(String name) {
        return new File(AppConstants.DOWNLOAD_DIR + AppConstants.encodeName(name));
    }

    private String column(android.net.Uri uri, String column, String where) {
        // Reads the first matching row, so the row must exist; query and getString are not checked
        // for null.
        Cursor c = app.getContentResolver().query(uri, new String[] {column}, where, null, null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    /** The last download broadcast of this action that the app's receivers got. */
    private Intent lastBroadcast(int action) {
        // Searches backwards, so the most recent broadcast with the given action wins; returns
        // null when none has arrived.
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).getIntExtra("action", 0) == action) {
                return received.get(i);
            }
        }
        return null;
    }

    @Test
    public void queuedBooksDownloadOneAfterAnotherInTheFreeSlot() throws Exception {
        DownloadManager manager = manager(url());
        manager.insertTask(book("first.zpf"));
        manager.insertTask(book("second book.zpf"));
        // One slot: the second waits in the queue.
        assertNull(manager.findDownloaderByName("second book.zpf"));
        // Only the first book is started; the second must start from the pending queue on its own
        // once the slot frees.
        manager.findDownloaderByName("first.zpf").start();

        // The active queue empties once the second book is done.
        await(() -> active.size() == 0 && "1".equals(column(StudyProvider.bookUri, "isdownload", DbUtils.buildWhere("name", "second book.zpf"))));
        assertArrayEquals(content, Files.readAllBytes(stored("first.zpf").toPath()));
        assertArrayEquals(content, Files.readAllBytes(stored("second book.zpf").toPath()));
        assertEquals("1", column(StudyProvider.downloadUri, "isfinished", DbUtils.buildWhere("title", "first.zpf")));
        assertEquals(stored("first.zpf").getPath(), column(StudyProvider.bookUri, "path", DbUtils.buildWhere("name", "first.zpf")));
        assertTrue(manager.findDownloaderByName("second book.zpf").isIdle());
    }

    @Test
    public void pausedDownloadKeepsItsPartAndResumesFromIt() throws Exception {
        // At 100 ms per 8 KB chunk, the whole file takes about 800 ms, so the pause after the
        // first progress lands mid-file.
        chunkDelay = 100;
        DownloadManager manager = manager(url());
        manager.insertTask(book("slow.zpf"));
        DownloadTask task = manager.findDownloaderByName("slow.zpf");
        task.start();
        await(() -> task.getEntry().getProgress() > 0);
        manager.pauseAll(true);
        await(() -> task.getStatus() == 0);
        assertTrue(task.isActive());
        // Until a download completes, the bytes live only in the file with TEMP_SUFFIX; the final
        // name does not exist yet.
        assertFalse(stored("slow.zpf").exists());
        long part = new File(stored("slow.zpf").getPath() + AppConstants.TEMP_SUFFIX).length();
        assertTrue(part > 0 && part < content.length);
        // The "posite" column must match the part's length, because the resume asks the server to
        // continue from that offset.
        assertEquals(String.valueOf(part), column(StudyProvider.downloadUri, "posite", DbUtils.buildWhere("title", "slow.zpf")));
        // The progress broadcast carries the percentage as an int.
        assertTrue(lastBroadcast(1).getExtras().get("size") instanceof Integer);

        // Resuming without a delay finishes quickly; the byte comparison then proves the Range
        // offset continued exactly where the part ended.
        chunkDelay = 0;
        manager.pauseAll(false);
        await(() -> stored("slow.zpf").exists());
        assertArrayEquals(content, Files.readAllBytes(stored("slow.zpf").toPath()));
    }

    @Test
    public void networkErrorPausesTheTaskAndEmptiesTheActiveQueue() throws Exception {
        DownloadManager manager = manager(url());
        // With the server stopped before the task starts, the connection fails, which is expected
        // to raise broadcast action 8.
        server.stop(0);
        manager.insertTask(book("offline.zpf"));
        DownloadTask task = manager.findDownloaderByName("offline.zpf");
        task.start();
        await(() -> lastBroadcast(8) != null);
        assertEquals("offline.zpf", lastBroadcast(8).getStringExtra("name"));
        assertEquals(0, active.size());
        assertTrue(task.isActive());
        assertFalse(task.isIdle());
    }

    @Test
    public void missingFileFailsAndFreesTheSlotForTheNextBook() throws Exception {
        DownloadManager manager = manager(url());
        // The name does not end in .zpf, so the server answers 404; that is expected to raise
        // action 4 and leave the task idle.
        manager.insertTask(book("missing.mp3"));
        DownloadTask task = manager.findDownloaderByName("missing.mp3");
        task.start();
        await(() -> lastBroadcast(4) != null);
        assertEquals("missing.mp3", lastBroadcast(4).getStringExtra("name"));
        assertTrue(task.isIdle());

        // The next book takes the slot; once done, it leaves the active queue, not the failed one.
        manager.insertTask(book("after.zpf"));
        manager.findDownloaderByName("after.zpf").start();
        await(() -> lastBroadcast(3) != null);
        // After "after.zpf" finishes (action 3), the failed book's entry is expected to be the one
        // still in the active queue.
        assertEquals(1, active.size());
        assertEquals("missing.mp3", active.get(0).getValue());
    }
}
