/*
 * Firebase messaging service that reacts to a refreshed push token by putting the current token
 * into the shared Constants.sFCM_KEY field and logging it. onNewToken also builds the
 * gtCommanMethods helper and opens the app's private preferences. The request helper below reads
 * both, so onNewToken must run before it. That helper sends the user id, the user type and the
 * token saved under fcm_registration as query parameters on a background thread.
 */
package in.co.gallenix.moryatools.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import in.co.gallenix.moryatools.Constants;
import in.co.gallenix.moryatools.util.gtCommanMethods;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    private static final String TAG = "My Firebase Instance Id";
    private gtCommanMethods methods;
    private SharedPreferences sharedPref = null;

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        methods = new gtCommanMethods(MyFirebaseInstanceIDService.this);
        sharedPref = getApplicationContext().getSharedPreferences("in.co.gallenix.moryatools", Context.MODE_PRIVATE);

        // The token comes from FirebaseInstanceId, not from the s argument passed in.
        Constants.sFCM_KEY = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "onNewToken: " + FirebaseInstanceId.getInstance().getToken());
        Log.d(TAG, "onTokenRefresh: " + Constants.sFCM_KEY);
        if (Constants.sFCM_KEY.length() > 0) {
        }


    }

    private void sendUpdatedFCMkey() {


        // Runs off the calling thread, so the network request does not block the service callback.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                if (Constants.sUSER_ID.length() > 0) {
                    Log.d(TAG, "run: " + sharedPref.getString("fcm_registration", ""));
                }


                // Values are joined into the query string as they are, with no URL encoding.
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
}
