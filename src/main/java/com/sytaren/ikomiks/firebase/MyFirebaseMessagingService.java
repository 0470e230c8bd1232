/*
 * Turns each push message from Firebase Cloud Messaging into app-wide signals and a system
 * notification. onMessageReceived logs the payload, raises the stored badge count through
 * SessionStore, then passes the data map's title and body to sendNotification. That method builds
 * a ChapterUpdate from the comic_id and chapter_id entries, sends it in a global broadcast, sends
 * a separate local broadcast, and posts a notification that opens SplashActivity when tapped.
 */
package com.sytaren.ikomiks.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sytaren.ikomiks.R;
import com.sytaren.ikomiks.SessionStore;
import com.sytaren.ikomiks.activities.SplashActivity;
import com.sytaren.ikomiks.models.ChapterUpdate;
import com.sytaren.ikomiks.utils.LogUtil;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    String TAG = "SERVICE"+"Firebase";
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Read from the data map, which is filled whether or not a notification part exists; a
        // missing key gives null.
        String comicId = remoteMessage.getData().get("comic_id");
        LogUtil.wtf("Data Type comic id : " + comicId);
        // A data-only message has no notification part, so its body is logged only when present.
        if(comicId == null && remoteMessage.getNotification() != null)
            Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());

        Log.wtf(TAG, "From: " + remoteMessage.getFrom());
        if(remoteMessage.getNotification() != null)
            Log.wtf(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
        // The badge count rises once per received message, before any notification is built.
        SessionStore.addBadgeNumber(getApplicationContext());
        // Title and body come from the data map, not from the notification part.
        sendNotification(remoteMessage.getData().get("title"),remoteMessage.getData().get("body"),remoteMessage);
    }

    // Broadcasts the received chapter update and posts the notification
    private void sendNotification(String messageTitle, String messageBody,RemoteMessage remoteMessage) {
        Bundle b = new Bundle();
        Log.wtf("Firebase Value",remoteMessage.getData().get("chapter_id")+" "+remoteMessage.getData().get("comic_id"));
        Intent intent = new Intent(this, SplashActivity.class);

        ChapterUpdate chapterUpdate = new ChapterUpdate(remoteMessage.getData().get("comic_id"),remoteMessage.getData().get("chapter_id"));
        b.putParcelable("chapter_update",chapterUpdate);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, which each later call updates in place.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        // Receivers match on this action string and read the chapter_update parcelable from the
        // extras.
        Intent broadcast = new Intent("com.firebase.received");
        broadcast.putExtras(b);


        intent.setAction("waat");
        // Sent through the Context, so it reaches receivers registered system-wide, unlike the
        // local broadcast below.
        this.sendBroadcast(broadcast);
        LogUtil.wtf("afterinten");

        // Second, extra-free broadcast so update lists can reload; its receivers listen locally.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.updates.refresh"));
        LogUtil.wtf("after sendbroadcast");
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The vibrate array alternates wait and buzz times in milliseconds: wait 500, buzz 500,
        // wait 500, and so on.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setColor(getResources().getColor(R.color.colorBlack))
                .setContentTitle("iKomiks")
                .setContentText("body : "+messageBody)
                .setAutoCancel(true)
                .setVibrate(new long[]{500, 500,500,500,500})
                .setLights(Color.BLUE, 1, 1)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 0 makes each new message replace the previous notification instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
