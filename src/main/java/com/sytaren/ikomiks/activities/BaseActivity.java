package com.sytaren.ikomiks.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import rx.subscriptions.CompositeSubscription;

/**
 * Base of the app's activities: the activity as context, and the requests it started, which end
 * with it.
 */
public class BaseActivity extends AppCompatActivity {

    protected Context context;
    protected CompositeSubscription subscription = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, so subclasses can use context only after calling super.onCreate.
        context = this;
    }

    @Override
    protected void onDestroy() {
        // Ending the requests here keeps their callbacks away from a destroyed screen; anything
        // added after unsubscribe is ended at once.
        subscription.unsubscribe();
        super.onDestroy();
    }

    /**
     * Hides the keyboard from the focused view, if there is one.
     */
    public void hideSoftKeyboard() {
        View view = getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from.
        if (view != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
