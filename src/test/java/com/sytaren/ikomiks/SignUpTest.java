/*
 * Robolectric tests of account creation, reached from the login screen through the terms screen.
 * They cover a full sign-up that can then log in, the form's own checks, the refusals StubServer
 * sends back, and the back key on both screens. openSignUp walks from login through EulaAcivity to
 * SignUpActivity, fill writes values in the order of FIELDS, and pickBirthdate sets a date through
 * the picker dialog. Each test gets its own StubServer, and each start reparses the seed, so an
 * account made in one test is gone in the next. The checks read toasts, field errors through
 * AppRunner.error and, to show that nothing was started, AppRunner.nextStarted.
 */
package com.sytaren.ikomiks;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.sytaren.ikomiks.activities.EulaAcivity;
import com.sytaren.ikomiks.activities.HomeActivity;
import com.sytaren.ikomiks.activities.LoginActivity;
import com.sytaren.ikomiks.activities.SignUpActivity;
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

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * This order is the order of fill's values: first name, last name, username, email, password,
     * then confirmation.
     */
    private static final int[] FIELDS = {R.id.edit_first_name, R.id.edit_last_name, R.id.edit_username,
            R.id.edit_email, R.id.edit_password, R.id.edit_confirmpassword};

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

    private SignUpActivity openSignUp() {
        LoginActivity login = AppRunner.launch(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.text_signup).performClick();
        // Sign-up first shows the terms screen, and accepting the terms is what opens the form.
        EulaAcivity eula = AppRunner.follow();
        eula.findViewById(R.id.text_accept).performClick();
        return AppRunner.follow();
    }

    private EditText field(SignUpActivity signUp, int id) {
        return (EditText) signUp.findViewById(id);
    }

    /**
     * values must hold at least six entries, one per FIELDS slot; fewer throws
     * ArrayIndexOutOfBoundsException and any extra are ignored.
     */
    private void fill(SignUpActivity signUp, String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            field(signUp, FIELDS[i]).setText(values[i]);
        }
    }

    /**
     * month is zero-based as in Calendar, so 1995, Calendar.JUNE (5) and 15 must show as
     * 1995-06-15.
     */
    private void pickBirthdate(SignUpActivity signUp, int year, int month, int day) {
        signUp.findViewById(R.id.edit_birthdate).performClick();
        // Relies on the click having opened a DatePickerDialog as the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The field is filled by the picker's callback; waiting until it is non-empty keeps the
        // caller from reading a blank date.
        AppRunner.idleUntil("the birthdate", () -> field(signUp, R.id.edit_birthdate).length() > 0);
    }

    @Test
    public void signUpRegistersAnAccountThatCanLogIn() {
        SignUpActivity signUp = openSignUp();
        // Matching passwords that are not in StubServer's COMMON_PASSWORDS, so register accepts
        // them as long as the username and email are free.
        fill(signUp, "Lara", "Gomez", "lara", "lara@example.com", "sampaguita7", "sampaguita7");
        pickBirthdate(signUp, 1995, Calendar.JUNE, 15);
        assertEquals("1995-06-15", field(signUp, R.id.edit_birthdate).getText().toString());
        signUp.findViewById(R.id.text_signup).performClick();
        // StubServer answers a new account with 201 and marks it verified, so the login below is
        // not refused with the unverified e-mail message.
        LoginActivity login = AppRunner.follow();
        assertEquals(app.getString(R.string.success), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.edit_username)).setText("lara");
        ((EditText) login.findViewById(R.id.edit_password)).setText("sampaguita7");
        login.findViewById(R.id.text_login).performClick();
        assertTrue(AppRunner.follow() instanceof SplashActivity);
        // A good login goes through SplashActivity and then on to HomeActivity.
        assertTrue(AppRunner.follow() instanceof HomeActivity);
    }

    @Test
    public void checkInputMarksEachFailingField() {
        SignUpActivity signUp = openSignUp();
        // The click comes with every field still empty.
        signUp.findViewById(R.id.text_signup).performClick();
        assertEquals(app.getString(R.string.errorfield), ShadowToast.getTextOfLatestToast());
        // The password field is left out of this loop, and email gets its own message below:
        // notvalidemail, not requiredfield.
        for (int id : new int[]{R.id.edit_first_name, R.id.edit_last_name, R.id.edit_username, R.id.edit_confirmpassword}) {
            assertEquals(app.getString(R.string.requiredfield), AppRunner.error(signUp, id));
        }
        assertEquals(app.getString(R.string.notvalidemail), AppRunner.error(signUp, R.id.edit_email));

        // Columns: email, password, confirmation and username, then the resource names of the
        // errors expected on the password, email and confirmation fields; null means that field
        // must show no error. For example, the second row uses lara2017 as both username and
        // password and expects passwordtoosimilartousername on the password field alone.
        String[][] cases = {
                {"lara@example", "sampaguita7", "sampaguita8", "lara", null, "notvalidemail", "passwordnotmatch"},
                {"lara@example.com", "lara2017", "lara2017", "lara2017", "passwordtoosimilartousername", null, null},
                {"lara@example.com", "sampa7", "sampa7", "lara", "password8", null, null},
                {"lara@example.com", "123456789", "123456789", "lara", "passwordtoonumeric", null, null},
        };
        for (String[] c : cases) {
            // fill takes the username before the email, so the row's columns go in as c[3], c[0],
            // c[1], c[2].
            fill(signUp, "Lara", "Gomez", c[3], c[0], c[1], c[2]);
            for (int id : FIELDS) {
                // Errors from the previous row are cleared, so a null expectation checks this row
                // alone.
                field(signUp, id).setError(null);
            }
            signUp.findViewById(R.id.text_signup).performClick();
            // In row three, sampa7 has six characters and must raise password8; in row four,
            // 123456789 is all digits and must raise passwordtoonumeric.
            assertEquals(c[4] == null ? null : string(c[4]), AppRunner.error(signUp, R.id.edit_password));
            assertEquals(c[5] == null ? null : string(c[5]), AppRunner.error(signUp, R.id.edit_email));
            assertEquals(c[6] == null ? null : string(c[6]), AppRunner.error(signUp, R.id.edit_confirmpassword));
        }

        // Every field is valid except the birthdate, which no row has set yet.
        fill(signUp, "Lara", "Gomez", "lara", "lara@example.com", "sampaguita7", "sampaguita7");
        signUp.findViewById(R.id.text_signup).performClick();
        assertEquals(app.getString(R.string.requiredfield), AppRunner.error(signUp, R.id.edit_birthdate));
        // The button staying enabled is what this test takes as proof that no request went out.
        assertTrue("nothing sent without a birthdate", signUp.findViewById(R.id.text_signup).isEnabled());
        Calendar today = Calendar.getInstance();
        // Today's date must be refused with the plain message asserted below, not with a resource
        // string.
        pickBirthdate(signUp, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        signUp.findViewById(R.id.text_signup).performClick();
        assertEquals("Birthdate not valid", AppRunner.error(signUp, R.id.edit_birthdate));
        // None of these clicks may have started an activity.
        assertNull(AppRunner.nextStarted());
    }

    /**
     * Looks a string resource up by name. getIdentifier gives 0 for an unknown name, and
     * getString(0) then throws Resources.NotFoundException, so a misspelt name in cases fails the
     * test.
     */
    private String string(String name) {
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    @Test
    public void serverRefusalsMarkTheirFields() {
        SignUpActivity signUp = openSignUp();
        // password1 is in StubServer's COMMON_PASSWORDS. register gathers every refusal into one
        // 400 body keyed by field name and files the password one under password2.
        fill(signUp, "Juan", "Cruz", "juan", "juan@example.com", "password1", "password1");
        pickBirthdate(signUp, 1990, Calendar.APRIL, 12);
        signUp.findViewById(R.id.text_signup).performClick();
        // The button coming back enabled is the sign that the reply has been handled.
        AppRunner.idleUntil("the sign-up button back", () -> signUp.findViewById(R.id.text_signup).isEnabled());
        assertEquals(app.getString(R.string.userexist), AppRunner.error(signUp, R.id.edit_username));
        // The server files this refusal under password2, yet it is expected on the password field
        // and not on the confirmation.
        assertEquals(app.getString(R.string.passwordtoocommon), AppRunner.error(signUp, R.id.edit_password));
        assertEquals(app.getString(R.string.emailalreadyused), AppRunner.error(signUp, R.id.edit_email));
        assertNull(AppRunner.nextStarted());
    }

    @Test
    public void backFromTermsAndFormReturnsToLogin() {
        LoginActivity login = AppRunner.launch(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.text_signup).performClick();
        EulaAcivity eula = AppRunner.follow();
        eula.onBackPressed();
        // Back on the terms screen must start LoginActivity; this is checked by the class name in
        // the started intent's component.
        assertEquals(LoginActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
        // openSignUp walks through the terms screen again, so this back press comes from the form
        // itself.
        openSignUp().onBackPressed();
        assertEquals(LoginActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
    }
}
