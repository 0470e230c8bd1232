/*
 * Presents a settings screen with four text entries set in a regular font loaded from assets, all
 * sharing one click handler that dispatches on view id. Change password and about each open their
 * own activity. Logout first asks for confirmation, then calls deleteToken, which asks the API to
 * drop this device's Firebase token off the main thread and handles the outcome on it. On
 * completion or error, the stored access token is cleared, the host activity finishes and the
 * login screen opens. logout offers a separate path through the user logout endpoint, keyed by the
 * stored username.
 */
package com.sytaren.ikomiks.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sytaren.ikomiks.R;
import com.sytaren.ikomiks.SessionStore;
import com.sytaren.ikomiks.Shared;
import com.sytaren.ikomiks.activities.AboutIkomiksActivity;
import com.sytaren.ikomiks.activities.ChangePasswordActivity;
import com.sytaren.ikomiks.activities.LoginActivity;
import com.sytaren.ikomiks.api.responses.Response;
import com.sytaren.ikomiks.utils.LogUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SettingsFragment extends BaseFragment {

    private TextView changepasswordText,logoutText,settingsText,aboutText;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // context must be set before initView, which loads fonts from its assets and hands it to
        // the dialogs and Intents built later.
        context = getContext();
        initView(view);
        return view;
    }

    public void initView(View view){
        Typeface.createFromAsset(context.getAssets(),"fonts/SourceSansPro-Bold_0.otf");
        Typeface fontreg = Typeface.createFromAsset(context.getAssets(),"fonts/SourceSansPro-Regular_0.otf");

        changepasswordText = (TextView) view.findViewById(R.id.change_password_text);
        logoutText = (TextView) view.findViewById(R.id.logout_text);
        settingsText = (TextView) view.findViewById(R.id.settings_text);
        aboutText = (TextView) view.findViewById(R.id.about_text);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        changepasswordText.setTypeface(fontreg);
        logoutText.setTypeface(fontreg);
        settingsText.setTypeface(fontreg);
        aboutText.setTypeface(fontreg);

        // Each entry gets its own listener instance; the class holds no state, so they all behave
        // the same.
        changepasswordText.setOnClickListener(new listener());
        logoutText.setOnClickListener(new listener());
        settingsText.setOnClickListener(new listener());
        aboutText.setOnClickListener(new listener());
    }

    /**
     * A non-static inner class, so onClick can call the fragment's startActivity and deleteToken.
     * A click on settings_text matches no case and does nothing.
     */
    public class listener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id){
                case R.id.change_password_text :

                    startActivity(new Intent(context, ChangePasswordActivity.class));

                    break;
                case R.id.logout_text :

                    // Choosing no just dismisses the dialog through the null listener; only yes
                    // starts the logout.
                    new AlertDialog.Builder(context)
                            .setTitle("Logout")
                            .setMessage("Do you really want to Logout?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    deleteToken();
                                    // Results are observed on the main thread, so they arrive
                                    // after this handler returns and the spinner is already
                                    // visible when a callback runs.
                                    progressBar.setVisibility(View.VISIBLE);
                                }})
                            .setNegativeButton(android.R.string.no, null).show();

                    break;
                case R.id.about_text :

                    startActivity(new Intent(context, AboutIkomiksActivity.class));

                    break;
            }
        }
    }

    public void logout(){

        String USERNAME = SessionStore.getUserName(context);
        // The request runs on a new thread and its results come back on the main thread. The
        // subscription is added to the inherited subscription field.
        subscription.add(Shared.apiClient.userLogout(USERNAME)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {

                        // This path leaves the stored access token in place. onError clears it but
                        // keeps the user on this screen with a toast.
                        getActivity().finish();
                        startActivity(new Intent(context, LoginActivity.class));

                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.wtf("response " + USERNAME);
                        SessionStore.DeleteAccessToken(context);

                        LogUtil.wtf(e.getLocalizedMessage());
                        Toast.makeText(context,"Error "+ e.getLocalizedMessage(),Toast.LENGTH_LONG).show();

                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(Response logoutresponse) {
                        LogUtil.wtf("response " + USERNAME);
                    }
                })
        );
    }

    /**
     * Both terminal callbacks clear the access token and move to the login screen, so a failed
     * token deletion on the server still logs the user out locally.
     */
    public void deleteToken(){
        subscription.add(Shared.apiClient.DeleteFireBaseToken(SessionStore.getDeviceId(context))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                        SessionStore.DeleteAccessToken(context);
                        getActivity().finish();
                        startActivity(new Intent(context, LoginActivity.class));
                        LogUtil.wtf("token deleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.wtf("firebase delete error : " + e.getLocalizedMessage());
                        SessionStore.DeleteAccessToken(context);
                        getActivity().finish();
                        startActivity(new Intent(context, LoginActivity.class));
                    }

                    // The response body is ignored; only whether the stream completes or errors
                    // matters.
                    @Override
                    public void onNext(Response response) {

                    }
                })
        );
    }
}
