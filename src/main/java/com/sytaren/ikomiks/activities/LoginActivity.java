/*
 * Signs a user in. Tapping the login text, or pressing Enter in the password field, checks that
 * both fields are filled and a network is available, then userLogin sends the credentials on a
 * background thread. While a request runs, the login text's click listener is removed and the
 * progress bar is shown; both are restored when the request ends. On success, onNext stores the
 * token, user id, username and password through SessionStore, then onCompleted opens
 * SplashActivity and finishes; failures map to one of three toasts. The sign-up text opens the
 * EULA screen, and the forgot-password text opens a URL with ACTION_VIEW.
 */
package com.sytaren.ikomiks.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sytaren.ikomiks.R;
import com.sytaren.ikomiks.SessionStore;
import com.sytaren.ikomiks.Shared;
import com.sytaren.ikomiks.api.ApiClient;
import com.sytaren.ikomiks.api.responses.UserLoginResponse;
import com.sytaren.ikomiks.utils.NetUtil;

import retrofit.RetrofitError;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends BaseActivity {

    private TextView forgotpasswordtext,  loginText, usernameText, passwordText,signupText;
    private EditText usernameEdit, passwordEdit;
    private ApiClient apiClient;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        // Shared.apiClient is read only after Shared.init(this) has run here.
        Shared.init(this);
        apiClient = Shared.apiClient;

    }

    public void initViews() {

        usernameEdit = (EditText) findViewById(R.id.edit_username);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        usernameText = (TextView) findViewById(R.id.username_text);
        passwordText = (TextView) findViewById(R.id.password_text);
        signupText = (TextView) findViewById(R.id.text_signup);
        loginText = (TextView) findViewById(R.id.text_login);
        forgotpasswordtext = (TextView) findViewById(R.id.text_forget_password);
        // Each view gets its own listener instance, and one class handles all three by view id.
        signupText.setOnClickListener(new listener());
        loginText.setOnClickListener(new listener());
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        forgotpasswordtext.setOnClickListener(new listener());
        Typeface fontbold = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Bold_0.otf");
        Typeface fontreg = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Regular_0.otf");
        signupText.setTypeface(fontbold);
        loginText.setTypeface(fontbold);
        usernameText.setTypeface(fontbold);
        passwordText.setTypeface(fontbold);
        usernameEdit.setTypeface(fontreg);
        passwordEdit.setTypeface(fontreg);
        forgotpasswordtext.setTypeface(fontreg);
        // Enter in the password field submits the form just like tapping the login text.
        passwordEdit.setOnKeyListener(new onkeylistener());

    }

    public void userLogin() {
        // The progress bar shows while a login runs, so a second Enter starts no second request.
        if (progressBar.getVisibility() == View.VISIBLE) return;
        progressBar.setVisibility(View.VISIBLE);
        subscription.add(apiClient.userLogin(usernameEdit.getText().toString(),
                passwordEdit.getText().toString())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserLoginResponse>() {
                               @Override
                               public void onCompleted() {
                                   progressBar.setVisibility(View.INVISIBLE);
                                   // Restores the click listener removed when the request started,
                                   // although the activity finishes right after.
                                   loginText.setOnClickListener(new listener());
                                   // onCompleted runs after onNext, so the session is stored
                                   // before the splash screen starts.
                                   startActivity(new Intent(getApplicationContext(),SplashActivity.class));
                                   finish();
                               }

                               @Override
                               public void onError(Throwable e) {
                                   Log.wtf("onError", e.getMessage());
                                   // network failures carry no response body
                                   UserLoginResponse response = e instanceof RetrofitError
                                           ? (UserLoginResponse)((RetrofitError) e).getBody() : null;
                                   // Picks one toast. Network-kind errors give the no-internet
                                   // message; otherwise a missing body or empty message means user
                                   // not found, and any non-empty message gives the
                                   // email-not-verified text. Example: an HTTP error whose body
                                   // has message "x" shows emailnotverified, while a body with an
                                   // empty message shows usernotfound.
                                   if(e instanceof RetrofitError && ((RetrofitError) e).getKind() == RetrofitError.Kind.NETWORK) {
                                       backgroundThreadShortToast(getString(R.string.nointernet));
                                   } else if(response == null || TextUtils.isEmpty(response.message)) {
                                       backgroundThreadShortToast(getString(R.string.usernotfound));
                                   } else {
                                       backgroundThreadShortToast(getString(R.string.emailnotverified));
                                   }
                                   // Re-enables the login text and hides the progress bar so the
                                   // user can try again.
                                   loginText.setOnClickListener(new listener());
                                   progressBar.setVisibility(View.INVISIBLE);

                               }

                               @Override
                               public void onNext(UserLoginResponse userLoginResponse) {
                                   Log.wtf("Success",userLoginResponse.getUser().getUsername());

                                   // Stores the password as the field holds it when the response
                                   // arrives, together with the token, the user id converted to a
                                   // string, and the username.
                                   SessionStore.storeAccessToken(userLoginResponse.getToken(),
                                           String.valueOf(userLoginResponse.getUser().getId()),
                                           userLoginResponse.getUser().getUsername(),
                                           passwordEdit.getText().toString(),
                                           LoginActivity.this);




                               }
                           }

                ));
    }

    /**
     * Returns true when input is missing; for example, a filled username with an empty password
     * gives true, and callers then show the error toast instead of logging in.
     */
    public boolean checkInput()
    {
        String username = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        return TextUtils.isEmpty(username) || TextUtils.isEmpty(password);
    }


    /**
     * Posts to the main looper so it can be called from any thread; a null message shows nothing.
     */
    public void backgroundThreadShortToast(final String msg) {
        if (this != null && msg != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

   /**
    * Routes clicks for login, sign-up and forgot password by view id.
    */
   public class listener implements View.OnClickListener{
       @Override
       public void onClick(View view) {
          switch (view.getId())
          {
              case R.id.text_login:
                  Log.d("login","clicked");
                  if(checkInput())
                      Toast.makeText(LoginActivity.this,getString(R.string.errorfield),Toast.LENGTH_LONG).show();
                  else {
                      // The listener is cleared before the request so repeated taps cannot start
                      // another login; the offline branch puts it back at once.
                      loginText.setOnClickListener(null);
                      if(NetUtil.isNetworkAvailable(context))
                      userLogin();
                      else{
                          Toast.makeText(context,getString(R.string.nointernet),Toast.LENGTH_LONG).show();
                          loginText.setOnClickListener(new listener());
                      }
                  }
                  break;
              case R.id.text_signup:
                  startActivity(new Intent(getApplicationContext(),EulaAcivity.class));
                  // The login screen is finished, so backing out of the EULA screen does not
                  // return here.
                  finish();
                  break;
              case R.id.text_forget_password:
                  // Opens the forgot_password_url resource with ACTION_VIEW and leaves this
                  // activity on the stack.
                  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.forgot_password_url))));
                  break;

          }
       }
   }

    public class onkeylistener implements View.OnKeyListener {

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

            // Only the key-down of Enter triggers a login; other keys, and Enter's key-up, return
            // false so the field handles them normally.
            if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                // Perform action on key press
                Log.d("login", "entered");
                if (checkInput())
                    Toast.makeText(LoginActivity.this, getString(R.string.errorfield), Toast.LENGTH_LONG).show();
                else {
                    // Follows the same steps as the login click path.
                    loginText.setOnClickListener(null);
                    if (NetUtil.isNetworkAvailable(context))
                        userLogin();
                    else {
                        Toast.makeText(context, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
                        loginText.setOnClickListener(new listener());
                    }
                }
                // Returning true consumes Enter so the field does not also handle it.
                return true;
            }
            return false;
        }
    }


}
