/*
 * Drives the home screen, its side drawer, the contact screen and the push-message service under
 * Robolectric. Each test sets up its user through shared preferences and the static Constants
 * fields, then launches an activity. It then taps views and asserts on toasts, dialogs, started
 * intents and the fake server's user rows. The drawerItem and started helpers reduce a drawer tap
 * to a short class name, or null when the app starts nothing. Checks on server rows poll with
 * waitUntil rather than asserting at once, since the rows change only after the tap has returned.
 */
package in.co.gallenix.moryatools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import in.co.gallenix.moryatools.fcm.MyFirebaseMessagingService;

/** Job 9 (home and its drawer), 25 (contact us), 27 (push messages) and 28 (share). */
public class HomeTest extends ShopTest {

    /**
     * Sets both the static user fields and the saved preferences, so a screen that reads either
     * source sees the same logged-in user; commit() writes synchronously, so the values are stored
     * before the next launch.
     */
    private void loggedIn(String uid, String type, String name) {
        Constants.sUSER_ID = uid;
        Constants.sUSER_TYPE = type;
        app.getSharedPreferences(Constants.PACKAGE_NAME, 0).edit().putString("userid", uid).putString("usertype", type)
                .putString("name", name).putString("password", "secret").commit();
    }

    /**
     * Taps the row at position the way the list's own click listener would receive it, with a
     * freshly built row view, and returns the intent that tap started, or null when it started
     * none.
     */
    private static Intent drawerItem(ActivityHome home, int position) {
        ListView drawer = home.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, 0);
        // getNextStartedActivity hands back and removes the oldest unread started intent, so each
        // call sees only what was started since the previous read.
        return shadowOf(home).getNextStartedActivity();
    }

    private static String started(Intent intent) {
        // Yields names relative to the package, such as ".ActivityOffers", and null for no intent,
        // so refusals and starts both compare with one assertEquals.
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    @Test
    public void guestSeesGuestHeaderAndIsRefusedLoginOnlyItems() {
        ActivityHome home = launch(ActivityHome.class);
        ListView drawer = home.findViewById(R.id.left_drawer);
        // The first child is the header row above the menu items.
        View header = drawer.getChildAt(0);
        assertEquals("Guest", texts(header).get(0));
        // A guest gets no profile link, so the update-profile view is hidden entirely, not just
        // left empty.
        assertEquals(View.GONE, header.findViewById(R.id.tvUpdateProfile).getVisibility());

        // These rows need a login: for each one nothing may start and the refusal toast must
        // appear, while the rows checked after the loop open without a login.
        for (int position : new int[]{2, 4, 5, 6}) {
            assertEquals(null, drawerItem(home, position));
            assertEquals("You are not authorised to view this. !!\nPlease do Login", toast());
        }
        assertEquals(".ActivityOffers", started(drawerItem(home, 1)));
        assertEquals(".ActivitySuccessful", started(drawerItem(home, 7)));
        assertEquals(".ActivityContactUs", started(drawerItem(home, 8)));
    }

    @Test
    public void userHomeOpensItemsAndReportsTokenStatusAndLocation() throws Exception {
        loggedIn("101", "S", "Shree Super Stockist");
        // Location permissions are granted up front so the home screen gets location fixes without
        // a runtime prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // FirebaseApp has to be initialised before FirebaseInstanceId.getInstance() is called.
        FirebaseApp.initializeApp(app);
        String token = FirebaseInstanceId.getInstance().getToken();
        // The stored registration token is the value the home screen must send as the user's
        // DeviceId, which the first wait below checks.
        app.getSharedPreferences(Constants.PACKAGE_NAME, 0).edit().putString("fcm_registration", token).commit();
        Map<String, String> user = server.find("users", "uid", "101");
        // Starting from "0" means the later wait for "1" can pass only if the home screen itself
        // marks the user live.
        user.put("Status", "0");

        ActivityController<ActivityHome> controller = Robolectric.buildActivity(ActivityHome.class).setup();
        ActivityHome home = controller.get();
        View header = ((ListView) home.findViewById(R.id.left_drawer)).getChildAt(0);
        assertEquals("Shree Super Stockist", texts(header).get(0));
        header.findViewById(R.id.tvUpdateProfile).performClick();
        assertEquals(".UpdateProfileActivity", started(shadowOf(home).getNextStartedActivity()));

        waitUntil("the device token", () -> token.equals(user.get("DeviceId")));
        waitUntil("the live status", () -> "1".equals(user.get("Status")));
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(18.52);
        here.setLongitude(73.85);
        // Feeds the fix through the shadow location manager, as the device would report it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        waitUntil("the location", () -> "73.85".equals(user.get("Longitude")));
        // The wait covers the longitude; the latitude from the same fix must be stored alongside
        // it.
        assertEquals("18.52", user.get("Latitude"));

        // A logged-in user may open every row that the guest test refused; rows 2 and 4 both lead
        // to the order history.
        assertEquals(".ActivityHistoryOrder", started(drawerItem(home, 2)));
        assertEquals(".ActivityHistoryOrder", started(drawerItem(home, 4)));
        assertEquals(".ActivityProductFeedback", started(drawerItem(home, 5)));
        assertEquals(".ActivityChangePassword", started(drawerItem(home, 6)));

        // Pausing and stopping, without destroying, must already flip the user back to offline.
        controller.pause().stop();
        waitUntil("the offline status", () -> "0".equals(user.get("Status")));

        // Once Home is gone, it sends no more locations.
        controller.destroy();
        // A new longitude and a current timestamp make this fix distinct from, and newer than, the
        // first one.
        here.setLongitude(72.88);
        here.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        waitUntil("a moment", () -> true);
        // Gives any late update time to reach the server before the unchanged longitude is
        // checked.
        Thread.sleep(500);
        assertEquals("73.85", user.get("Longitude"));
    }

    @Test
    public void menuButtonTogglesDrawerAndButtonsOpenScreens() {
        ActivityHome home = launch(ActivityHome.class);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The drawer slides while the screen is drawn.
        Canvas screen = new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888));
        click(home, R.id.ivDrawerMenu);
        // Each poll draws the window once, which moves the drawer's slide forward; isDrawerOpen
        // turns true only when the drawer has fully opened.
        waitUntil("the drawer to open", () -> {
            home.getWindow().getDecorView().draw(screen);
            return drawer.isDrawerOpen(Gravity.START);
        });
        click(home, R.id.ivDrawerMenu);
        // isDrawerVisible stays true while any part of the drawer is on screen, so this waits for
        // the close to finish.
        waitUntil("the drawer to close", () -> {
            home.getWindow().getDecorView().draw(screen);
            return !drawer.isDrawerVisible(Gravity.START);
        });

        // Each pair is a button's visible label and the short class name of the screen that button
        // must start.
        String[][] buttons = {{"Categories", ".ActivityCategoryList"}, {"New Arrivals", ".ActivityNewArrival"},
                {"Offers", ".ActivityOffers"}, {"Contact Us", ".ActivityContactUs"}};
        for (String[] button : buttons) {
            clickText(home, button[0]);
            assertEquals(button[1], started(shadowOf(home).getNextStartedActivity()));
        }
    }

    @Test
    public void shareAndLogout() {
        loggedIn("102", "W", "Ganesh Wholesale");
        ActivityHome home = launch(ActivityHome.class);
        // Position 9 shares the app: the started intent is a chooser that wraps the actual share
        // intent in EXTRA_INTENT.
        Intent chooser = drawerItem(home, 9);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the end of the text is checked, the store link built from the application id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=in.co.gallenix.moryatools"));

        drawerItem(home, 10);
        // The default "x" tells an empty stored password apart from a removed key, so logout must
        // overwrite the password with "" rather than remove it.
        assertEquals("", app.getSharedPreferences(Constants.PACKAGE_NAME, 0).getString("password", "x"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeWithoutNetworkShowsAlertThatReopensHome() {
        // A null active network makes the app see no connection when the screen starts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityHome home = launch(ActivityHome.class);
        // Retry must start the home screen afresh and dismiss the alert.
        clickText(dialog().getWindow().getDecorView(), "Retry");
        assertEquals(".ActivityHome", started(shadowOf(home).getNextStartedActivity()));
        assertFalse(dialog().isShowing());
    }

    @Test
    public void contactUsCallsWithPermissionAndOpensWhatsApp() {
        ActivityContactUs contact = launch(ActivityContactUs.class);
        // Without CALL_PHONE the first tap only asks for the permission.
        click(contact, R.id.img_call);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(contact).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once the permission is granted, the same tap places the call straight away with
        // ACTION_CALL to the store number.
        click(contact, R.id.img_call);
        Intent call = nextStarted(contact);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9876500000", call.getDataString());

        // The chat button targets the chat app's package and passes the same number, with 91 in
        // front and the chat domain after it, as the jid extra.
        click(contact, R.id.img_whatsUp);
        Intent chat = shadowOf(contact).getNextStartedActivity();
        assertEquals("com.whatsapp", chat.getComponent().getPackageName());
        assertEquals("919876500000@s.whatsapp.net", chat.getStringExtra("jid"));
    }

    @Test
    public void pushTokenIsStoredAndSentAndMessageNotifies() {
        loggedIn("102", "W", "Ganesh Wholesale");
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Confirms the manifest registers the service for the messaging event action within this
        // package, which is how the host finds it.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(event, 0);
        assertEquals(MyFirebaseMessagingService.class.getName(), found.get(0).serviceInfo.name);

        // The host hands the registered service its new token, then a message.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        String token = FirebaseInstanceId.getInstance().getToken();
        // A long token shows that a real token was issued and not an empty string.
        assertTrue(token.length() > 50);
        // onNewToken must both save the token to preferences and send it to the server as user
        // 102's DeviceId.
        service.onNewToken(token);
        assertEquals(token, app.getSharedPreferences(Constants.PACKAGE_NAME, 0).getString("fcm_registration", ""));
        waitUntil("the token on the server", () -> token.equals(server.find("users", "uid", "102").get("DeviceId")));

        Map<String, String> data = new HashMap<>();
        data.put("Title", "Diwali offer");
        data.put("Description", "20% off on all spades");
        // The Image field holds two comma-separated URLs, and the notification must still end up
        // with a big picture.
        data.put("Image", "http://api.shop.example/images/offer_1.png,http://api.shop.example/images/offer_2.png");
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both messages are read back under notification id 453, so the second one replaces the
        // first instead of adding another.
        Notification shown = shadowOf(nm).getNotification(453);
        assertEquals("Diwali offer", shadowOf(shown).getContentTitle().toString());
        assertEquals("20% off on all spades", shadowOf(shown).getContentText().toString());
        assertTrue(shadowOf(shown).getBigPicture() != null);
        // Tapping the notification opens the splash screen, through the intent saved inside its
        // PendingIntent.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ActivitySplashScreen.class.getName(), opens.getComponent().getClassName());

        // A later message without an image shows no picture.
        service.onMessageReceived(new RemoteMessage(Map.of("Title", "Shop closed Sunday", "Description", "Open Monday")));
        shown = shadowOf(nm).getNotification(453);
        assertEquals("Shop closed Sunday", shadowOf(shown).getContentTitle().toString());
        assertEquals(null, shadowOf(shown).getBigPicture());
    }
}
