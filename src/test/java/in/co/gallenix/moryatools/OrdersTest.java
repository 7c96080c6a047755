/*
 * Follows an order from the cart through history, details, payment attachment and tracking,
 * against the fake server. orderDetails places a dealer order through the cart, opens the history
 * and taps the newest row; both tests start from the details screen it returns. Native graphics
 * mode gives real bitmaps, so the picked payment photo can be decoded and shown. The tracking
 * check compares the downloaded file byte for byte with the image the server stored for the latest
 * invoice.
 */
package in.co.gallenix.moryatools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** Jobs 18 to 20: order history and details, payment attach, track order. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersTest extends ShopTest {

    /** Places an order through the cart and opens its details from the order history. */
    private ActivityHistoryOrderDetail orderDetails() {
        // Dealer prices apply to this cart.
        loggedInAs("dealer", "D");
        ActivityViewOrder cart = fillCart();
        cartButton(cart, "Place Order");
        waitStarted(cart);

        ActivityHistoryOrder history = launch(ActivityHistoryOrder.class);
        waitLoaded();
        // The newest order is both the first history row and the last row in the server table, and
        // matching their ids proves it.
        View row = row(history, R.id.listview, 0);
        List<Map<String, String>> orders = server.table("orders");
        Map<String, String> order = orders.get(orders.size() - 1);
        assertEquals(order.get("UniqueID"), ((TextView) row.findViewById(R.id.tvOrderID)).getText().toString());
        row.performClick();
        ActivityHistoryOrderDetail details = (ActivityHistoryOrderDetail) follow(history);
        waitLoaded();
        return details;
    }

    @Test
    public void historyRowOpensOrderDetailsWithTotals() {
        ActivityHistoryOrderDetail details = orderDetails();
        // Dealer prices: 2 x 200 less 10%, 120 less 25, 3 x 80.
        assertEquals("Total Quantity : 6", text(details, R.id.tvTotalQty));
        assertEquals("Total Amount : 695.0", text(details, R.id.tvTotalAmnt));
        assertEquals("Payable Amount : 695.0 Rs", text(details, R.id.tvPayableAmnt));
        // Row 1 is the second line of the order.
        View line = row(details, R.id.listview, 1);
        assertEquals("Pruning Shear", ((TextView) line.findViewById(R.id.tvProductName)).getText().toString());
        assertEquals("120", ((TextView) line.findViewById(R.id.tvRate)).getText().toString());
        assertEquals("120.0", ((TextView) line.findViewById(R.id.tvAmount)).getText().toString());
    }

    @Test
    public void paymentPhotoIsSentAndTrackOrderDownloadsIt() throws Exception {
        ActivityHistoryOrderDetail details = orderDetails();
        clickText(details, "Track Order");
        ActivityTrackOrder empty = (ActivityTrackOrder) follow(details);
        waitLoaded();
        // Before any payment, tracking has no image to download.
        clickText(empty, "Download");
        assertEquals("No Image Found !!", toast());

        clickText(details, "Attach Payment");
        ActivityPaymentAttach attach = (ActivityPaymentAttach) follow(details);
        clickText(attach, "Submit");
        // Submit needs a photo first.
        assertEquals("Attch Photo to Submit", toast());

        click(attach, R.id.ivPhoto);
        // The gallery choice starts a chooser.
        dialog().findViewById(R.id.liGallery).performClick();
        Intent pick = nextStarted(attach);
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        // The gallery app hands back the photo the user picked.
        shadowOf(attach).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo(60, 40, Color.BLUE)));
        // Waits until the image view shows the decoded photo.
        waitForPhoto(attach.findViewById(R.id.ivPhoto), 100);
        type(attach, R.id.etText, "Paid by UPI");
        // With the upload endpoint failing, the screen stays open for another try.
        try (AutoCloseable down = unavailable("/service.asmx/Insert_OrderInvoiceImage")) {
            clickText(attach, "Submit");
            waitLoaded();
            assertEquals("Something went wrong!!", toast());
            assertFalse(attach.isFinishing());
        }
        clickText(attach, "Submit");
        waitLoaded();
        assertEquals("Payment details sent successfully", toast());
        assertTrue(attach.isFinishing());
        List<Map<String, String>> invoices = server.table("invoices");
        assertEquals("Paid by UPI", invoices.get(invoices.size() - 1).get("Title"));

        ActivityTrackOrder track = launch(ActivityTrackOrder.class);
        waitLoaded();
        // Clearing toasts first lets toast() return null until the download reports.
        ShadowToast.reset();
        clickText(track, "Download");
        // The tap returns at once; the download runs off the UI thread and tells when it is done.
        assertNull(toast());
        waitUntil("the download", () -> toast() != null);
        String shown = toast();
        assertTrue(shown, shown.startsWith("Image Download Done. !! \n"));
        // The toast's second line is the path of the saved file.
        File saved = new File(shown.substring(shown.indexOf('\n') + 1));
        // A second download at once keeps the first file.
        ShadowToast.reset();
        clickText(track, "Download");
        waitUntil("the second download", () -> toast() != null);
        // Both toasts share the same prefix, so the first toast's newline position also splits the
        // second.
        File again = new File(toast().substring(shown.indexOf('\n') + 1));
        // The second download lands in a new file instead of overwriting the first.
        assertTrue(again.exists() && !again.equals(saved));
        // The first file must hold exactly the bytes the server stored for the latest invoice's
        // image.
        assertArrayEquals(server.images.get(invoices.get(invoices.size() - 1).get("Image")), Files.readAllBytes(saved.toPath()));
    }
}
