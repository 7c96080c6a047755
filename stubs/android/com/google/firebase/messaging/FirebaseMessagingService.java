/*
 * Stand-in for Firebase's FirebaseMessagingService. No messages arrive from a cloud: whoever plays
 * the host hands tokens and messages to the registered service through onNewToken and
 * onMessageReceived. Like Firebase's own start-up provider, it makes sure the app is initialized.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.FirebaseApp;

public class FirebaseMessagingService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
