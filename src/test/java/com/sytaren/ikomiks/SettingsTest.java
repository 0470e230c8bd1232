/*
 * Robolectric tests of the screens reached from the home screen's More tab: changing the password,
 * the About screen and logging out. Every test runs against its own StubServer, which is started
 * before the test and stopped after it. Each test signs a seeded user in through
 * AppRunner.startLoggedIn and opens a screen with the open or more helper. It then drives the
 * views by id and checks toasts, field errors, the next started activity or the server's own
 * state. Where a result depends on a server reply, the test waits on a condition through
 * AppRunner.idleUntil before it asserts.
 */
package com.sytaren.ikomiks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sytaren.ikomiks.activities.AboutIkomiksActivity;
import com.sytaren.ikomiks.activities.ChangePasswordActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Replaced in changePasswordShowsEachRefusalOnItsField after that test stops the server, so
     * stopServer must read this field at the end and not an earlier copy.
     */
    private StubServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        // StubServer builds its data from a fresh parse of its seed on each start, so a password
        // changed or a device removed in one test is not seen by the next.
        server = AppRunner.startServer();
    }

    @After
    public void stopServer() {
        AppRunner.stop(server);
    }

    @Test
    public void changePasswordMakesTheNewOneLogIn() {
        // The test relies on komiks2017 being carlo's seeded password, because
        // StubServer.changePassword refuses any other old password.
        ChangePasswordActivity change = open(AppRunner.startLoggedIn("carlo"), R.id.change_password_text);
        save(change, "komiks2017", "manga2018", "manga2018");
        // The activity finishing is the sign that the save went through, and the toast is checked
        // only after that.
        AppRunner.idleUntil("finish", change::isFinishing);
        assertEquals(app.getString(R.string.passwordchanged), ShadowToast.getTextOfLatestToast());
        LoginActivity login = AppRunner.launch(new Intent(app, LoginActivity.class));
        logIn(login, "komiks2017");
        // The old password must now fail: StubServer.login compares it with the password the
        // change stored and answers 400, which the app must show as the usernotfound toast.
        AppRunner.idleUntil("refusal", () -> app.getString(R.string.usernotfound).equals(ShadowToast.getTextOfLatestToast()));
        logIn(login, "manga2018");
        // A successful login is proved by SplashActivity being the next activity started.
        assertTrue(AppRunner.follow() instanceof SplashActivity);
    }

    @Test
    public void changePasswordShowsEachRefusalOnItsField() {
        ChangePasswordActivity change = open(AppRunner.startLoggedIn("carlo"), R.id.change_password_text);
        // All three fields are blank, and the three errorfield marks are asserted right after the
        // click with no wait.
        save(change, "", "", "");
        String empty = app.getString(R.string.errorfield);
        assertEquals(asList(empty, empty, empty), asList(AppRunner.error(change, R.id.edit_old_password),
                AppRunner.error(change, R.id.edit_new_password), AppRunner.error(change, R.id.edit_confirm_password)));
        // A wrong old password and a confirmation that differs from the new one.
        // StubServer.changePassword collects both refusals into one 400 body, keyed old_password
        // and new_password2.
        save(change, "wrong", "manga2018", "manga2019");
        AppRunner.idleUntil("refusals", () -> "Wrong password.".equals(AppRunner.error(change, R.id.edit_old_password)));
        // The new_password2 message must land on the confirmation field; it comes in the same
        // reply as the old-password one, so no second wait is needed.
        assertEquals("The two password fields didn't match.", AppRunner.error(change, R.id.edit_confirm_password));
        // Refusals must leave the screen open.
        assertFalse(change.isFinishing());
        // With the server down, valid input must end in the nointernet toast and change nothing.
        server.stop();
        save(change, "komiks2017", "manga2018", "manga2018");
        AppRunner.idleUntil("offline", () -> app.getString(R.string.nointernet).equals(ShadowToast.getTextOfLatestToast()));
        // Restarted so that stopServer still has a running server to stop after this test.
        server = AppRunner.startServer();
    }

    @Test
    public void aboutShowsTheAppAndItsVersion() {
        AboutIkomiksActivity about = open(AppRunner.startLoggedIn("dina"), R.id.about_text);
        // The decor view's texts must be exactly these three, in this order.
        assertEquals(asList("iKomiks", "Version 1.0", app.getString(R.string.about_ikomiks)),
                AppRunner.texts(about.getWindow().getDecorView()));
    }

    @Test
    public void logoutDeletesTheDeviceAndTheSessionAndOpensLogin() {
        HomeActivity home = AppRunner.startLoggedIn("dina");
        // Logout is only tried once StubServer holds a device for dina, so it has something to
        // delete.
        AppRunner.idleUntil("device", () -> !server.deviceIds("dina").isEmpty());
        // Opens logout from the More tab, then confirms with the positive button of the
        // AlertDialog that appears.
        more(home, R.id.logout_text).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRunner.follow() instanceof LoginActivity);
        assertTrue(home.isFinishing());
        // StubServer deletes a device only on DELETE /users/devices/<id> carrying its owner's
        // token, so an empty set shows the app sent that request while still signed in.
        assertTrue(server.deviceIds("dina").isEmpty());
        // The stored access token must be cleared as well.
        assertNull(SessionStore.restoreAccessToken(app));
    }

    /**
     * Clicks the item at index 3 inside the first child of bottom_nav_bar, which the wait's label
     * calls More. It then waits until a view with the given id exists in the home hierarchy and
     * returns that view.
     */
    private static View more(HomeActivity home, int id) {
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.bottom_nav_bar)).getChildAt(0)).getChildAt(3).performClick();
        AppRunner.idleUntil("More", () -> home.findViewById(id) != null);
        return home.findViewById(id);
    }

    /**
     * T is taken from the caller's assignment, so this helper checks no activity type itself.
     */
    private static <T extends android.app.Activity> T open(HomeActivity home, int id) {
        more(home, id).performClick();
        return AppRunner.follow();
    }

    /**
     * Only fills the fields and clicks save; callers wait for the outcome themselves.
     */
    private static void save(ChangePasswordActivity change, String old, String password, String confirm) {
        ((EditText) change.findViewById(R.id.edit_old_password)).setText(old);
        ((EditText) change.findViewById(R.id.edit_new_password)).setText(password);
        ((EditText) change.findViewById(R.id.edit_confirm_password)).setText(confirm);
        change.findViewById(R.id.text_save).performClick();
    }

    /**
     * The username is fixed to carlo, the account whose password changePasswordMakesTheNewOneLogIn
     * changes.
     */
    private static void logIn(LoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.edit_username)).setText("carlo");
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.text_login).performClick();
    }
}
