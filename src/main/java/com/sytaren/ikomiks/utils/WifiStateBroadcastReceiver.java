/*
 * Shows a long toast with the no-internet message when a received broadcast finds no network
 * through NetUtil, and only logs otherwise; it reads nothing from the intent, so every broadcast
 * it receives runs the check.
 */
package com.sytaren.ikomiks.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.sytaren.ikomiks.R;

public class WifiStateBroadcastReceiver extends BroadcastReceiver {

    public WifiStateBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.wtf("AAA Receiver of wifi state change");
        if (!NetUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, context.getString(R.string.nointernet), Toast.LENGTH_LONG).show();
        } else {
            LogUtil.wtf("AAA Internet available");
        }
    }
}
