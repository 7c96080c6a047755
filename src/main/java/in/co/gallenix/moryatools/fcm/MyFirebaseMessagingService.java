/*
 * Firebase messaging service that tells the server this device's push token and turns incoming
 * data messages into a system notification. onNewToken stores the current token in
 * Constants.sFCM_KEY, saves it to preferences when it is long enough, then sends it on a
 * background thread. onMessageReceived reads Title, Description and Image from the payload and
 * fetches the first image. It posts the notification under a fixed id, so each new message
 * replaces the last. Tapping the notification opens ActivitySplashScreen.
 */
package in.co.gallenix.moryatools.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.co.gallenix.moryatools.ActivitySplashScreen;
import in.co.gallenix.moryatools.Constants;
import in.co.gallenix.moryatools.R;
import in.co.gallenix.moryatools.util.gtCommanMethods;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "My Firebase Instance Id";
    /**
     * Used both on the builder and, on Android O and later, as the id of the channel the
     * notification is posted to.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "com.moryatools.app";
    private NotificationCompat.Builder mBuilder;
    private String title;
    private String message;
    private String image;
    private NotificationManager mNotificationManager;
    private Bitmap bitmap;


    private gtCommanMethods methods;
    private SharedPreferences sharedPref = null;

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);



        methods = new gtCommanMethods(MyFirebaseMessagingService.this);
        sharedPref = getApplicationContext().getSharedPreferences("in.co.gallenix.moryatools", Context.MODE_PRIVATE);

        Constants.sFCM_KEY = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "onNewToken: " + FirebaseInstanceId.getInstance().getToken());
        Log.d(TAG, "onTokenRefresh: " + Constants.sFCM_KEY);
        // Only a token longer than 50 characters is saved; a shorter one leaves the earlier saved
        // value, and the request below sends that value.
        if (Constants.sFCM_KEY.length() > 50) {
            sharedPref.edit().putString("fcm_registration", Constants.sFCM_KEY).commit();
        }

        sendUpdatedFCMkey();

    }

    private void sendUpdatedFCMkey() {


        // Reads methods and sharedPref, which are assigned in onNewToken, so both must be set
        // before this runs.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                if (Constants.sUSER_ID.length() > 0) {
                    Log.d(TAG, "run: " + sharedPref.getString("fcm_registration", ""));
                }


                // The request is sent even with an empty user id; the check above only controls
                // the log line.
                methods.connectLong(
                        "http://api.example/service.asmx/UserDeviceIdUpdate" + "?UserId=" +
                                Constants.sUSER_ID + "" +
                                "&UserType=" +
                                Constants.sUSER_TYPE +
                                "&DeviceId=" + sharedPref.getString("fcm_registration", ""));

            }
        });
        thread.start();
    }



    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        System.out.println("Data=>>>>" + remoteMessage.getData());
        Intent intent = new Intent(MyFirebaseMessagingService.this, ActivitySplashScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every message share one pending intent
        // rather than create a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // With an empty data payload, title and message keep their values from the previous
        // message, since they are fields; the picture is only ever this message's own.
        bitmap = null;
        if (remoteMessage.getData().size() > 0) {
            title = remoteMessage.getData().get("Title");
            message = remoteMessage.getData().get("Description");
            image = remoteMessage.getData().get("Image");


            try {
                // A missing Image key gives null, which throws here and is caught below, so the
                // picture stays null; only the first comma-separated entry is used.
                String[] img = image.split(",");
                // Entries of six characters or fewer are not fetched: an Image of "a.jpg" has
                // length 5 and is skipped, and "" splits to [""] of length 0.
                if(img[0].length()>6) {
                    // The download runs on the thread that called onMessageReceived; if it fails,
                    // it returns null and the notification has no picture.
                    bitmap = getBitmapfromUrl(img[0]);
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }

        mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            mBuilder.setLargeIcon(icon);
        } else {
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            mBuilder.setLargeIcon(icon);
        }
        mBuilder.setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null))
                .setContentIntent(pendingIntent);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification is shown only on a channel, so the channel, named after
        // this message's title, is created before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, title, importance);
            mChannel.setDescription("msg");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
        // Fixed id 453 makes each message replace the notification already shown instead of adding
        // another.
        mNotificationManager.notify(453, mBuilder.build());
    }

    // Downloads the image at the given URL and decodes it into a bitmap
    public Bitmap getBitmapfromUrl(String imageUrl) {
        // Any failure, such as a malformed URL or a network error, is caught and returns null.
        // decodeStream also gives null for data it cannot decode.
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bmp = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bmp;
        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }

}
