/*
 * Exercises the login screen and the screens reached from it: guest entry, customer and dealer
 * sign-up, and forgotten password. loginScreen and logIn wrap the common path of launching the
 * screen, waiting for its first load and typing credentials; follow returns the activity that the
 * last action started. Expected values come from the fake server's tables where those can change,
 * and from preferences and the static Constants fields for the logged-in state. Each sign-up test
 * fills the form and then logs in with the new details, so both the stored server row and the
 * login path are checked.
 */
package in.co.gallenix.moryatools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.ContactsContract;
import android.provider.Settings;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** Jobs 4 to 8: the login screen, guest, sign up and forgot password. */
public class LoginTest extends ShopTest {

    /**
     * The same preferences file that the app reads and writes.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences(Constants.PACKAGE_NAME, 0);
    }

    private ActivityLogin loginScreen() {
        ActivityLogin login = launch(ActivityLogin.class);
        // Waits for the screen's first load, which fills the download and live counts, before any
        // typing.
        waitLoaded();
        return login;
    }

    private Activity logIn(String mobile, String password) {
        ActivityLogin login = loginScreen();
        type(login, R.id.etUserName, mobile);
        type(login, R.id.etPassword, password);
        clickText(login, "Login");
        return follow(login);
    }

    @Test
    public void loginScreenShowsServiceCounts() {
        server.table("devices").add(new java.util.HashMap<>(Map.of("IMEIno", "device-a")));
        server.table("devices").add(new java.util.HashMap<>(Map.of("IMEIno", "device-a")));
        server.find("users", "uid", "101").put("Status", "1");
        ActivityLogin login = loginScreen();
        // Expected counts are computed from the tables; rows {device-a, device-a, device-b} give
        // two downloads, because duplicate IMEIs count once.
        long devices = server.table("devices").stream().map(d -> d.get("IMEIno")).distinct().count();
        long live = server.table("users").stream().filter(u -> "1".equals(u.get("Status"))).count();
        assertEquals("Total Download " + devices, text(login, R.id.tvDownloadCount));
        assertEquals("Total Live " + live, text(login, R.id.tvLiveCount));
    }

    @Test
    public void noNetworkShowsAlertThatReopensTheScreen() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityLogin login = launch(ActivityLogin.class);
        Dialog alert = dialog();
        assertTrue(alert.isShowing());
        clickText(alert.getWindow().getDecorView(), "Retry");
        // Retry starts the login screen again and dismisses the alert.
        assertStarted(login, ActivityLogin.class);
        assertTrue(!alert.isShowing());

        // With the network still gone, pressing Login shows the alert again.
        clickText(login, "Login");
        assertTrue(dialog().isShowing());
    }

    @Test
    public void loginStoresUserRecordsDeviceAndOpensHome() {
        // Contacts permissions let the login save the store's contact without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // The size before login is the index that the new device row must take.
        int devices = server.table("devices").size();
        Activity home = logIn("9000000002", "whole123");

        assertEquals(ActivityHome.class, home.getClass());
        assertEquals("W", Constants.sUSER_TYPE);
        assertEquals("102", Constants.sUSER_ID);
        assertEquals("W", prefs().getString("usertype", ""));
        assertEquals("Ganesh Wholesale", prefs().getString("name", ""));
        assertEquals("whole123", prefs().getString("password", ""));
        // The device row arrives after home has opened, so it is polled.
        waitUntil("the device record", () -> server.table("devices").size() == devices + 1);
        assertEquals("102", server.table("devices").get(devices).get("uid"));
        // The store's contact went to the phone's contacts.
        List<ContentProviderOperation> added = shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
        // Six operations make up the single contact batch.
        assertEquals(6, added.size());
        // Opening the login screen again adds no second copy (each batch would replace this record).
        loginScreen();
        assertSame(added, shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY));
    }

    @Test
    public void loginChecksFieldsAndShowsServiceMessage() {
        ActivityLogin login = loginScreen();
        clickText(login, "Login");
        // Empty fields fail on the device with a toast.
        assertEquals("Enter All Field !!", toast());

        type(login, R.id.etUserName, "9000000002");
        type(login, R.id.etPassword, "wrong");
        clickText(login, "Login");
        waitLoaded();
        assertEquals("Invalid Mobile No. or Password", toast());
        // The server's failure message is shown and no user id is set.
        assertEquals("", Constants.sUSER_ID);
    }

    @Test
    public void loginWithGpsOffAsksToEnableItFirst() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityLogin login = loginScreen();
        type(login, R.id.etUserName, "9000000001");
        type(login, R.id.etPassword, "super123");
        clickText(login, "Login");
        waitUntil("the GPS dialog", () -> dialog() instanceof AlertDialog);
        AlertDialog gps = (AlertDialog) dialog();
        // The credentials were accepted, so the user type is already set while the app waits for
        // GPS.
        assertEquals("S", Constants.sUSER_TYPE);

        // The positive button opens the system location settings.
        press(gps, DialogInterface.BUTTON_POSITIVE);
        android.content.Intent settings = nextStarted(login);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // The user turns GPS on in the settings and comes back.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The settings screen reports RESULT_CANCELED, and with GPS now on the login screen still
        // moves on to home.
        shadowOf(login).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertStarted(login, ActivityHome.class);
    }

    @Test
    public void guestOpensHomeWithoutUser() {
        // A stale user id proves that choosing Guest clears it.
        Constants.sUSER_ID = "102";
        ActivityLogin login = loginScreen();
        clickText(login, "Guest");
        assertStarted(login, ActivityHome.class);
        assertEquals("U", Constants.sUSER_TYPE);
        assertEquals("", Constants.sUSER_ID);
        // The "x" default shows that the key was written as empty, not left out.
        assertEquals("", prefs().getString("userid", "x"));
    }

    @Test
    public void customerSignsUpThenLogsIn() {
        ActivityLogin login = loginScreen();
        clickText(login, "Sign Up");
        // The sign-up dialog offers a customer form or a dealer form.
        clickText(dialog().getWindow().getDecorView(), "Customer");
        Activity form = follow(login);
        assertEquals(ActivityRegistration.class, form.getClass());

        type(form, R.id.etName, "Asha Patil");
        type(form, R.id.etEmail, "asha@example.com");
        type(form, R.id.etMobileNo, "9876500021");
        type(form, R.id.etAddress, "12 MG Road, Pune");
        click(form, R.id.etDOB);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // DatePicker months count from zero, so month 4 is May and the field shows a padded
        // day-month-year, 15-05-1990.
        picker.updateDate(1990, 4, 15);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("15-05-1990", text(form, R.id.etDOB));
        // A '+' and a space in the password must reach the server unchanged, since the later login
        // types them again.
        type(form, R.id.etPassword, "asha+pass 1");
        type(form, R.id.etConfPassword, "asha+pass 1");
        clickText(form, "Sign Up");
        waitLoaded();
        assertEquals("Registered successfully", toast());
        assertTrue(form.isFinishing());
        // The server stores the date in the same form that the field shows.
        assertEquals("15-05-1990", server.find("users", "mobile", "9876500021").get("dob"));

        Activity home = logIn("9876500021", "asha+pass 1");
        assertEquals(ActivityHome.class, home.getClass());
        // A customer sign-up logs in as type "U".
        assertEquals("U", Constants.sUSER_TYPE);
        assertEquals("Asha Patil", prefs().getString("name", ""));
    }

    @Test
    public void dealerSignsUpThenLogsIn() {
        ActivityLogin login = loginScreen();
        clickText(login, "Sign Up");
        clickText(dialog().getWindow().getDecorView(), "Dealer");
        Activity form = follow(login);
        assertEquals(ActivityDealerRegistration.class, form.getClass());
        fillDealer(form, "9876500031");
        clickText(form, "Sign Up");
        waitLoaded();
        assertEquals("Registered successfully", toast());
        assertTrue(form.isFinishing());

        logIn("9876500031", "dealer 1");
        assertEquals("D", Constants.sUSER_TYPE);
        assertEquals("Jadhav & Sons Hardware", prefs().getString("name", ""));
    }

    /**
     * Fills every field of the dealer form with valid values and matching passwords, so callers
     * vary only the mobile number.
     */
    static void fillDealer(Activity form, String mobile) {
        type(form, R.id.etName, "Jadhav & Sons Hardware");
        type(form, R.id.etEmail, "kisan@example.com");
        type(form, R.id.etMobileNo, mobile);
        type(form, R.id.etWhatsAppNo, mobile);
        type(form, R.id.etAddress1, "Shop 4, Market Yard");
        type(form, R.id.etAddress2, "Gultekdi");
        type(form, R.id.etCity, "Pune");
        type(form, R.id.etState, "Maharashtra");
        type(form, R.id.etGSTNo, "27ABCDE1234F1Z5");
        type(form, R.id.etPassword, "dealer 1");
        type(form, R.id.etConfPassword, "dealer 1");
    }

    @Test
    public void forgotPasswordChecksTheNumber() {
        ActivityForgetPassword screen = launch(ActivityForgetPassword.class);
        // Five digits fail the check on the device before any request.
        type(screen, R.id.etMobileNo, "12345");
        clickText(screen, "Submit");
        assertEquals("Enter Valid Mobile No", toast());

        type(screen, R.id.etMobileNo, "9876599999");
        clickText(screen, "Submit");
        waitLoaded();
        // A well-formed number that the server does not know gets the server's message.
        assertEquals("Invalid Mobile", toast());

        type(screen, R.id.etMobileNo, "9000000001");
        clickText(screen, "Submit");
        waitLoaded();
        // A registered number succeeds and the screen closes.
        assertEquals("Password has been sent to Register Email Successfully !!", toast());
        assertTrue(screen.isFinishing());
    }
}
