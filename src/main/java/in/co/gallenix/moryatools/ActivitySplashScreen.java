/*
 * Shows a splash layout and, on Android 6.0 and later, requests a fixed set of runtime permissions
 * when fine location is not yet granted. After a two-second pause it opens either the mobile
 * verification screen or the login screen. The choice rests on the OTP value read from shared
 * preferences in onCreate: an empty value leads to verification, any other value to login.
 * afterPermission is the one continuation for the already-granted path, for older Android
 * versions, and for a granted permission result. A denied fine-location result ends the activity
 * instead.
 */
package in.co.gallenix.moryatools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;

public class ActivitySplashScreen extends Activity {
    private SharedPreferences sharedPref = null;
    /**
     * Request code that onRequestPermissionsResult matches to recognise this screen's permission
     * prompt.
     */
    public static final int iRequestCode = 1209;
    public static final int iRequestRegistration = 1211;
    /**
     * Read once in onCreate; the welcome thread uses this snapshot to pick the next screen.
     */
    String otp = "";
    /**
     * All of these are requested together, but only ACCESS_FINE_LOCATION decides whether the app
     * continues.
     */
    private final String[] saPermission = new String[]{Manifest.permission.WAKE_LOCK,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        sharedPref = getApplicationContext().getSharedPreferences("in.co.gallenix.moryatools", Context.MODE_PRIVATE);
        otp = sharedPref.getString(Constants.OTP, "");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Fine location is the only gate; if it is already granted, the other permissions are
            // not requested again.
            if (ContextCompat.checkSelfPermission(ActivitySplashScreen.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions( this, saPermission, iRequestCode);
            } else {
                afterPermission();
            }
        } else {
            afterPermission();
        }
    }

    private void afterPermission() {
        // Firebase is initialised before the timed navigation starts.
        FirebaseApp.initializeApp(this);
        Thread welcomeThread = new Thread() {

            @Override
            public void run() {
                try {
                    super.run();
                    // Sleeps on a separate thread so the splash stays responsive. If the sleep is
                    // interrupted, the exception is swallowed and no next screen is opened.
                    sleep(2000);
                    if (TextUtils.isEmpty(otp)) {
                        Intent intent = new Intent(ActivitySplashScreen.this, MobileVerificationActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(ActivitySplashScreen.this, ActivityLogin.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {

                }
            }
        };
        welcomeThread.start();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == iRequestCode) {
            // The fine-location result is found by that permission's position in the permissions
            // array. An empty grantResults, as when the prompt is interrupted, counts as a denial.
            if (grantResults.length == 0 || grantResults[java.util.Arrays.asList(permissions).indexOf(Manifest.permission.ACCESS_FINE_LOCATION)] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, "You Need to Accept Permission", Toast.LENGTH_LONG).show();
                finish();
            } else {
                afterPermission();
            }
        }
    }
}
