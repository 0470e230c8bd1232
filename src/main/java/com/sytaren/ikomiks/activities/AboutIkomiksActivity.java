package com.sytaren.ikomiks.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.sytaren.ikomiks.R;

/**
 * Shows the app's name, its version name from the package, and a line on what it is.
 */
public class AboutIkomiksActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        String version;
        try {
            // Flags 0: only versionName is read.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the screen shows "Version " with nothing after it.
            version = "";
        }
        ((TextView) findViewById(R.id.text_app_name)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.text_version)).setText("Version " + version);
    }
}
