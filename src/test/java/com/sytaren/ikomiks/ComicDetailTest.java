/*
 * Drives the comic detail screen end to end through AppRunner. Each test gets a fresh StubServer,
 * opens a title from a Home row with openComic, then clicks through the screen and checks its
 * views, its toasts and the activities it starts. The detail field is set by each test, and the
 * view, text and shown helpers read it, so those helpers work only after openComic has returned.
 * The two rating tests share openRatingDialog, which finds the dialog by its "ratingdialog" tag.
 */
package com.sytaren.ikomiks;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingstandin.InAppBilling;
import com.sytaren.ikomiks.activities.ComicViewDetailActivity;
import com.sytaren.ikomiks.activities.HomeActivity;
import com.sytaren.ikomiks.activities.SplashActivity;
import com.sytaren.ikomiks.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ComicDetailTest {
    private StubServer server;
    private ComicViewDetailActivity detail;

    @Before
    public void startServer() {
        server = AppRunner.startServer();
    }

    /**
     * AppRunner.stop destroys the activities that the test launched and stops the server, so the
     * next test's Home, detail and server start fresh.
     */
    @After
    public void stopServer() {
        AppRunner.stop(server);
    }

    /** Taps the tile of that title in a Home row and waits for the detail that opens to load. */
    static ComicViewDetailActivity openComic(String user, int rowId, String title) {
        HomeActivity home = AppRunner.startLoggedIn(user);
        AppRunner.row((RecyclerView) home.findViewById(rowId), title).performClick();
        ComicViewDetailActivity detail = AppRunner.follow();
        // The progress bar being GONE is the only sign of a finished load that this waits on. If
        // it never goes, idleUntil fails after ten seconds with "the detail".
        AppRunner.idleUntil("the detail", () -> detail.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return detail;
    }

    /**
     * All three helpers read the detail field, which is null until a test assigns openComic's
     * result.
     */
    private View view(int id) {
        return detail.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /** A narrow screen with real text layout, so the description runs past its five lines. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w240dp-h400dp")
    public void detailShowsTheComicAndViewMoreTogglesTheDescription() {
        // The five-line limit is only tested if the text really wraps past five lines, which the
        // narrow NATIVE-mode screen provides.
        detail = openComic("ana", R.id.mykomiks_recyclerview, "Midnight Lanterns");
        assertEquals(Arrays.asList("Midnight Lanterns", "Ana Lim", "Release Date: March 10, 2017", "4.7/5.0"),
                Arrays.asList(text(R.id.text_title), text(R.id.text_author), text(R.id.text_release),
                        text(R.id.text_rating)));
        assertTrue(text(R.id.text_description).startsWith("Paper lanterns light the way"));
        assertTrue(text(R.id.text_description).endsWith("Classification: Parental Guidance\nGenres: Horror, Fantasy"));
        // The cover arrives after the text fields, so its drawable is polled rather than checked
        // at once.
        AppRunner.idleUntil("the cover", () -> ((ImageView) view(R.id.imageView_cover)).getDrawable() != null);

        TextView description = (TextView) view(R.id.text_description);
        // Collapsed, the description is capped at five lines. The first click on
        // container_clickmore raises maxLines to the full line count, and the second click sets it
        // back to 5.
        assertEquals(5, description.getMaxLines());
        assertTrue(description.getLineCount() > 5);
        view(R.id.container_clickmore).performClick();
        assertEquals(description.getLineCount(), description.getMaxLines());
        view(R.id.container_clickmore).performClick();
        assertEquals(5, description.getMaxLines());
    }

    @Test
    public void subscribingShowsTheChaptersAndRating() {
        // For maria, Midnight Lanterns is not yet hers: it offers "Subscribe" and hides both the
        // chapters and the rating link.
        detail = openComic("maria", R.id.mostpopular_recyclerview, "Midnight Lanterns");
        assertEquals("Subscribe", text(R.id.text_buybutton));
        assertTrue(!shown(R.id.chapter_container) && !shown(R.id.text_giverating));

        // After subscribing, the chapter list and the rating link appear and the button goes. The
        // chapter rows are polled until three are laid out.
        view(R.id.text_buybutton).performClick();
        AppRunner.idleUntil("the subscribed detail", () -> shown(R.id.chapter_container));
        assertTrue(shown(R.id.text_giverating));
        assertEquals(View.GONE, view(R.id.text_buybutton).getVisibility());
        RecyclerView chapters = (RecyclerView) view(R.id.recyclerView_chapters);
        AppRunner.idleUntil("three chapters", () -> chapters.getChildCount() == 3);
    }

    @Test
    public void buyingIsRefusedUnpaidAndOpensTheComicWhenGranted() {
        // Sky Chieftain is priced, so the button reads "Buy (Php 50.00)" instead of "Subscribe".
        detail = openComic("maria", R.id.newrelease_recyclerview, "Sky Chieftain");
        assertEquals("Buy (Php 50.00)", text(R.id.text_buybutton));

        // Without a granted purchase, the click ends in the purchasenotcompleted toast, and the
        // screen keeps the buy button and no chapters.
        view(R.id.text_buybutton).performClick();
        AppRunner.idleUntil("the refusal", () ->
                detail.getString(R.string.purchasenotcompleted).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(R.id.text_buybutton));
        assertTrue(!shown(R.id.chapter_container));

        // grantNextPurchaseForTest is called before the second click; that click shows the
        // chapters, drops the button and offers a rating.
        InAppBilling.grantNextPurchaseForTest();
        view(R.id.text_buybutton).performClick();
        AppRunner.idleUntil("the bought comic", () -> shown(R.id.chapter_container));
        assertEquals(View.GONE, view(R.id.text_buybutton).getVisibility());
        assertTrue(shown(R.id.text_giverating));
    }

    @Test
    public void aSessionEndedBeforeTheReceiptReturnsToSplash() {
        detail = openComic("maria", R.id.newrelease_recyclerview, "Sky Chieftain");
        // maria's session is ended by a login through a separate ApiClient before the granted
        // purchase is clicked. The app is then expected to start SplashActivity and show the
        // "please login again" toast.
        AppRunner.logInElsewhere("maria");
        InAppBilling.grantNextPurchaseForTest();
        view(R.id.text_buybutton).performClick();
        Intent splash = AppRunner.awaitStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("Someone Logged In your account, please login again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedDetailFetchStillEndsTheProgress() {
        // The failure is set before openComic, so the detail request made while opening is the one
        // that fails. openComic still returns, because the progress bar goes, and the chapters
        // stay hidden.
        server.failNext("/comics/detail/");
        detail = openComic("ana", R.id.mykomiks_recyclerview, "Midnight Lanterns");
        assertTrue(!shown(R.id.chapter_container));
    }

    /**
     * The one-slot array lets the lambda hand back the fragment it found. Checking getView as well
     * means the caller gets a dialog whose views can be searched.
     */
    private View openRatingDialog() {
        view(R.id.text_giverating).performClick();
        DialogFragment[] dialog = new DialogFragment[1];
        AppRunner.idleUntil("the rating dialog", () -> (dialog[0] = (DialogFragment) detail
                .getSupportFragmentManager().findFragmentByTag("ratingdialog")) != null && dialog[0].getView() != null);
        return dialog[0].getView();
    }

    @Test
    public void ratingReachesTheServerAndShowsTheNewAverage() {
        detail = openComic("ana", R.id.mykomiks_recyclerview, "Love in the Old City");
        assertEquals("4.0/5.0", text(R.id.text_rating));
        View dialog = openRatingDialog();

        // Two stars are chosen, so the texts read in layout order show two filled and three empty
        // stars between the title and "Submit".
        dialog.findViewById(R.id.text_2star).performClick();
        assertEquals(Arrays.asList("Rate this comic", "★", "★", "☆", "☆", "☆", "Submit"), AppRunner.texts(dialog));
        dialog.findViewById(R.id.text_submitrating).performClick();
        // text_rated showing marks the end of the submit. The rating field then holds the server's
        // new average in place of "4.0/5.0", and the rating link is hidden.
        AppRunner.idleUntil("the rated detail", () -> shown(R.id.text_rated));
        assertEquals("3.0/5.0", text(R.id.text_rating));
        assertTrue(!shown(R.id.text_giverating));
        // The dialog dismisses itself after a successful submit, so its tag eventually finds
        // nothing.
        AppRunner.idleUntil("the dialog to close", () ->
                detail.getSupportFragmentManager().findFragmentByTag("ratingdialog") == null);
    }

    @Test
    public void submittingNoStarIsRefused() {
        detail = openComic("ana", R.id.mykomiks_recyclerview, "Love in the Old City");
        View dialog = openRatingDialog();

        dialog.findViewById(R.id.text_submitrating).performClick();
        // An always-true condition makes idleUntil run the main looper exactly once before the
        // toast is read.
        AppRunner.idleUntil("idle", () -> true);
        assertEquals("Please select a rating.", ShadowToast.getTextOfLatestToast());
        // With no star chosen, the refusal toast appears and the dialog stays open.
        assertNotNull(detail.getSupportFragmentManager().findFragmentByTag("ratingdialog"));
    }
}
