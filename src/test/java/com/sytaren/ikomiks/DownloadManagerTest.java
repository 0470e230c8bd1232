/*
 * Runs the DownloadManager against the StubServer with ben logged in. Chapters 25 and 26 of comic
 * 11 are queued with add, fetched by startDownload, and reported through UPDATE_UI broadcasts.
 * Chapters 25 and 26 are cancelled after each test, so neither stays queued for the next test.
 */
package com.sytaren.ikomiks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sytaren.ikomiks.models.SavedChapter;
import com.sytaren.ikomiks.server.StubServer;
import com.sytaren.ikomiks.utils.DownloadManager;
import com.tonyodev.fetch.Fetch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private StubServer server;
    private final Context app = RuntimeEnvironment.getApplication();
    private final DownloadManager manager = DownloadManager.getInstance();

    @Before
    public void startServer() {
        server = AppRunner.startServer();
        AppRunner.startLoggedIn("ben");
    }

    @After
    public void stopServer() {
        manager.cancel(25);
        manager.cancel(26);
        AppRunner.stop(server);
    }

    @Test
    public void queueDownloadsOldestFirstAndMarksEachDone() {
        List<String> done = new ArrayList<>();
        // On each broadcast with the done status, it records the chapter id and the comic-11
        // chapters then complete. This shows the order of completion and what getAll(true) held at
        // each step.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra("status", 0) == Fetch.STATUS_DONE) {
                    done.add(intent.getLongExtra("chapterId", 0) + ":" + ids(manager.getAll(true)));
                }
            }
        }, new IntentFilter(DownloadManager.UPDATE_UI));
        // 26 is added first but with the later time, so the pending list reads [25, 26]. The done
        // log must then read "25:[25]", then "26:[25, 26]".
        add(26, 2000);
        add(25, 1000);
        assertEquals("[25, 26]", ids(manager.getAll(false)));
        manager.startDownload();
        AppRunner.idleUntil("both chapters", () -> manager.isChapterDownloadComplete(26));
        assertEquals(Arrays.asList("25:[25]", "26:[25, 26]"), done);
        assertFalse(manager.isDownloading());
        assertTrue(manager.isChapterDownloadComplete(25));
        assertEquals("[]", ids(manager.getAll(false)));
        // Each finished chapter leaves a folder named by its id under getDir(), holding two and
        // three files respectively; the queue is empty afterwards.
        assertEquals(2, new File(manager.getDir(), "25").list().length);
        assertEquals(3, new File(manager.getDir(), "26").list().length);
    }

    @Test
    public void cancelDropsAPendingAndTheCurrentChapter() {
        // The queueing and both cancels run while the test holds the server object's lock. After
        // cancelling, 26 is queued again with time 3000 and restarted; only it must complete, and
        // no 25.cbz may remain.
        synchronized (server) {
            add(25, 1000);
            add(26, 2000);
            manager.startDownload();
            manager.cancel(26);
            assertFalse(manager.isExisted(26));
            assertTrue(manager.isExisted(25));
            manager.cancel(25);
            assertFalse(manager.isExisted(25));
            assertFalse(manager.isDownloading());
            add(26, 3000);
            manager.startDownload();
        }
        AppRunner.idleUntil("the chapter saved again", () -> manager.isChapterDownloadComplete(26));
        assertFalse(manager.isExisted(25));
        assertFalse(new File(manager.getDir(), "25.cbz").exists());
        assertEquals(3, new File(manager.getDir(), "26").list().length);
    }

    private void add(long chapterId, long time) {
        SavedChapter chapter = new SavedChapter();
        chapter.setChapterId(chapterId);
        chapter.setComicId(11);
        // Order is derived from the id: 25 becomes 1 and 26 becomes 2.
        chapter.setOrder((int) chapterId - 24);
        chapter.setTime(time);
        manager.add(chapter);
    }

    private static String ids(List<SavedChapter> chapters) {
        List<Long> ids = new ArrayList<>();
        for (SavedChapter chapter : chapters) {
            // Only comic 11 is counted, so other saved chapters do not change the id strings the
            // asserts compare.
            if (chapter.getComidId() == 11) {
                ids.add(chapter.getChapterId());
            }
        }
        return ids.toString();
    }
}
