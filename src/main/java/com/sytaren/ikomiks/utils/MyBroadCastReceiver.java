/*
 * Refreshes the home screen badge on every broadcast it receives, whatever the intent holds;
 * activityHandler must hand it the HomeActivity before any broadcast arrives, since onReceive
 * calls setBadgeText on it.
 */
package com.sytaren.ikomiks.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sytaren.ikomiks.activities.HomeActivity;
import com.sytaren.ikomiks.fragments.ComicTabUpdates;

public class MyBroadCastReceiver extends BroadcastReceiver {
    HomeActivity home;
    ComicTabUpdates frag;

    public MyBroadCastReceiver() {
        LogUtil.wtf("initialize mybroadcastreceiver");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.wtf("Broadcast Receiver Firebase event");
        home.setBadgeText();

    }


    public void activityHandler(HomeActivity home) {
        this.home = home;
    }
}
