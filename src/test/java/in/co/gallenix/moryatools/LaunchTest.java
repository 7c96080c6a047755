/*
 * Checks the first-run flow: the splash screen's permission request, the phone-number screen that
 * asks the server for an OTP, and the OTP screen that checks the typed pin. Each test launches one
 * screen and either types into its fields or answers its permission request by hand. It then
 * asserts on toasts, the started activity and the OTP saved in preferences. Server failures are
 * staged with unavailable(...) blocks, which hold only for the statements inside them.
 */
package in.co.gallenix.moryatools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1 to 3: the splash screen, phone verification and the OTP screen. */
public class LaunchTest extends ShopTest {

    /**
     * Launches the splash screen and answers its request with answer for each permission except
     * the first; with three asked and DENIED, results become {GRANTED, DENIED, DENIED}.
     */
    private Activity splashAnswered(int answer) {
        Activity splash = launch(ActivitySplashScreen.class);
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, answer);
        results[0] = PackageManager.PERMISSION_GRANTED; // WAKE_LOCK is granted at install
        // Passing the activity's own request code makes it treat this as the reply to its request.
        splash.onRequestPermissionsResult(ActivitySplashScreen.iRequestCode, asked, results);
        return splash;
    }

    @Test
    public void splashClosesWhenPermissionRefused() {
        Activity splash = splashAnswered(PackageManager.PERMISSION_DENIED);
        assertEquals("You Need to Accept Permission", toast());
        assertTrue(splash.isFinishing());

        // A cancelled request answers with no results.
        ActivitySplashScreen cancelled = launch(ActivitySplashScreen.class);
        cancelled.onRequestPermissionsResult(ActivitySplashScreen.iRequestCode, new String[0], new int[0]);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void splashOpensLoginOnceOtpWasVerified() {
        // A saved OTP marks the phone as already verified, so the splash skips verification and
        // opens the login screen.
        app.getSharedPreferences(Constants.PACKAGE_NAME, 0).edit().putString(Constants.OTP, "1234").commit();
        Activity splash = splashAnswered(PackageManager.PERMISSION_GRANTED);
        assertEquals(ActivityLogin.class, follow(splash).getClass());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void sendOtpOpensOtpScreenWithServersOtp() throws Exception {
        MobileVerificationActivity screen = launch(MobileVerificationActivity.class);
        // Nine digits are rejected on the device before any request; the ten-digit number below
        // passes.
        type(screen, R.id.et_verifimobileno, "987650001");
        click(screen, R.id.tv_sendotp);
        assertEquals("Please Enter Valid Phone Number", toast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        type(screen, R.id.et_verifimobileno, "9876500011");
        try (AutoCloseable down = unavailable("/service.asmx/getOTPNo")) {
            click(screen, R.id.tv_sendotp);
            waitForToast("Something went wrong!!");
            // The failed request must also close its progress dialog.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        click(screen, R.id.tv_sendotp);
        Activity otp = follow(screen);
        assertEquals(OtpVerificationActivity.class, otp.getClass());
        // The OTP handed to the next screen is the one the server generated for this number.
        assertEquals(server.otps.get("9876500011"), otp.getIntent().getStringExtra("OTP"));
    }

    @Test
    public void otpScreenChecksPinAndResendsOtp() throws Exception {
        // Seeds the server with the same OTP that the intent carries, so the screen and the server
        // start out agreeing.
        server.otps.put("9876500012", "1111");
        Intent intent = new Intent(app, OtpVerificationActivity.class).putExtra("OTP", "1111").putExtra("MOBILE", "9876500012");
        OtpVerificationActivity screen = launch(OtpVerificationActivity.class, intent);

        type(screen, R.id.app_pin, "2222");
        click(screen, R.id.tv_verify);
        assertEquals("Please enter valid otp ?", toast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        try (AutoCloseable down = unavailable("/service.asmx/getOTPNo")) {
            click(screen, R.id.tv_resend);
            waitForToast("Something went wrong!!");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        click(screen, R.id.tv_resend);
        waitLoaded();
        String fresh = server.otps.get("9876500012");
        // Resending replaces the server's OTP, after which the old pin 1111 no longer opens
        // anything.
        assertNotEquals("1111", fresh);
        type(screen, R.id.app_pin, "1111");
        click(screen, R.id.tv_verify);
        assertNull(shadowOf(screen).getNextStartedActivity());

        type(screen, R.id.app_pin, fresh);
        click(screen, R.id.tv_verify);
        assertStarted(screen, ActivityLogin.class);
        // The accepted pin is saved under Constants.OTP, which is what lets the splash screen skip
        // verification later.
        assertEquals(fresh, app.getSharedPreferences(Constants.PACKAGE_NAME, 0).getString(Constants.OTP, ""));
    }
}
