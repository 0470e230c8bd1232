/*
 * Robolectric tests that drive the home screen against a StubServer, which is started before each
 * test and stopped after it. Each test logs in a named user through AppRunner, then uses idleUntil
 * to poll until the asynchronous loads have settled before it asserts. The tests check that the
 * carousel, the four rows and the genre list fill from the server, and that a failed featured
 * request still lets the rows fill. They also check that an empty personal list shows a
 * placeholder, that the device id reaches the server, and that back steps to the home tab before
 * asking to exit.
 */
package com.sytaren.ikomiks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.sytaren.ikomiks.activities.HomeActivity;
import com.sytaren.ikomiks.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Assigned in startServer before every test and handed to AppRunner.stop after it; tests also
     * use it to script failures and to query what the server recorded.
     */
    private StubServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        server = AppRunner.startServer();
    }

    @After
    public void stopServer() {
        AppRunner.stop(server);
    }

    @Test
    public void homeFillsEveryRowFromTheServer() {
        HomeActivity home = AppRunner.startLoggedIn("juan");
        RecyclerView popular = row(home, R.id.mostpopular_recyclerview);
        RecyclerView latest = row(home, R.id.newrelease_recyclerview);
        // One poll waits for all three lists. The popular adapter is null-checked before its count
        // is read, because the poll can run before the adapter is attached.
        AppRunner.idleUntil("rows", () -> popular.getAdapter() != null && popular.getAdapter().getItemCount() == 10
                && latest.getAdapter().getItemCount() == 10 && row(home, R.id.allgenre_recyclerview).getChildCount() == 5);
        // The carousel view holds its ViewPager as its first child, so the page count is read from
        // that child's adapter.
        ViewPager carousel = (ViewPager) ((ViewGroup) home.findViewById(R.id.carouselView)).getChildAt(0);
        assertEquals(3, carousel.getAdapter().getCount());
        // Each item in the row contributes its title and then its rating, so two comics yield four
        // strings.
        assertEquals(Arrays.asList("Midnight Lanterns", "4.7", "Street Brawlers", "3.5"),
                AppRunner.texts(row(home, R.id.mykomiks_recyclerview)));
        // Only a prefix is compared because these rows hold ten items each, as awaited above.
        assertStartsWith(AppRunner.texts(popular), "Midnight Lanterns", "4.7", "Street Brawlers", "3.5", "Love in the Old City");
        assertStartsWith(AppRunner.texts(latest), "Sky Chieftain", "5.0", "Steel Hero", "4.0", "The Night Diaries");
        assertEquals(Arrays.asList("Horror", "Action", "Romance", "Comedy", "Fantasy"),
                AppRunner.texts(row(home, R.id.allgenre_recyclerview)));
    }

    @Test
    public void rowsFillWhenTheFeaturedRequestFails() {
        // Only the next request whose query contains category=featured fails; the test passes once
        // the popular row still reaches ten items.
        server.failNext("category=featured");
        HomeActivity home = AppRunner.startLoggedIn("juan");
        RecyclerView popular = row(home, R.id.mostpopular_recyclerview);
        AppRunner.idleUntil("rows", () -> popular.getAdapter() != null && popular.getAdapter().getItemCount() == 10);
    }

    @Test
    public void emptyMyKomiksRowShowsThePlaceholder() {
        HomeActivity home = AppRunner.startLoggedIn("maria");
        RecyclerView mine = row(home, R.id.mykomiks_recyclerview);
        // The placeholder is a single child whose image view is GONE. Both conditions are polled
        // together so the check does not pass on a row that is still loading.
        AppRunner.idleUntil("placeholder", () -> mine.getChildCount() == 1
                && mine.getChildAt(0).findViewById(R.id.image).getVisibility() == android.view.View.GONE);
        assertEquals(Arrays.asList("No comics found."), AppRunner.texts(mine));
    }

    @Test
    public void homeRegistersTheDevice() {
        AppRunner.startLoggedIn("maria");
        String device = SessionStore.getDeviceId(app);
        // The device id is read locally after start, then polled for in the ids the server holds
        // for maria.
        AppRunner.idleUntil("device on the server", () -> server.deviceIds("maria").contains(device));
    }

    @Test
    public void backGoesToTheHomeTabThenAsksToExit() {
        HomeActivity home = AppRunner.startLoggedIn("maria");
        TabLayout tabs = (TabLayout) home.findViewById(R.id.bottom_nav_bar);
        ViewPager pager = (ViewPager) home.findViewById(R.id.fragment_container);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        // The first back press returns to tab 0 instead of leaving; only the second press raises
        // the exit confirmation.
        home.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, tabs.getSelectedTabPosition());
        home.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Do you really want to close the application?", shadowOf(exit).getMessage());
        // Confirming the dialog should finish the activity, which is polled for because it may not
        // happen synchronously.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idleUntil("home to close", home::isFinishing);
    }

    private static RecyclerView row(HomeActivity home, int id) {
        return (RecyclerView) home.findViewById(id);
    }

    /**
     * Compares the first first.length texts. If texts is shorter, the sublist is shorter and the
     * sizes differ, so the assertion fails. For example, ten texts and five expected strings
     * compare texts[0..5).
     */
    private static void assertStartsWith(List<String> texts, String... first) {
        assertEquals(Arrays.asList(first), texts.subList(0, Math.min(first.length, texts.size())));
    }
}
