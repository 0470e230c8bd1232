/*
 * Robolectric tests for search on the home screen's search tab. The search helper types text into
 * the search field, sends Enter down and up, and returns the results list. The tests check
 * matching results with author, rating and description, the list of all comics loaded in pages for
 * empty text, and the placeholder when nothing matches.
 */
package com.sytaren.ikomiks;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sytaren.ikomiks.activities.HomeActivity;
import com.sytaren.ikomiks.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SearchTest {
    private StubServer server;
    /**
     * Set at the start of each test; search reads it.
     */
    private HomeActivity home;

    @Before
    public void startServer() {
        server = AppRunner.startServer();
    }

    @After
    public void stopServer() {
        AppRunner.stop(server);
    }

    @Test
    public void searchIconFindsMatchingComicsWithAuthorRatingAndDescription() {
        home = AppRunner.startLoggedIn("maria");
        home.findViewById(R.id.image_search).performClick();
        // The search icon moves the home pager to item 1.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.fragment_container)).getCurrentItem());
        RecyclerView results = search("night");
        AppRunner.idleUntil("three results", () -> results.getChildCount() == 3);
        // Each result row reads title, author, rating and description in that order.
        assertEquals(Arrays.asList("Midnight Lanterns", "Ana Lim", "4.7",
                "Paper lanterns light the way for the spirits of a sleepy fishing town."), AppRunner.texts(results.getChildAt(0)));
        assertEquals("The Night Diaries", AppRunner.texts(results.getChildAt(1)).get(0));
        assertEquals(Arrays.asList("Moonlit Mermaid", "Ben Tan", "0.0", "A mermaid trades her voice for one night on land."),
                AppRunner.texts(results.getChildAt(2)));
    }

    @Test
    public void emptyTextListsAllComicsPagedAndNoMatchShowsThePlaceholder() {
        home = AppRunner.startLoggedIn("maria");
        ((ViewGroup) ((TabLayout) home.findViewById(R.id.bottom_nav_bar)).getChildAt(0)).getChildAt(1).performClick();
        RecyclerView results = search("");
        assertEquals("Showing all comics.", ShadowToast.getTextOfLatestToast());
        // At least ten items form the first page; scrolling down then loads more, for 12 in all.
        AppRunner.idleUntil("first page", () -> results.getAdapter().getItemCount() >= 10);
        results.scrollBy(0, 5000);
        AppRunner.idleUntil("second page", () -> results.getAdapter().getItemCount() == 12);
        RecyclerView none = search("zzz");
        boolean[] answered = new boolean[1];
        // Waiting for onChanged first means the row check runs on the answer to "zzz", not on rows
        // left from the previous search.
        none.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                answered[0] = true;
            }
        });
        AppRunner.idleUntil("the answer", () -> answered[0]);
        AppRunner.idleUntil("one row", () -> none.getChildCount() == 1);
        assertEquals(Arrays.asList("No comics found."), AppRunner.texts(none));
    }

    private RecyclerView search(String text) {
        EditText field = (EditText) home.findViewById(R.id.edit_search);
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Both key-down and key-up are sent, as a real Enter press would.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        return (RecyclerView) home.findViewById(R.id.recycler_search);
    }
}
