package com.sytaren.ikomiks.activities;

import android.os.Bundle;

import com.sytaren.ikomiks.fragments.ComicListFragment;

/**
 * Hosts ComicListFragment, which reads this activity's extras ("Category", and the genre name).
 */
public class ComicListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, and adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ComicListFragment())
                    .commit();
        }
    }
}
