package com.sytaren.ikomiks;

import android.content.Context;
import android.content.Intent;

import com.sytaren.ikomiks.activities.SplashActivity;
import com.sytaren.ikomiks.api.ApiClient;
import com.sytaren.ikomiks.listeners.OnDisplayErrorListener;

/**
 * Holds the one ApiClient of the app, built by init with the stored session token.
 */
public class Shared {

    /**
     * Null until init runs; callers use it directly.
     */
    public static ApiClient apiClient;

    /**
     * Builds the client for live_url with the stored token (null: anonymous, with the API key).
     * When the session ends (a 401), the user is sent back to SplashActivity in a new task.
     */
    public static void init(Context context) {
        // The listener lives as long as the client, so it keeps the application context rather
        // than the calling activity.
        final Context appContext = context.getApplicationContext();
        apiClient = new ApiClient(context.getString(R.string.live_url), context.getString(R.string.api_key), appContext,
                new OnDisplayErrorListener() {
                    @Override
                    public void onDisplayError(Throwable t) {
                        // Starting an activity from a non-activity context needs NEW_TASK;
                        // CLEAR_TASK drops the screens that were open.
                        appContext.startActivity(new Intent(appContext, SplashActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                });
        // The token is set after the client is built; a null token leaves it anonymous.
        apiClient.setAccessToken(SessionStore.restoreAccessToken(context));
    }
}
