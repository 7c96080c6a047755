package in.co.gallenix.moryatools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

import stub.ShopServer;

/**
 * Drives the app as a user and its host (Android) would, against the stub shop server.
 */
@RunWith(ShopRunner.class)
public abstract class ShopTest {

    protected ShopServer server;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        server = ShopServer.start(80);
        app = RuntimeEnvironment.getApplication();
        // Each test is a new process on a device: the process lifecycle starts anew, and the host
        // creates the manifest's providers, which Robolectric does not.
        set(Class.forName("android.arch.lifecycle.LifecycleDispatcher"), null, "sInitialized", new AtomicBoolean());
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        set(ProcessLifecycleOwner.class, owner, "mStartedCounter", 0);
        set(ProcessLifecycleOwner.class, owner, "mResumedCounter", 0);
        set(ProcessLifecycleOwner.class, owner, "mPauseSent", true);
        set(ProcessLifecycleOwner.class, owner, "mStopSent", true);
        set(ProcessLifecycleOwner.class, owner, "mRegistry", new LifecycleRegistry(owner));
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "in.co.gallenix.moryatools.lifecycle-process");
        // The app keeps its session and cart in static fields, which outlive a test in this JVM.
        Constants.sUSER_ID = "";
        Constants.sUSER_TYPE = "U";
        ActivityViewOrder.arrayListOrder.clear();
        ActivityViewOrder.hashMap.clear();
    }

    private static void set(Class<?> type, Object target, String field, Object value) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    /**
     * Runs the main looper until the condition holds, giving background work real time and the
     * app's clock (animations, delayed messages) 20 ms a round.
     */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the screen's "Loading" dialog has come and gone. */
    protected static void waitLoaded() {
        waitUntil("loading to finish", () -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return !(latest instanceof ProgressDialog) || !latest.isShowing();
        });
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the activity to start another, and starts that one as the host would. */
    protected static Activity follow(Activity from) {
        return open(waitStarted(from));
    }

    /** Waits for the activity to start another, and gives its intent. */
    protected static Intent waitStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil("an activity started from " + from.getClass().getSimpleName(), () -> (next[0] = started(from)) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            assertNotNull("intent names no activity", intent.getComponent());
            return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app started, passing over the host's own permission screens. */
    private static Intent started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    /** The latest dialog the app showed, other than its "Loading" ones. */
    protected static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!(shown.get(i) instanceof ProgressDialog)) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Presses a dialog's button; the dialog hands the click on through the main looper. */
    protected static void press(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted(Activity from) {
        Intent intent = started(from);
        assertNotNull("no activity was started", intent);
        return intent;
    }

    protected static void assertStarted(Activity from, Class<?> expected) {
        assertEquals(expected.getName(), nextStarted(from).getComponent().getClassName());
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The list's row at this position, scrolled to as a user would. */
    protected static View row(Activity a, int listId, int position) {
        ListView list = a.findViewById(listId);
        waitUntil("row " + position, () -> {
            if (list.getChildCount() > 0 && list.getAdapter().getCount() > position
                    && (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition())) {
                list.setSelection(position);
            }
            return position >= list.getFirstVisiblePosition() && position - list.getFirstVisiblePosition() < list.getChildCount();
        });
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Clicks the view that shows this text, as a user taps a labelled control. */
    protected static void clickText(View root, String label) {
        View view = find(root, label);
        assertNotNull("nothing shows " + label, view);
        view.performClick();
    }

    protected static void clickText(Activity a, String label) {
        clickText(a.getWindow().getDecorView(), label);
    }

    private static View find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(toast()));
    }

    /** The texts that the view and its children show. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Opens the category list and the named category's products. */
    protected static ActivityProductList products(int category) {
        ActivityCategoryList categories = launch(ActivityCategoryList.class);
        View row = row(categories, R.id.listview, category);
        row.performClick();
        ActivityProductList list = (ActivityProductList) follow(categories);
        waitLoaded();
        return list;
    }

    protected static void quantity(Activity list, int position, String qty) {
        ((TextView) row(list, R.id.listview, position).findViewById(R.id.etQuantity)).setText(qty);
    }

    /** Puts 2 spades (10% off), 1 shear (25 off each) and 3 watering cans (no discount) in the cart. */
    protected static ActivityViewOrder fillCart() {
        ActivityProductList list = products(0);
        quantity(list, 0, "2");
        quantity(list, 1, "1");
        quantity(list, 2, "3");
        clickText(list, "Add to Cart");
        assertEquals("Products added in cart", toast());
        return (ActivityViewOrder) follow(list);
    }

    /** A user the service knows, logged in on this device as the login screen leaves it. */
    protected Map<String, String> loggedInAs(String type, String appType) {
        Map<String, String> user = new HashMap<>();
        user.put("uid", "" + (500 + server.table("users").size()));
        user.put("type", type);
        user.put("mobile", "98" + (76000000 + server.table("users").size()));
        user.put("password", "pass");
        user.put("name", "Test " + type);
        server.table("users").add(user);
        Constants.sUSER_ID = user.get("uid");
        Constants.sUSER_TYPE = appType;
        app.getSharedPreferences(Constants.PACKAGE_NAME, 0).edit().putString("userid", user.get("uid"))
                .putString("usertype", appType).putString("name", user.get("name")).commit();
        return user;
    }

    /**
     * A photo file of one colour, as a gallery app hands it over. (Robolectric's MediaStore, which
     * the app reads picked photos with, gives them back as 100 x 100 stand-ins.)
     */
    protected Uri photo(int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getCacheDir(), "picked" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Taps a button of the cart's footer, the list's last row. */
    protected static void cartButton(Activity cart, String label) {
        ListView list = cart.findViewById(R.id.listview);
        clickText(row(cart, R.id.listview, list.getAdapter().getCount() - 1), label);
    }

    /** Has the service answer this path with 503 Service Unavailable until the result is closed. */
    protected AutoCloseable unavailable(String path) throws ReflectiveOperationException {
        Field field = ShopServer.class.getDeclaredField("http");
        field.setAccessible(true);
        HttpServer http = (HttpServer) field.get(server);
        HttpContext context = http.createContext(path, exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        return () -> http.removeContext(context);
    }

    /**
     * Once the list's first row shows its 64 px photo, binds that row to the one at this position, as
     * a scrolling list reuses it, and waits for the loading image.
     */
    protected static void reusedRowShowsLoadingImage(Activity screen, int position) {
        View first = row(screen, R.id.listview, 0);
        ImageView image = first.findViewById(R.id.ivCategoryImage);
        waitForPhoto(image, 64);
        ListView rows = screen.findViewById(R.id.listview);
        rows.getAdapter().getView(position, first, rows);
        waitForPhoto(image, 48);
    }

    /** Waits until the image view shows a picture of this width (the placeholders are 48 wide). */
    protected static void waitForPhoto(ImageView view, int width) {
        waitUntil("a photo " + width + " wide", () -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width);
    }
}
