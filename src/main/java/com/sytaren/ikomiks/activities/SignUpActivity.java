/*
 * Collects sign-up details from a form, checks them locally, and sends them to the server through
 * the shared API client. After a successful registration, a back press, or a tap on the
 * back-to-login link, the user goes to the login screen. onCreate builds the views and then the
 * birthdate picker, and one click-listener class routes taps by view id. checkInput runs every
 * check without stopping at the first failure, so each bad field gets its own error marker.
 * newUser is called only when all checks pass, and the sign-up control stays disabled until the
 * request fails.
 */
package com.sytaren.ikomiks.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sytaren.ikomiks.R;
import com.sytaren.ikomiks.Shared;
import com.sytaren.ikomiks.api.ApiClient;
import com.sytaren.ikomiks.api.responses.NewUserResponse;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit.RetrofitError;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/** This activity will let the user register to the iKomiks App.
 *
 */
public class SignUpActivity extends BaseActivity {

    private TextView signupText,backtoLoginText;
    private EditText usernameEdit,emailEdit,passwordEdit,confirmpasswordEdit,firstnameEdit,lastnameEdit,birthdateEdit;
    private TextView usernameLabel,passwordLabel,confirmpasswordLabel,emailLabel,firstnameLabel,lastnameLabel,birthdateLabel;
    private SimpleDateFormat simpleDateFormat;
    private DatePickerDialog datePickerDialog;
    /**
     * Set only by the date picker callback, at the same time as the birthdate text; checkInput
     * formats it only when that text is non-empty.
     */
    private Date birthDate;
    private ApiClient apiClient;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        Shared.init(this);
        apiClient = Shared.apiClient;
        initView();
        // The picker callback writes into birthdateEdit and formats with simpleDateFormat, and
        // both are created in initView.
        initDateDIalog();

    }

    @Override
    public void onBackPressed() {

        // Back press does not fall through to the default behaviour: it opens the login screen
        // explicitly and closes this one.
        startActivity(new Intent(getApplicationContext(),LoginActivity.class));
        finish();
    }

    public void initView(){

        //initialize EditTexts
        usernameEdit = (EditText)findViewById(R.id.edit_username);
        emailEdit = (EditText)findViewById(R.id.edit_email);
        passwordEdit = (EditText)findViewById(R.id.edit_password);
        confirmpasswordEdit = (EditText)findViewById(R.id.edit_confirmpassword);
        firstnameEdit = (EditText)findViewById(R.id.edit_first_name);
        lastnameEdit = (EditText)findViewById(R.id.edit_last_name);
        birthdateEdit = (EditText)findViewById(R.id.edit_birthdate);
        // With TYPE_NULL no soft keyboard opens, so the birthdate text is filled only by the
        // picker shown on click.
        birthdateEdit.setInputType(InputType.TYPE_NULL);

        //initialize TextView
        backtoLoginText = (TextView)findViewById(R.id.Edit_backtoLogin);

        usernameLabel = (TextView)findViewById(R.id.username_text);
        passwordLabel = (TextView)findViewById(R.id.password_text);
        confirmpasswordLabel = (TextView)findViewById(R.id.confirmpassword_text);
        emailLabel = (TextView)findViewById(R.id.email_text);
        birthdateLabel = (TextView)findViewById(R.id.birthdate_text);
        firstnameLabel = (TextView)findViewById(R.id.firstname_text);
        lastnameLabel = (TextView)findViewById(R.id.lastname_text);

        //set Date Format
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        //initialize Button
        signupText = (TextView)findViewById(R.id.text_signup);
        // Each view gets its own listener instance; the instances hold no state and dispatch only
        // on the clicked view's id.
        signupText.setOnClickListener(new listener());
        birthdateEdit.setOnClickListener(new listener());
        backtoLoginText.setOnClickListener(new listener());

        //initiate fonts
        Typeface fontbold = Typeface.createFromAsset(getAssets(),"fonts/SourceSansPro-Bold_0.otf");
        Typeface fontreg = Typeface.createFromAsset(getAssets(),"fonts/SourceSansPro-Regular_0.otf");

        //setting fonts
        backtoLoginText.setTypeface(fontreg);
        backtoLoginText.setText(Html.fromHtml(getString(R.string.htmlalreadyhaveanacct)));
        usernameEdit.setTypeface(fontreg);
        emailEdit.setTypeface(fontreg);
        passwordEdit.setTypeface(fontreg);
        confirmpasswordEdit.setTypeface(fontreg);
        firstnameEdit.setTypeface(fontreg);
        lastnameEdit.setTypeface(fontreg);

        firstnameLabel.setTypeface(fontbold);
        lastnameLabel.setTypeface(fontbold);
        emailLabel.setTypeface(fontbold);
        birthdateLabel.setTypeface(fontbold);
        passwordLabel.setTypeface(fontbold);
        confirmpasswordLabel.setTypeface(fontbold);
        usernameLabel.setTypeface(fontbold);
    }

    //initialize onClickListen
    public class listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()){

                case R.id.text_signup:

                    //checks input fields
                    //registers the user if they are valid, otherwise shows a toast
                    if(checkInput()){

                        newUser();
                        // Disabled right after the request is started so repeated taps cannot send
                        // duplicate registrations; onError enables it again.
                        signupText.setEnabled(false);
                    }
                    else{

                        Toast.makeText(SignUpActivity.this,getString(R.string.errorfield), Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.edit_birthdate:

                    datePickerDialog.show();
                    break;

                case R.id.Edit_backtoLogin:
                    startActivity(new Intent(getApplicationContext(),LoginActivity.class));
                    finish();
                    break;

            }

        }
    }

    public boolean checkInput(){
        
        // Starts true and every check below can only clear it, so one pass marks every invalid
        // field.
        boolean valid = true;

        //checks if empty and puts false if its empty
        if(checkEmptyField(firstnameEdit)){
            valid = false;
        }

        if(checkEmptyField(lastnameEdit)){
            valid = false;
        }

        if(checkEmptyField(usernameEdit)){
            valid = false;
        }

        if(checkEmptyField(passwordEdit)){
            valid = false;
        }

        if(checkEmptyField(confirmpasswordEdit)){
            valid = false;
        }

        if(checkEmptyField(emailEdit)){
            valid = false;
        }

        //checks email pattern correct
        if(!android.util.Patterns.EMAIL_ADDRESS.matcher(emailEdit.getText()).matches()){

            // An empty email also fails this pattern, so this message replaces the required-field
            // error set just above.
            emailEdit.setError(getString(R.string.notvalidemail));
            valid = false;
        }

        //checks password
        if(checkPassword()){
            // checkPassword returns true when a rule fails, the opposite sense of checkInput's
            // result.
            valid = false;
        }
        
        Date today = new Date();

        // checkEmptyField marks an empty birthdate as required, and the else branch fails
        // validation without touching birthDate.
        if(!(checkEmptyField(birthdateEdit))) {

            // yyyy-MM-dd strings sort in the same order as the days they name, so this compares
            // calendar days and ignores the time of day. A birthdate on today's day gives 0 and is
            // rejected, so only days strictly before today pass.
            if(simpleDateFormat.format(birthDate).compareTo(simpleDateFormat.format(today)) >= 0){
                valid = false;
                birthdateEdit.setError("Birthdate not valid");
            }

        }
        else{
            valid = false;
        }
        
        return valid;
    }

    public boolean checkEmptyField(EditText editText){

        boolean empty = false;

        // Only a zero-length string counts as empty; text made only of spaces passes this check.
        CharSequence s = editText.getText().toString();

        if(TextUtils.isEmpty(s)){
            editText.setError(getString(R.string.requiredfield));
            empty = true;
        }

        return empty;
    }

    public boolean checkPassword(){

        boolean hasError = false;

        //checks if password equals confirmpassword, flags an error if not
        if(!(passwordEdit.getText().toString().equals(confirmpasswordEdit.getText().toString()))){
            // Runs before the other rules, so a mismatch is reported even when the password also
            // fails them.
            confirmpasswordEdit.setError(getString(R.string.passwordnotmatch));
            hasError = true;

        }

        //checks if password is similar to username
        if(passwordEdit.getText().toString().contains(usernameEdit.getText().toString())){
            // A password that contains the username can be no shorter than it, so this branch
            // fires only when the two are identical. With username "abc", the password "abc" is
            // flagged, but "abc1" is not.
            if(passwordEdit.length() < usernameEdit.length() || passwordEdit.length() == usernameEdit.length()){

                hasError = true;
                passwordEdit.setError(getString(R.string.passwordtoosimilartousername));

            }
        }

        //checks if password less than 8 characters
        if(passwordEdit.length() < 8){

            hasError = true;
            // Later setError calls on passwordEdit replace earlier ones. "1234567" fails both this
            // rule and the numeric rule below, so the field shows only the numeric message.
            passwordEdit.setError(getString(R.string.password8));
        }

        //checks if password is numeric
        if(passwordEdit.getText().toString().matches("[0-9]+")){

            // matches() needs the whole text to be digits, so "1234abcd" passes and an empty
            // password does not match.
            hasError = true;
            passwordEdit.setError(getString(R.string.passwordtoonumeric));
        }

        return hasError;
    }

    public void newUser(){


            String firstname = firstnameEdit.getText().toString();
            String lastname = lastnameEdit.getText().toString();
            String username = usernameEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            String confirmpassword = confirmpasswordEdit.getText().toString();
            String email = emailEdit.getText().toString();
            // Sends the picker's yyyy-MM-dd text, not the birthDate object.
            String birthday = birthdateEdit.getText().toString();

            // The request runs on a new thread and its callbacks are delivered on the main thread,
            // so the callbacks below can change views directly.
            subscription.add(apiClient.newUser(firstname,lastname,username,password,confirmpassword,email,birthday)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<NewUserResponse>() {
                        @Override
                        public void onCompleted() {

                            // On success onNext runs first and only logs; navigation to login
                            // happens here once the stream completes.
                            backgroundThreadShortToast(context, getString(R.string.success));
                            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                            finish();


                        }

                        @Override
                        public void onError(Throwable e) {

                            Log.wtf("onError",e.getMessage());

                            RetrofitError retrofitError = (RetrofitError) e;
                            // The error body is read as a NewUserResponse, and each non-null field
                            // below marks a field the server rejected.
                            NewUserResponse response = (NewUserResponse) retrofitError.getBody();

                            //no error body, e.g. when the request never reached the server
                            if(response == null){
                                // Enables the sign-up control again so the user can retry.
                                signupText.setEnabled(true);
                                return;
                            }

                            // The three checks are independent, so one response can flag several
                            // fields and queue several toasts.
                            if(response.getUsername() !=null){

                                Log.wtf("response",getString(R.string.userexist));

                                backgroundThreadShortToast(SignUpActivity.this, getString(R.string.userexist));
                                usernameEdit.setError(getString(R.string.userexist));
                            }

                            if(response.getPassword2() !=null){

                                Log.wtf("reponse",getString(R.string.passwordtoocommon));

                                backgroundThreadShortToast(SignUpActivity.this, getString(R.string.passwordtoocommon));
                                passwordEdit.setError(getString(R.string.passwordtoocommon));
                            }

                            if(response.getEmail() !=null){

                                Log.wtf("response",getString(R.string.emailalreadyused));

                                backgroundThreadShortToast(SignUpActivity.this, getString(R.string.emailalreadyused));
                                emailEdit.setError(getString(R.string.emailalreadyused));
                            }

                            signupText.setEnabled(true);

                        }

                        @Override
                        public void onNext(NewUserResponse newUserResponse) {

                            // Logging only; the returned user is not stored here.
                            Log.wtf("Success",newUserResponse.getUser().getFirstName()  + "\n" +
                            newUserResponse.getUser().getLastName() + "\n" +
                            newUserResponse.getUser().getUsername() + "\n" +
                            newUserResponse.getUser().getEmail() );

                        }
                    }));
        }

    /**
     * Posts the toast to the main looper so it can be called from any thread, and does nothing
     * when context or msg is null.
     */
    public static void backgroundThreadShortToast(final Context context, final String msg){

        if (context !=null && msg !=null){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void initDateDIalog(){

        // The picker opens on the current date.
        Calendar newCalendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // Calendar months are zero-based like monthOfYear, so the value is passed
                // unchanged. The time of day left over from getInstance is dropped when the date
                // is formatted.
                newDate.set(year, monthOfYear, dayOfMonth);
                birthdateEdit.setText(simpleDateFormat.format(newDate.getTime()));
                birthDate = newDate.getTime();
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));


    }

}
