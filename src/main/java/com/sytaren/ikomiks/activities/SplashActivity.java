/*
 * Runs at launch: it saves the device ID and, if a network is available, asks the server to
 * validate the stored token. An accepted token leads to HomeActivity with the chapter update as an
 * extra, and any error leads to LoginActivity. Without a network it shows a toast, makes no
 * request and stays on the splash screen.
 */
package com.sytaren.ikomiks.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sytaren.ikomiks.R;
import com.sytaren.ikomiks.SessionStore;
import com.sytaren.ikomiks.Shared;
import com.sytaren.ikomiks.api.ApiClient;
import com.sytaren.ikomiks.api.responses.TokenResponse;
import com.sytaren.ikomiks.models.ChapterUpdate;
import com.sytaren.ikomiks.utils.LogUtil;
import com.sytaren.ikomiks.utils.NetUtil;

import retrofit.RetrofitError;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SplashActivity extends BaseActivity {
    ApiClient apiClient;
    private String userName;
    private ChapterUpdate chapterUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Shared.init(this);

        apiClient = Shared.apiClient;

        //saving device ID
        SessionStore.saveDeviceID(this);
        LogUtil.wtf("onCreate splash");

        // Check if the Internet is available.
        if (NetUtil.isNetworkAvailable(context)) {
            checkSession();
        } else {
            Toast.makeText(context, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
        }
}

public void checkSession(){
    LogUtil.wtf("splash checkSession");

    // A refused token check deletes the stored access token; a network failure keeps it. Either
    // way the user goes to login.
    subscription.add(apiClient.checkToken()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<TokenResponse>() {
                @Override
                public void onCompleted() {
                    // Runs after onNext once the token has been accepted, so only a valid session
                    // reaches HomeActivity.
                    LogUtil.wtf("Done Check Session");
                    Bundle extras = new Bundle();
                    extras.putParcelable("chapter_update", chapterUpdate);
                    startActivity(new Intent(context, HomeActivity.class).putExtras(extras));
                    finish();
                }

                @Override
                public void onError(Throwable e) {

                    Log.wtf("onError",e.getMessage());
                    // Any other error deletes the token, including throwables that are not
                    // RetrofitErrors.
                    if (!(e instanceof RetrofitError) || ((RetrofitError) e).getKind() != RetrofitError.Kind.NETWORK)
                        SessionStore.DeleteAccessToken(context);
                    startActivity(new Intent(context,LoginActivity.class));
                    finish();
                }

                @Override
                public void onNext(TokenResponse tokenResponse) {

                    Log.wtf("tokenResponse","token accepted");

                }
            }));
        }
}
