package com.sytaren.ikomiks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sytaren.ikomiks.activities.HomeActivity;
import com.sytaren.ikomiks.activities.SplashActivity;
import com.sytaren.ikomiks.api.ApiClient;
import com.sytaren.ikomiks.api.responses.UserLoginResponse;
import com.sytaren.ikomiks.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as its host does: the stand-in server on live_url's port, the main looper idled
 * while replies arrive, and each activity the app starts built in turn.
 */
public final class AppRunner {

    /**
     * Every controller is kept, so stop can destroy what a test left and recreate can find its
     * activity.
     */
    private static final List<ActivityController<?>> LAUNCHED = new ArrayList<>();

    private AppRunner() {
    }

    public static StubServer startServer() {
        String liveUrl = RuntimeEnvironment.getApplication().getString(R.string.live_url);
        // Only the port of live_url is used; the app's requests to that port reach the stub
        // server.
        return StubServer.start(Uri.parse(liveUrl).getPort());
    }

    /**
     * Ends a test: destroys the activities that it left (Robolectric never does, and HomeActivity
     * releases DownloadManager's downloader there), forgets the LocalBroadcastManager that holds
     * this test's Application, and stops the server.
     */
    public static void stop(StubServer server) {
        for (ActivityController<?> controller : LAUNCHED) {
            // Activities the test already destroyed are skipped, so each is destroyed only once.
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
        // The list is static and must be empty before the next test begins.
        LAUNCHED.clear();
        // Runs after the destroys, so activities tear down against the manager they registered
        // with.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        server.stop();
    }

    /**
     * Logs the seed user in through the app's own ApiClient, stores the session as LoginActivity
     * does, then starts the app from SplashActivity and returns the HomeActivity it opens.
     */
    public static HomeActivity startLoggedIn(String username) {
        Context app = RuntimeEnvironment.getApplication();
        Shared.init(app);
        // Blocks until the login reply arrives, so the session is stored before SplashActivity
        // starts.
        UserLoginResponse login = Shared.apiClient.userLogin(username, "komiks2017").toBlocking().single();
        SessionStore.storeAccessToken(login.getToken(), String.valueOf(login.getUser().getId()),
                username, "komiks2017", app);
        launch(new Intent(app, SplashActivity.class));
        return follow();
    }

    /** Logs the user in on another device, which ends the session that the app holds. */
    public static void logInElsewhere(String username) {
        Context app = RuntimeEnvironment.getApplication();
        ApiClient otherDevice = new ApiClient(app.getString(R.string.live_url), app.getString(R.string.api_key), app, null);
        // This client carries no token and logs in separately from the session the app holds.
        otherDevice.setAccessToken(null);
        otherDevice.userLogin(username, "komiks2017").toBlocking().single();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        // Replies come from server threads in real time, so the deadline uses the wall clock, not
        // looper time.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The check runs after each idle and before the timeout test, so success on the last
            // pass still counts.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity that the app asked to start, or null; each is taken once. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app starts an activity and returns that intent. */
    public static Intent awaitStarted() {
        Intent[] started = new Intent[1];
        // getNextStartedActivity hands an intent over only once, so the lambda keeps it in the
        // array.
        idleUntil("an activity to start", () -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    /** Builds, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            // Recorded before setup, so stop can destroy it even if setup throws.
            LAUNCHED.add(controller);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Recreates the activity as a rotation does and returns the new one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        for (ActivityController<?> controller : LAUNCHED) {
            if (controller.get() == activity) {
                // The controller keeps the new activity, so stop destroys that one, not the old.
                return (T) controller.recreate().get();
            }
        }
        throw new AssertionError("not launched: " + activity);
    }

    /** Waits for the next started activity and launches it. */
    public static <T extends Activity> T follow() {
        return launch(awaitStarted());
    }

    /** Waits until a row of the list shows that text and returns the row. */
    public static View row(RecyclerView list, String text) {
        View[] row = new View[1];
        idleUntil(text, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                // Only attached children are searched, so a row must be laid out to be found.
                if (texts(list.getChildAt(i)).contains(text)) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    /** The error that the activity's field shows, or null. */
    public static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** The texts of the visible text views under the root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are left out of the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
