/*
 * Robolectric tests for start-up and sign-in: splash to login, credential checks, session storage,
 * offline handling, the forgot-password link, a session ended by another login, and loss of
 * connectivity. openLogin launches SplashActivity and follows to the LoginActivity it starts.
 * logIn fills both fields and clicks the button, and pressEnter submits from the password field
 * instead. goOffline clears the shadow ConnectivityManager's active network, which the app reads
 * as no connection. Toasts are checked at once where the code shows them synchronously and through
 * awaitToast where a server reply must arrive first.
 */
package com.sytaren.ikomiks;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;

import com.sytaren.ikomiks.activities.HomeActivity;
import com.sytaren.ikomiks.activities.LoginActivity;
import com.sytaren.ikomiks.activities.SplashActivity;
import com.sytaren.ikomiks.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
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

    private LoginActivity openLogin() {
        AppRunner.launch(new Intent(app, SplashActivity.class));
        return AppRunner.follow();
    }

    private void logIn(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.edit_username)).setText(username);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.text_login).performClick();
    }

    private void pressEnter(LoginActivity login) {
        // Only a key-down is sent, so the password field must act on ACTION_DOWN for these submits
        // to happen.
        login.findViewById(R.id.edit_password).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private void awaitToast(String text) {
        AppRunner.idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void goOffline() {
        // With no active NetworkInfo, getActiveNetworkInfo returns null, which is the offline
        // case.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void startSavesDeviceIdAndSendsARefusedTokenToLogin() {
        // A token the server does not accept is stored first. Splash should then route to login
        // and clear it, while still saving a device id.
        SessionStore.storeAccessToken("stale-token", "1", "juan", "komiks2017", app);
        assertTrue(openLogin() instanceof LoginActivity);
        assertNotNull(SessionStore.getDeviceId(app));
        assertNull(SessionStore.restoreAccessToken(app));
    }

    @Test
    public void startWithoutNetworkOnlyTellsSo() {
        goOffline();
        AppRunner.launch(new Intent(app, SplashActivity.class));
        // A condition that is already true is used only to let queued main-looper work run before
        // the toast check.
        AppRunner.idleUntil("the main looper", () -> true);
        assertEquals(app.getString(R.string.nointernet), ShadowToast.getTextOfLatestToast());
        // A null result means no activity was started.
        assertNull(AppRunner.nextStarted());
    }

    @Test
    public void logInStoresTheSessionAndOpensHome() {
        logIn(openLogin(), "juan", "komiks2017");
        // Sign-in passes through SplashActivity before HomeActivity is reached.
        assertTrue(AppRunner.follow() instanceof SplashActivity);
        HomeActivity home = AppRunner.follow();
        String token = SessionStore.restoreAccessToken(app);
        assertNotNull(token);
        // Every line Robolectric captured from Log is scanned for the token text.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse("the token is logged", item.msg.contains(token));
        }
        assertEquals("1", SessionStore.getUserId(app));
        assertEquals("juan", SessionStore.getUserName(app));
        RecyclerView genres = (RecyclerView) home.findViewById(R.id.allgenre_recyclerview);
        // The genre list reaching five items shows that home loaded with the new session.
        AppRunner.idleUntil("genres", () -> genres.getAdapter() != null && genres.getAdapter().getItemCount() == 5);
    }

    @Test
    public void logInOfflineIsToldAndWorksOnceBackOnline() {
        LoginActivity login = openLogin();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online NetworkInfo is kept so it can be restored after the offline attempt.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        goOffline();
        logIn(login, "juan", "komiks2017");
        // The offline toast is asserted without waiting, so it must be shown during the click
        // itself.
        assertEquals(app.getString(R.string.nointernet), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The fields still hold the earlier credentials, so a second click signs in once online.
        login.findViewById(R.id.text_login).performClick();
        assertTrue(AppRunner.follow() instanceof SplashActivity);
    }

    @Test
    public void logInRefusals() {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.edit_username)).setText("juan");
        // Only the username is set, so submitting triggers the empty-field toast without a server
        // call.
        pressEnter(login);
        assertEquals(app.getString(R.string.errorfield), ShadowToast.getTextOfLatestToast());

        logIn(login, "juan", "wrong-password");
        // A wrong password and an unverified account are both answered by the server, so their
        // toasts are awaited.
        awaitToast(app.getString(R.string.usernotfound));

        ((EditText) login.findViewById(R.id.edit_username)).setText("pedro");
        ((EditText) login.findViewById(R.id.edit_password)).setText("komiks2017");
        pressEnter(login);
        awaitToast(app.getString(R.string.emailnotverified));
        // After both refusals no token is stored and no activity has been started.
        assertNull(SessionStore.restoreAccessToken(app));
        assertNull(AppRunner.nextStarted());
    }

    @Test
    public void forgotPasswordOpensTheResetPage() {
        openLogin().findViewById(R.id.text_forget_password).performClick();
        Intent intent = AppRunner.nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The reset page opens as an ACTION_VIEW intent for the URL in the forgot_password_url
        // resource.
        assertEquals(Uri.parse(app.getString(R.string.forgot_password_url)), intent.getData());
    }

    @Test
    public void sessionEndedElsewhereReturnsToLogin() {
        HomeActivity home = AppRunner.startLoggedIn("maria");
        // A newer login for maria invalidates this session on the server, so the next request made
        // by home is refused.
        AppRunner.logInElsewhere("maria");

        ((TabLayout) home.findViewById(R.id.bottom_nav_bar)).getTabAt(1).select();
        EditText search = (EditText) home.findViewById(R.id.edit_search);
        search.setText("Lanterns");
        // The search request is the one that meets the refusal.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent splash = AppRunner.awaitStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // Splash is started with FLAG_ACTIVITY_CLEAR_TASK, the stored token is removed and the
        // toast explains why.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(SessionStore.restoreAccessToken(app));
        assertEquals("Someone Logged In your account, please login again", ShadowToast.getTextOfLatestToast());
        AppRunner.launch(splash);
        // Every request that the ended session had in flight starts SplashActivity once more, some
        // of them after the launched splash has opened Login: wait for Login among them.
        AppRunner.idleUntil("LoginActivity to start", () -> {
            Intent next = AppRunner.nextStarted();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void networkLostIsToldOnConnectivityChangeAndOnTabs() {
        HomeActivity home = AppRunner.startLoggedIn("maria");
        goOffline();
        // The connectivity broadcast is sent by hand after going offline, and the looper is
        // drained so its receiver runs.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRunner.idleUntil("the main looper", () -> true);
        assertEquals(app.getString(R.string.nointernet), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        ((TabLayout) home.findViewById(R.id.bottom_nav_bar)).getTabAt(2).select();
        assertEquals(app.getString(R.string.nointernet), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewPager) home.findViewById(R.id.fragment_container)).getCurrentItem());

        ShadowToast.reset();
        // Starting HomeActivity again while offline toasts during launch.
        AppRunner.launch(new Intent(app, HomeActivity.class));
        assertEquals(app.getString(R.string.nointernet), ShadowToast.getTextOfLatestToast());
    }
}
