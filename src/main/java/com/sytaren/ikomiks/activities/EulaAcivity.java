/*
 * Routes every exit from the terms screen through open, which starts the next screen and finishes
 * this one. That way the terms screen never stays on the back stack behind sign-up or login.
 */
package com.sytaren.ikomiks.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sytaren.ikomiks.R;

/**
 * Shows the terms of use before sign-up; Accept opens SignUpActivity, Decline and back return to
 * LoginActivity, and both finish this screen.
 */
public class EulaAcivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eula);
        findViewById(R.id.text_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(SignUpActivity.class);
            }
        });
        findViewById(R.id.text_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(LoginActivity.class);
            }
        });
    }

    /**
     * Back is handled like Decline instead of just closing, so the user always lands on
     * LoginActivity.
     */
    @Override
    public void onBackPressed() {
        open(LoginActivity.class);
    }

    private void open(Class<?> activity) {
        // The application context is used to start the next screen; this works because the intent
        // targets an activity of this app.
        startActivity(new Intent(getApplicationContext(), activity));
        finish();
    }
}
