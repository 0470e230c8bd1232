/*
 * Robolectric tests for the library's Subscribed, Updates and Downloads tabs, and for the push
 * message that announces a new chapter. The library helper opens bottom tab 2, polls the fragment
 * tree until a fragment of the wanted class has a view, then selects a library tab and returns
 * that fragment's RecyclerView. Badge state is checked in SessionStore and in the texts of two
 * badge views, which the badges helper gathers. Tear-down cancels the two chapter downloads the
 * downloads test starts before stopping the server, so they do not run on into the next test.
 */
package com.sytaren.ikomiks;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.sytaren.ikomiks.activities.ComicViewDetailActivity;
import com.sytaren.ikomiks.activities.HomeActivity;
import com.sytaren.ikomiks.activities.ReadComicActivity;
import com.sytaren.ikomiks.activities.SplashActivity;
import com.sytaren.ikomiks.firebase.MyFirebaseMessagingService;
import com.sytaren.ikomiks.fragments.ComicTabDownloads;
import com.sytaren.ikomiks.fragments.ComicTabSubscribed;
import com.sytaren.ikomiks.fragments.ComicTabUpdates;
import com.sytaren.ikomiks.server.StubServer;
import com.sytaren.ikomiks.utils.DownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.sytaren.ikomiks.AppRunner.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private StubServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        server = AppRunner.startServer();
    }

    @After
    public void stopServer() {
        // DownloadManager is reached through getInstance, so its state outlives a single test. Id
        // 9 is the chapter the downloads test later opens to read.
        DownloadManager.getInstance().cancel(9);
        DownloadManager.getInstance().cancel(10);
        AppRunner.stop(server);
    }

    @Test
    public void subscribedListsTheUsersComicsAndOpensOne() {
        HomeActivity home = AppRunner.startLoggedIn("ben");
        RecyclerView list = library(home, 0, ComicTabSubscribed.class);
        AppRunner.row(list, "Jeepney Jokes").performClick();
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(texts(list).containsAll(asList("Midnight Lanterns", "Jeepney Jokes", "Block Heroes")));
        // follow returns the activity that the row click started, typed by the assignment.
        ComicViewDetailActivity detail = AppRunner.follow();
        assertEquals("Jeepney Jokes", ((TextView) detail.findViewById(R.id.text_title)).getText().toString());
    }

    @Test
    public void updatesListNewChaptersAndOpeningThemClearsTheBadge() {
        // The badge count is set before login, so home shows "2" in both badge views at start.
        SessionStore.saveBadgeNumber(app, 2);
        HomeActivity home = AppRunner.startLoggedIn("juan");
        RecyclerView list = library(home, 0, ComicTabUpdates.class);
        assertEquals(asList("2", "2"), badges(home));
        assertTrue(texts(AppRunner.row(list, "Street Brawlers")).contains("2 new chapter(s)"));
        // The chapter is added after the list has loaded. Only reselecting the Updates tab below
        // picks it up as a second row.
        server.addChapter(1, "New Moon");
        click(home.findViewById(R.id.tablayout_comiclibrary), 1);
        assertTrue(texts(AppRunner.row(list, "Midnight Lanterns")).contains("1 new chapter(s)"));
        assertEquals(2, list.getAdapter().getItemCount());
        // Opening the updates list resets the stored badge count to 0 and leaves both badge views
        // without text.
        assertEquals(0, SessionStore.getBadgeNumber(app));
        assertEquals(Collections.emptyList(), badges(home));
    }

    @Test
    public void downloadsShowProgressPauseResumeCancelAndRead() {
        HomeActivity home = AppRunner.startLoggedIn("ben");
        AppRunner.row((RecyclerView) home.findViewById(R.id.mykomiks_recyclerview), "Jeepney Jokes").performClick();
        Activity detail = AppRunner.follow();
        // Waits for the second chapter row so that download-all covers both chapters.
        AppRunner.row((RecyclerView) detail.findViewById(R.id.recyclerView_chapters), "Last Trip");
        RecyclerView list;
        // Holding the server's monitor across this block keeps the in-progress states visible:
        // Pause on the first row, Downloading... on the second. Read is only expected after the
        // block ends.
        synchronized (server) {
            detail.findViewById(R.id.downloadall_text).performClick();
            list = library(home, 2, ComicTabDownloads.class);
            View first = AppRunner.row(list, "01: Exact Fare");
            // Each download row reads comic title, numbered chapter title, action label and
            // Cancel.
            assertEquals(asList("Jeepney Jokes", "01: Exact Fare", "Pause", "Cancel"), texts(first));
            assertEquals(asList("Jeepney Jokes", "02: Last Trip", "Downloading...", "Cancel"), texts(AppRunner.row(list, "02: Last Trip")));
            // Pause is followed by a wait for Resume, then the same button is clicked again to
            // resume.
            first.findViewById(R.id.text_pause).performClick();
            AppRunner.idleUntil("paused", () -> texts(list).contains("Resume"));
            AppRunner.row(list, "01: Exact Fare").findViewById(R.id.text_pause).performClick();
            AppRunner.row(list, "02: Last Trip").findViewById(R.id.text_cancel).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Cancelling asks for confirmation naming the chapter; confirming removes the row,
            // leaving only the first download.
            assertEquals("Proceed to cancel download chapter, Last Trip?",
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRunner.idleUntil("resumed, one row", () -> texts(list).equals(asList("Jeepney Jokes", "01: Exact Fare", "Pause", "Cancel")));
        }
        // Once the monitor is released the first download completes: progress 100 and the action
        // label becomes Read.
        View done = AppRunner.row(list, "Read");
        assertEquals(100, ((ProgressBar) done.findViewById(R.id.progressBar)).getProgress());
        assertEquals(asList("Jeepney Jokes", "01: Exact Fare", "Read"), texts(done));
        // The same text_pause view now opens the reader, with the chapter id passed as a string
        // extra.
        done.findViewById(R.id.text_pause).performClick();
        Intent read = AppRunner.awaitStarted();
        assertEquals(ReadComicActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("9", read.getStringExtra("chapterid"));
    }

    @Test
    public void pushMessageRaisesTheBadgesReloadsUpdatesAndNotifies() {
        HomeActivity home = AppRunner.startLoggedIn("juan");
        RecyclerView list = library(home, 1, ComicTabUpdates.class);
        AppRunner.row(list, "Street Brawlers");
        // addChapter returns the new chapter's id, which the push payload carries.
        int chapter = server.addChapter(1, "New Moon");
        Map<String, String> data = new HashMap<>();
        data.put("comic_id", "1");
        data.put("chapter_id", String.valueOf(chapter));
        data.put("body", "New Moon is out");
        // setupService builds the service, and onMessageReceived is called directly with a
        // RemoteMessage holding comic_id, chapter_id and body.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("ikomiks", data, null));
        // A single push raises the count to 1, reloads the open Updates list to two rows, and
        // posts exactly one notification whose content intent opens SplashActivity.
        assertEquals(1, SessionStore.getBadgeNumber(app));
        assertTrue(texts(AppRunner.row(list, "Midnight Lanterns")).contains("1 new chapter(s)"));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(asList("1", "1"), badges(home));
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
    }

    /**
     * Returns the list found before the library tab is clicked. A RecyclerView reference stays
     * valid because the fragment's view is only required to exist, not to be visible.
     */
    private static RecyclerView library(HomeActivity home, int tab, Class<?> type) {
        click(home.findViewById(R.id.bottom_nav_bar), 2);
        // A one-element array lets the lambda store the found list, since a lambda cannot assign a
        // local.
        RecyclerView[] list = new RecyclerView[1];
        AppRunner.idleUntil(type.getSimpleName(), () -> (list[0] = find(home.getSupportFragmentManager(), type)) != null);
        click(home.findViewById(R.id.tablayout_comiclibrary), tab);
        return list[0];
    }

    /**
     * Both TabLayouts keep their tab views inside their first child, so index i is the i-th tab.
     */
    private static void click(View tabs, int i) {
        ((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(i).performClick();
    }

    /**
     * Depth-first search through each fragment and its child manager. It returns the RecyclerView
     * with id recyclerView from the first instance of type whose view exists. A null fragment list
     * counts as empty, and null entries are skipped.
     */
    private static RecyclerView find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments() == null ? new ArrayList<Fragment>() : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return (RecyclerView) f.getView().findViewById(R.id.recyclerView);
            }
            RecyclerView list = f == null ? null : find(f.getChildFragmentManager(), type);
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * Concatenates the texts of the two badge views, so a hidden or empty badge contributes
     * nothing and no badges yields an empty list.
     */
    private static List<String> badges(HomeActivity home) {
        List<String> shown = new ArrayList<>(texts(home.findViewById(R.id.viewBadgercontainer)));
        shown.addAll(texts(home.findViewById(R.id.viewBadgerUpdates)));
        return shown;
    }
}
