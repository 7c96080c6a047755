/*
 * Drives the catalogue screens against the test service: product list into details, quantity and
 * price maths, adding to the cart, video links, the full-screen photo pager with zoom and drag,
 * offers, and new arrivals. Screens that read static fields get them set before launch. Touch
 * input is sent as MotionEvents built by pinch and drag to the outer ViewPager, so each gesture
 * passes through the pager's interception exactly as a finger's would. Asserted values come from
 * products, offers and arrivals that the service tables already hold.
 */
package in.co.gallenix.moryatools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import in.co.gallenix.moryatools.photoview.PhotoView;

/** Jobs 12 to 14 (product details, video, zoomable photo), 23 (offers) and 24 (new arrivals). */
public class CatalogTest extends ShopTest {

    /**
     * The details screen reads the product id from a static field, so it must be set before the
     * launch.
     */
    private ActivityProductDetails details(String productId) {
        ActivityProductDetails.sProductID = productId;
        ActivityProductDetails screen = launch(ActivityProductDetails.class);
        waitLoaded();
        return screen;
    }

    @Test
    public void productRowOpensDetailsThatAddToCart() {
        // The buyer type and the list's category are static fields read when the screen starts, so
        // they are set first.
        Constants.sUSER_TYPE = "D";
        ActivityProductList.iState = 0;
        ActivityProductList.sCategoryID = "1";
        ActivityProductList list = launch(ActivityProductList.class);
        row(list, R.id.listview, 0).performClick();
        ActivityProductDetails screen = (ActivityProductDetails) follow(list);
        waitLoaded();
        assertEquals("Garden Spade", text(screen, R.id.tvName));
        assertEquals("Garden Tools", text(screen, R.id.tvTitle));
        // The labels must match exactly, spacing and unit text included.
        assertEquals("GST: 18 %", text(screen, R.id.tvGST));
        assertEquals(" Available Qty : 50", text(screen, R.id.tvAvailableQty));
        assertEquals("200 Rs.", text(screen, R.id.tvActualPrice));
        assertEquals("Discount 10% Rs.", text(screen, R.id.tvDiscount));
        // This product has two images, so the slider has two pages.
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.slider)).getAdapter().getCount());

        // Three increases and one decrease leave 2 units, and 2 × 200 gives "400.0".
        click(screen, R.id.ivAddQnty);
        click(screen, R.id.ivAddQnty);
        click(screen, R.id.ivAddQnty);
        click(screen, R.id.ivRemoveQnty);
        assertEquals("Price : 400.0 Rs.", text(screen, R.id.tvTotalAmnt));
        // 51 is one more than the 50 available, so the add is refused.
        type(screen, R.id.etQuantity, "51");
        clickText(screen, "Add to Cart");
        assertEquals("Enter Quantity not available in stock", toast());

        type(screen, R.id.etQuantity, "4");
        // Typing a quantity updates the total straight away: 4 × 200 = 800.0.
        assertEquals("Price : 800.0 Rs.", text(screen, R.id.tvTotalAmnt));
        clickText(screen, "Add to Cart");
        assertStarted(screen, ActivityViewOrder.class);
        // The dealer price, 10% off.
        assertEquals("80.0", ActivityViewOrder.hashMap.get("11").getDiscountAmount());
        // 800 minus the 80 discount leaves 720.0.
        assertEquals("720.0", ActivityViewOrder.hashMap.get("11").getTotalAmount());
    }

    @Test
    public void detailsShowOrHideDiscountAndApplyFixedOne() {
        // Product 13 has no discount, so the discount line is hidden and the price shown after
        // discount is the plain 100.
        ActivityProductDetails can = details("13");
        assertEquals(View.GONE, can.findViewById(R.id.tvDiscount).getVisibility());
        assertEquals("100 Rs.", text(can, R.id.tvAfterDiscountPrice));

        ActivityProductDetails shear = details("12");
        assertEquals(View.VISIBLE, shear.findViewById(R.id.tvDiscount).getVisibility());
        // Product 12 takes a fixed sum off each unit: 2 units with 25 off each give 50.0 off and
        // 250.0 to pay, from a gross of 300.0.
        type(shear, R.id.etQuantity, "2");
        clickText(shear, "Add to Cart");
        assertEquals("50.0", ActivityViewOrder.hashMap.get("12").getDiscountAmount());
        assertEquals("250.0", ActivityViewOrder.hashMap.get("12").getTotalAmount());
        // The cart and home icons each start their own screen.
        click(shear, R.id.ivCart);
        assertStarted(shear, ActivityViewOrder.class);
        click(shear, R.id.ivHome);
        assertStarted(shear, ActivityHome.class);
    }

    @Test
    public void detailsOfAProductTheServiceNoLongerHoldsClose() {
        // For an id the service does not hold, the screen shows the error and closes itself.
        ActivityProductDetails gone = details("99");
        assertEquals("Something went wrong!!", toast());
        assertTrue(gone.isFinishing());
    }

    @Test
    public void videoLinkOpensPlayerForItsUrl() {
        ActivityProductDetails screen = details("11");
        // Product 11 has two videos, so the third link is hidden.
        assertEquals("How to dig", text(screen, R.id.tvVideo1));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvVideo2).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tvVideo3).getVisibility());
        click(screen, R.id.tvVideo2);
        Activity player = follow(screen);
        assertEquals(VideoPlayActivity.class, player.getClass());
        WebView web = player.findViewById(R.id.youTubeWebView);
        // The player loads an iframe page for the second video's URL, built with
        // loadDataWithBaseURL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<iframe src=\"http://videos.example/embed/spade-care\""));
    }

    @Test
    public void sliderOpensFullScreenPhotosThatZoomAndDrag() {
        ActivityProductDetails screen = details("11");
        ViewPager slider = screen.findViewById(R.id.slider);
        // The pager fills its pages after layout, so the test waits for a child before clicking.
        waitUntil("the slider's pages", () -> slider.getChildCount() > 0);
        slider.getChildAt(0).performClick();
        Dialog pager = dialog();
        ViewPager pages = pager.findViewById(R.id.viewPager);
        assertEquals(2, pages.getAdapter().getCount());
        waitUntil("the first page", () -> pages.getChildCount() > 0);
        // Each page is tagged with its position, which is how the first photo is found.
        PhotoView photo = pages.findViewWithTag(0).findViewById(R.id.photo_view);
        // Waits until the real image has loaded, so the matrix values measure that image.
        waitUntil("the photo", () -> photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() > 10);

        // Gestures go through the pager, as the fingers do: a sideways pinch zooms the photo.
        float[] before = values(photo);
        // Spreads the fingers from 100 to 300 pixels apart.
        pinch(pages, 100, 300);
        float[] zoomed = values(photo);
        // The zoom must grow by more than half. The photo caps its scale at 3.
        assertTrue("zoomed in", zoomed[Matrix.MSCALE_X] > before[Matrix.MSCALE_X] * 1.5f);
        // During the pinch the photo keeps the gesture, so the pager must not scroll.
        assertEquals(0, pages.getScrollX());
        // A zoomed photo pans; only at its edge does the drag turn the page.
        drag(pages, 80, 1);
        // Within a pixel, the photo moved the full 80 and was not clamped, because it is wider
        // than the view.
        assertEquals(zoomed[Matrix.MTRANS_X] + 80, values(photo)[Matrix.MTRANS_X], 1f);
        assertEquals(0, pages.getScrollX());
        // A leftward drag of three pager widths first pans the photo to its right edge. Once the
        // photo stops moving, the pager takes the drag and turns to page 1.
        drag(pages, -pages.getWidth() * 3, 12);
        assertEquals(1, pages.getCurrentItem());
    }

    /**
     * Reads the nine values of the matrix the photo is drawn with. The indices are the Matrix
     * constants.
     */
    private static float[] values(PhotoView photo) {
        float[] values = new float[9];
        photo.getImageMatrix().getValues(values);
        return values;
    }

    /** Two fingers spread from span apart to wider apart, about the view's middle. */
    private static void pinch(View view, int from, int to) {
        long down = SystemClock.uptimeMillis();
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        // Only the first finger goes down here, at the left end of the starting span.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, cx - from / 2f, cy, 0));
        // Eleven events 10 ms apart. The half-distance grows linearly, from 50 at step 0 to 150 at
        // step 10 for a 100-to-300 pinch.
        for (int step = 0, t = 10; step <= 10; step++, t += 10) {
            float half = (from + (to - from) * step / 10f) / 2;
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = cx - half;
            at[0].y = cy;
            at[1].x = cx + half;
            at[1].y = cy;
            // Step 0 puts the second finger down. Its pointer index, 1, goes in the action's index
            // bits.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + t, action, 2, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    private static void drag(View view, float dx, int steps) {
        // The timestamps start a second ahead of the clock.
        long down = SystemClock.uptimeMillis() + 1000;
        float y = view.getHeight() / 2f, x = view.getWidth() / 2f;
        // The pinch never lifted its fingers, so this UP first ends that gesture and the drag
        // starts fresh.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= steps; step++) {
            // The x positions are evenly spaced and 20 ms apart. The last move reaches x + dx.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * step, MotionEvent.ACTION_MOVE, x + dx * step / steps, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * steps + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void offersListAndImagePager() {
        // The rows come from the service's offers.
        ActivityOffers offers = launch(ActivityOffers.class);
        waitLoaded();
        View first = row(offers, R.id.listview, 0);
        assertEquals("Monsoon Sale", ((TextView) first.findViewById(R.id.tvTitle)).getText().toString());
        // The row's picture must finish loading at a width of 64.
        waitForPhoto(first.findViewById(R.id.ivCategoryImage), 64);
        assertEquals("Rs. 25 off every pruning shear", ((TextView) row(offers, R.id.listview, 1).findViewById(R.id.tvShortDesc)).getText().toString());
        first.performClick();
        // Tapping an offer opens a dialog pager of its two images.
        assertEquals(2, ((ViewPager) dialog().findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void newArrivalsListAndImagePager() {
        // New arrivals come from the service's "arrivals" table.
        ActivityNewArrival arrivals = launch(ActivityNewArrival.class);
        waitLoaded();
        View first = row(arrivals, R.id.listview, 0);
        assertEquals("Claw Hammer", ((TextView) first.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("New forged steel hammer", ((TextView) first.findViewById(R.id.tvShortDesc)).getText().toString());
        first.performClick();
        ViewPager pages = dialog().findViewById(R.id.viewPager);
        assertEquals(2, pages.getAdapter().getCount());
        click(arrivals, R.id.ivCart);
        assertStarted(arrivals, ActivityViewOrder.class);

        // A row reused for an arrival with no picture shows the loading image, not the old picture.
        Map<String, String> gloves = new LinkedHashMap<>(server.table("arrivals").get(0));
        // A copy of the first arrival with an empty image name, so the test can see which picture
        // a reused row shows.
        gloves.put("imagename", "");
        server.table("arrivals").add(gloves);
        // The copy is removed even if the check fails, so other tests see the table unchanged.
        try {
            reusedRowShowsLoadingImage(launch(ActivityNewArrival.class), 1);
        } finally {
            server.table("arrivals").remove(gloves);
        }
    }
}
