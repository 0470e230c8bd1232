/*
 * Checks the comic list screen opened from Home: the "more" arrow of each Home row, a genre tile,
 * paging as the grid scrolls, the sort spinner, and pages that the StubServer delays or fails.
 * Each test starts with a fresh server and a logged-in user, follows the intent that Home starts
 * into ComicListActivity, and compares the titles of the grid's laid-out rows with the expected
 * orders in the constants. The tall h1200dp screen lets all twelve rows be attached at once, so
 * titles() can see whole lists; two tests override it with a short screen where scrolling matters.
 */
package com.sytaren.ikomiks;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sytaren.ikomiks.activities.ComicListActivity;
import com.sytaren.ikomiks.activities.HomeActivity;
import com.sytaren.ikomiks.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ComicListTest {
    /**
     * The same twelve titles appear in four orders. POPULAR is the default order for most_popular,
     * and RATING and LATEST are spinner choices 1 and 3. ROMANCE holds the genre's four titles in
     * its default order.
     */
    private static final List<String> POPULAR = Arrays.asList("Midnight Lanterns", "Street Brawlers",
            "Love in the Old City", "The Night Diaries", "Jeepney Jokes", "Sky Chieftain", "Rain on the Avenue",
            "Steel Hero", "Ghosts of the Pines", "Block Heroes", "The Giant's Garden", "Moonlit Mermaid");
    private static final List<String> RATING = Arrays.asList("Sky Chieftain", "Midnight Lanterns", "Block Heroes",
            "Love in the Old City", "Rain on the Avenue", "Steel Hero", "Street Brawlers", "Jeepney Jokes",
            "The Night Diaries", "Ghosts of the Pines", "The Giant's Garden", "Moonlit Mermaid");
    private static final List<String> ROMANCE = Arrays.asList("Love in the Old City", "Rain on the Avenue",
            "Ghosts of the Pines", "Moonlit Mermaid");
    private static final List<String> LATEST = Arrays.asList("Sky Chieftain", "Steel Hero", "The Night Diaries",
            "Moonlit Mermaid", "Street Brawlers", "Block Heroes", "Midnight Lanterns", "The Giant's Garden",
            "Love in the Old City", "Rain on the Avenue", "Jeepney Jokes", "Ghosts of the Pines");
    private StubServer server;

    @Before
    public void startServer() {
        server = AppRunner.startServer();
    }

    @After
    public void stopServer() {
        AppRunner.stop(server);
    }

    @Test
    public void moreArrowOpensTheCategoryPagedAndBackCloses() {
        ComicListActivity list = openFromHome("juan", R.id.ImageView_mostpopular_more);
        assertEquals("most_popular", list.getIntent().getStringExtra("Category"));
        assertEquals("Most Popular", text(list, R.id.textView4));
        RecyclerView grid = (RecyclerView) list.findViewById(R.id.recyclerView);
        // Page one holds ten titles. A 2000-pixel scroll reaches the end and brings the last two,
        // for an exact match with POPULAR.
        AppRunner.idleUntil("first page", () -> titles(grid).size() >= 10);
        assertEquals(POPULAR.subList(0, 10), titles(grid).subList(0, 10));
        grid.scrollBy(0, 2000);
        AppRunner.idleUntil("second page", () -> titles(grid).equals(POPULAR));
        list.findViewById(R.id.imageView_back).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void genreTileOpensOnlyThatGenre() {
        ComicListActivity list = openRomance();
        assertEquals("Romance", text(list, R.id.textView4));
        RecyclerView grid = (RecyclerView) list.findViewById(R.id.recyclerView);
        AppRunner.idleUntil("romance comics", () -> titles(grid).equals(ROMANCE));
    }

    @Test
    public void laterPagesOfASortedGenreKeepToIt() {
        // With pages of two, the four romance titles take two pages, so the second page after
        // sorting must still be limited to the genre. Choice 3 is the LATEST order. Filtering
        // LATEST to romance gives Moonlit Mermaid, Love in the Old City, Rain on the Avenue,
        // Ghosts of the Pines, which is the expected list.
        server.pageSize(2);
        ComicListActivity list = openRomance();
        RecyclerView grid = (RecyclerView) list.findViewById(R.id.recyclerView);
        AppRunner.idleUntil("romance comics", () -> titles(grid).equals(ROMANCE));
        ((Spinner) list.findViewById(R.id.spinner)).setSelection(3);
        AppRunner.idleUntil("romance by date, both pages", () -> titles(grid).equals(Arrays.asList(
                "Moonlit Mermaid", "Love in the Old City", "Rain on the Avenue", "Ghosts of the Pines")));
    }

    @Test
    public void aSortDropsAPageStillPendingForTheEarlierOrder() {
        // Page two of the popular order is held back for two seconds, and the sort switches to
        // rating (choice 1) in the meantime. The grid must then equal RATING exactly: if the late
        // popular page were appended, the list would differ.
        server.delayNext("page=2", 2000);
        ComicListActivity list = openFromHome("juan", R.id.ImageView_mostpopular_more);
        RecyclerView grid = (RecyclerView) list.findViewById(R.id.recyclerView);
        // Exactly ten rows confirms that only page one has arrived when the sort changes.
        AppRunner.idleUntil("first page", () -> titles(grid).size() == 10);
        ((Spinner) list.findViewById(R.id.spinner)).setSelection(1);
        AppRunner.idleUntil("only the rating order", () -> titles(grid).equals(RATING));
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void aLaterPageKeepsTheScrollPosition() {
        // On the short screen, the grid is scrolled 400 pixels while page two is still held back.
        // Once twelve items are present and no layout is pending, the first visible position must
        // be the one seen before the insert.
        server.delayNext("page=2", 2000);
        RecyclerView grid = (RecyclerView) openFromHome("juan", R.id.ImageView_mostpopular_more).findViewById(R.id.recyclerView);
        AppRunner.idleUntil("first page", () -> titles(grid).size() > 0);
        grid.scrollBy(0, 400);
        int first = ((LinearLayoutManager) grid.getLayoutManager()).findFirstVisibleItemPosition();
        assertTrue(first > 0);
        AppRunner.idleUntil("second page", () -> grid.getAdapter().getItemCount() == 12 && !grid.isLayoutRequested());
        assertEquals(first, ((LinearLayoutManager) grid.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void aFailedPageIsAskedAgainOnTheNextScroll() {
        // Page two fails once. Each round of the condition scrolls one pixel down and back,
        // because scrolling is what asks for a page. The null check covers rounds before an
        // adapter is set, and the test passes when a later request brings the count to twelve.
        server.failNext("page=2");
        RecyclerView grid = (RecyclerView) openFromHome("juan", R.id.ImageView_mostpopular_more).findViewById(R.id.recyclerView);
        AppRunner.idleUntil("second page on a later scroll", () -> {
            grid.scrollBy(0, 1);
            grid.scrollBy(0, -1);
            return grid.getAdapter() != null && grid.getAdapter().getItemCount() == 12;
        });
    }

    @Test
    public void eachSortChoiceRefetchesInItsOrder() {
        ComicListActivity list = openFromHome("juan", R.id.ImageView_mostpopular_more);
        RecyclerView grid = (RecyclerView) list.findViewById(R.id.recyclerView);
        Spinner sort = (Spinner) list.findViewById(R.id.spinner);
        AppRunner.idleUntil("popular", () -> titles(grid).equals(POPULAR));
        List<List<String>> orders = Arrays.asList(RATING, POPULAR, LATEST);
        // Choices 1 to 3 map to RATING, POPULAR and LATEST in turn; for example, choice 2 expects
        // POPULAR again. An exact match fails if a fetch's rows were added twice.
        for (int choice = 1; choice <= 3; choice++) {
            sort.setSelection(choice);
            List<String> expected = orders.get(choice - 1);
            AppRunner.idleUntil(sort.getSelectedItem() + " order, once each", () -> titles(grid).equals(expected));
        }
    }

    @Test
    public void eachCategoryGivesItsList() {
        // juan owns two comics. The same test then starts Home again to check New Releases, which
        // lists every title in LATEST order.
        ComicListActivity mine = openFromHome("juan", R.id.ImageView_mykomiks_more);
        assertEquals("My Komiks", text(mine, R.id.textView4));
        RecyclerView grid = (RecyclerView) mine.findViewById(R.id.recyclerView);
        AppRunner.idleUntil("my komiks", () -> titles(grid).equals(Arrays.asList("Midnight Lanterns", "Street Brawlers")));
        ComicListActivity latest = openFromHome("juan", R.id.ImageView_newreleases_more);
        assertEquals("New Releases", text(latest, R.id.textView4));
        RecyclerView latestGrid = (RecyclerView) latest.findViewById(R.id.recyclerView);
        AppRunner.idleUntil("new releases", () -> titles(latestGrid).equals(LATEST));
    }

    @Test
    public void emptyCategoryShowsThePlaceholderRow() {
        // maria owns nothing, so the grid shows a single row whose title field holds "No comics
        // found.".
        ComicListActivity mine = openFromHome("maria", R.id.ImageView_mykomiks_more);
        RecyclerView grid = (RecyclerView) mine.findViewById(R.id.recyclerView);
        AppRunner.idleUntil("placeholder", () -> titles(grid).equals(Arrays.asList("No comics found.")));
    }

    private static ComicListActivity openRomance() {
        HomeActivity home = AppRunner.startLoggedIn("maria");
        RecyclerView genres = (RecyclerView) home.findViewById(R.id.allgenre_recyclerview);
        // The genre grid is polled until five tiles are laid out. The third tile (index 2) is
        // Romance, as genreTileOpensOnlyThatGenre checks from the screen title.
        AppRunner.idleUntil("genre grid", () -> genres.getChildCount() == 5);
        genres.getChildAt(2).performClick();
        return AppRunner.follow();
    }

    private static ComicListActivity openFromHome(String user, int arrow) {
        HomeActivity home = AppRunner.startLoggedIn(user);
        home.findViewById(arrow).performClick();
        return AppRunner.follow();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads only the attached child views, in child order, so the result is what is laid out, not
     * the adapter's whole contents.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.text_title)).getText().toString());
        }
        return titles;
    }
}
