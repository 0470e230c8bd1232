/*
 * Checks the three password fields on Save and sends the change request only when none is empty.
 * The request runs off the main thread and is added to the activity's subscription, so it is
 * dropped if the screen is destroyed first. The progress bar is shown before the call and hidden
 * at both ends of it. On success the user gets a toast and the screen closes. On a refusal, the
 * server's messages are joined onto the matching fields.
 */
package com.sytaren.ikomiks.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sytaren.ikomiks.R;
import com.sytaren.ikomiks.Shared;
import com.sytaren.ikomiks.api.responses.ChangePasswordResponse;

import retrofit.RetrofitError;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Changes the logged-in user's password; the server's refusals are shown on their fields.
 */
public class ChangePasswordActivity extends BaseActivity {

    private EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        oldPasswordEdit = (EditText) findViewById(R.id.edit_old_password);
        newPasswordEdit = (EditText) findViewById(R.id.edit_new_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.edit_confirm_password);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        findViewById(R.id.text_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every empty field is marked, not only the first one.
                boolean empty = markIfEmpty(oldPasswordEdit) | markIfEmpty(newPasswordEdit) | markIfEmpty(confirmPasswordEdit);
                if (!empty) {
                    changePassword();
                }
            }
        });
    }

    /**
     * Returns true and puts the shared error text on the field when it holds no characters at all;
     * a field of only spaces counts as filled.
     */
    private boolean markIfEmpty(EditText editText) {
        if (TextUtils.isEmpty(editText.getText())) {
            editText.setError(getString(R.string.errorfield));
            return true;
        }
        return false;
    }

    private void changePassword() {
        progressBar.setVisibility(View.VISIBLE);
        // The three texts go to the server exactly as typed, so matching the new password against
        // its confirmation is left to the server.
        subscription.add(Shared.apiClient.changePassword(oldPasswordEdit.getText().toString(),
                newPasswordEdit.getText().toString(), confirmPasswordEdit.getText().toString())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ChangePasswordResponse>() {
                    @Override
                    public void onCompleted() {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, getString(R.string.passwordchanged), Toast.LENGTH_SHORT).show();
                        // Finishing here returns the user to the screen that opened this one.
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        // network failures carry no response body
                        ChangePasswordResponse response = e instanceof RetrofitError
                                ? (ChangePasswordResponse) ((RetrofitError) e).getBody() : null;
                        // A RetrofitError whose body cannot be read, and any other kind of error,
                        // both end here with the no-internet toast.
                        if (response == null) {
                            Toast.makeText(context, getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Each field holds a list of messages; joining them with "\n" shows one
                        // message per line, for example two messages become two lines in the error
                        // popup.
                        if (response.oldPassword != null) {
                            oldPasswordEdit.setError(TextUtils.join("\n", response.oldPassword));
                        }
                        if (response.newPassword2 != null) {
                            confirmPasswordEdit.setError(TextUtils.join("\n", response.newPassword2));
                        }
                    }

                    // A success is marked by onCompleted alone, so the reply's contents are never
                    // read.
                    @Override
                    public void onNext(ChangePasswordResponse changePasswordResponse) {
                    }
                }));
    }
}
