package com.sytaren.ikomiks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        server.stop();
    }

    @Test
    public void logInStoresTheSessionAndOpensHome() {
        Activity splash = AppRunner.launch(new Intent(app, SplashActivity.class));
        LoginActivity login = AppRunner.follow();
        ((EditText) login.findViewById(R.id.edit_username)).setText("juan");
        ((EditText) login.findViewById(R.id.edit_password)).setText("komiks2017");
        login.findViewById(R.id.text_login).performClick();
        assertTrue(AppRunner.follow() instanceof SplashActivity);
        HomeActivity home = AppRunner.follow();
        assertEquals("1", SessionStore.getUserId(app));
        assertEquals("juan", SessionStore.getUserName(app));
        RecyclerView genres = (RecyclerView) home.findViewById(R.id.allgenre_recyclerview);
        AppRunner.idleUntil("genres", () -> genres.getAdapter() != null && genres.getAdapter().getItemCount() == 5);
        System.out.println(AppRunner.texts(home.getWindow().getDecorView()));
    }
}
