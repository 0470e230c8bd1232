/*
 * Robolectric tests for the comic reader. read clicks a chapter's read button, follows to
 * ReadComicActivity and waits for the pager to hold the expected page count. It stores the
 * activity and pager in the shared reader and pager fields, which tap, page and assertPages use,
 * so read must come first in each test. page forces a pager page into existence and waits for its
 * decoded bitmap. assertPages compares one pixel of each page with the seed image it came from.
 * The tests cover page order and navigation, rotation, an empty chapter, and chapters saved
 * locally and read after the server stops.
 */
package com.sytaren.ikomiks;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sytaren.ikomiks.activities.ComicViewDetailActivity;
import com.sytaren.ikomiks.activities.ReadComicActivity;
import com.sytaren.ikomiks.server.StubServer;
import com.sytaren.ikomiks.views.TouchImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReadComicTest {
    private StubServer server;
    /**
     * Set by read and reassigned after recreate; null until read has run.
     */
    private ReadComicActivity reader;
    private ViewPager pager;

    @Before
    public void startServer() {
        server = AppRunner.startServer();
    }

    @After
    public void stopServer() {
        AppRunner.stop(server);
    }

    private static RecyclerView chapters(ComicViewDetailActivity detail, int count) {
        RecyclerView chapters = (RecyclerView) detail.findViewById(R.id.recyclerView_chapters);
        // Counts laid-out child views rather than adapter items, so count must fit on screen.
        AppRunner.idleUntil("the chapters", () -> chapters.getChildCount() == count);
        return chapters;
    }

    private void read(RecyclerView chapters, int row, int pages) {
        chapters.getChildAt(row).findViewById(R.id.text_readbutton).performClick();
        reader = AppRunner.follow();
        pager = (ViewPager) reader.findViewById(R.id.viewPager);
        AppRunner.idleUntil("the pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == pages);
    }

    private void readFirstLanternsChapter() {
        // Midnight Lanterns has three chapters, and its first row opens a chapter of three pages.
        read(chapters(ComicDetailTest.openComic("ana", R.id.mykomiks_recyclerview, "Midnight Lanterns"), 3), 0, 3);
    }

    private void tap(int id) {
        reader.findViewById(id).performClick();
        // Each tap is followed by an idle poll so the pager's reaction has run before the next
        // assertion.
        AppRunner.idleUntil("idle", () -> true);
    }

    private TouchImageView page(int position) {
        PagerAdapter adapter = pager.getAdapter();
        TouchImageView[] image = new TouchImageView[1];
        AppRunner.idleUntil("page " + position, () -> {
            // instantiateItem queues the page fragment and finishUpdate commits it, so off-screen
            // pages also get a view. This repeats on each poll until the image is a
            // BitmapDrawable.
            Fragment page = (Fragment) adapter.instantiateItem(pager, position);
            adapter.finishUpdate(pager);
            image[0] = page.getView() == null ? null : (TouchImageView) page.getView().findViewById(R.id.image_page);
            return image[0] != null && image[0].getDrawable() instanceof BitmapDrawable;
        });
        return image[0];
    }

    /** Each page shows its seed image (a plain colour), allowing for a 16-bit decode. */
    private void assertPages(String... files) throws IOException {
        assertEquals(files.length, pager.getAdapter().getCount());
        for (int i = 0; i < files.length; i++) {
            // The expected colour is read from the seed file in test resources as an ARGB int.
            int want = ImageIO.read(getClass().getClassLoader().getResource("seed/media/" + files[i])).getRGB(5, 5);
            int got = ((BitmapDrawable) page(i).getDrawable()).getBitmap().getPixel(5, 5);
            // Shifts 0, 8 and 16 compare blue, green and red within 8 each, and alpha is ignored.
            // For example, red 255 decoded through 5 bits comes back as 248, a difference of 7,
            // which passes.
            for (int shift = 0; shift < 24; shift += 8) {
                assertTrue("page " + i, Math.abs((want >> shift & 255) - (got >> shift & 255)) <= 8);
            }
        }
    }

    @Test
    public void readingShowsTheServerPagesInOrderWithNavigation() throws IOException {
        readFirstLanternsChapter();
        assertPages("p_red.png", "l_orange.png", "p_blue.png");
        // The portrait page fits and cannot scroll right, while the landscape page opens zoomed:
        // it can scroll right but not left.
        assertFalse(page(0).canScrollHorizontally(1));
        assertTrue("landscape page opens zoomed at its left edge",
                page(1).canScrollHorizontally(1) && !page(1).canScrollHorizontally(-1));

        tap(R.id.image_next);
        assertEquals(1, pager.getCurrentItem());
        tap(R.id.image_previous);
        assertEquals(0, pager.getCurrentItem());

        View navigation = reader.findViewById(R.id.navigation_container);
        // Tapping a page toggles the navigation container between GONE and VISIBLE.
        page(0).performClick();
        assertEquals(View.GONE, navigation.getVisibility());
        page(0).performClick();
        assertEquals(View.VISIBLE, navigation.getVisibility());

        tap(R.id.image_close);
        assertTrue(reader.isFinishing());
    }

    @Test
    public void pagesShowAgainAfterARotation() throws IOException {
        readFirstLanternsChapter();
        // recreate returns the new activity; the pager is looked up again because the old views
        // belong to the destroyed one.
        reader = AppRunner.recreate(reader);
        pager = (ViewPager) reader.findViewById(R.id.viewPager);
        AppRunner.idleUntil("the pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertPages("p_red.png", "l_orange.png", "p_blue.png");
    }

    @Test
    public void navigationStopsAtTheFirstAndLastPage() {
        readFirstLanternsChapter();
        // Previous at page 0 stays at 0 and next at the last page stays at 2. Fast-forward and
        // start jump to the ends.
        tap(R.id.image_previous);
        assertEquals(0, pager.getCurrentItem());
        tap(R.id.image_fastforward);
        assertEquals(2, pager.getCurrentItem());
        tap(R.id.image_next);
        assertEquals(2, pager.getCurrentItem());
        tap(R.id.image_start);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aChapterWithNoPagesShowsThePlaceholder() {
        // The third chapter of Street Brawlers has no pages, so the expected page count is 0.
        read(chapters(ComicDetailTest.openComic("carlo", R.id.mostpopular_recyclerview, "Street Brawlers"), 3), 2, 0);
        AppRunner.idleUntil("the placeholder", () -> reader.findViewById(R.id.textView2).getVisibility() == View.VISIBLE);
        assertEquals("No pages in this chapter", ((TextView) reader.findViewById(R.id.textView2)).getText().toString());
        assertEquals(View.GONE, pager.getVisibility());
    }

    /**
     * Reads the save-button label of every laid-out chapter row.
     */
    private static List<String> saveLabels(RecyclerView chapters) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < chapters.getChildCount(); i++) {
            labels.add(((TextView) chapters.getChildAt(i).findViewById(R.id.text_savebutton)).getText().toString());
        }
        return labels;
    }

    @Test
    public void savedChaptersReadInOrderWithoutTheServer() throws IOException {
        ComicViewDetailActivity detail = ComicDetailTest.openComic("ana", R.id.mykomiks_recyclerview, "The Night Diaries");
        RecyclerView chapters = chapters(detail, 3);
        assertEquals(Arrays.asList("Save", "Save", "Save"), saveLabels(chapters));

        chapters.getChildAt(0).findViewById(R.id.text_savebutton).performClick();
        // The label reads Saving... straight after the click and turns to Saved when the save
        // completes.
        assertEquals("Saving...", saveLabels(chapters).get(0));
        AppRunner.idleUntil("chapter 11 saved", () -> saveLabels(chapters).get(0).equals("Saved"));
        // Clicking a saved chapter again leaves all labels unchanged.
        chapters.getChildAt(0).findViewById(R.id.text_savebutton).performClick();
        assertEquals(Arrays.asList("Saved", "Save", "Save"), saveLabels(chapters));

        detail.findViewById(R.id.downloadall_text).performClick();
        // Download-all hides itself at once and then saves the remaining chapters.
        assertEquals(View.GONE, detail.findViewById(R.id.downloadall_text).getVisibility());
        AppRunner.idleUntil("all saved", () -> saveLabels(chapters).equals(Arrays.asList("Saved", "Saved", "Saved")));

        // With the server stopped, the second chapter's two pages must come from the saved copy.
        server.stop();
        read(chapters, 1, 2);
        assertPages("p_red.png", "l_orange.png");
    }
}
