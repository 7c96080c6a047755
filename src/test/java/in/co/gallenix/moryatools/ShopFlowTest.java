/*
 * Walks the shop from the category list through the product list and cart to the bank-details
 * screen after an order. The cart is held in the static ActivityViewOrder.arrayListOrder and
 * hashMap, which ShopTest clears before each test; fillCart puts three products in it. Most tests
 * read toasts and started intents right after a click. Waits are used where work happens in the
 * background: server calls, search filtering and image loading. Tests that add rows to the stub
 * server remove them again or only append.
 */
package in.co.gallenix.moryatools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import in.co.gallenix.moryatools.parcable.Products_Parcable;

/** Jobs 10, 11, 15, 16 and 17: categories, the product list, the cart, ordering and bank details. */
public class ShopFlowTest extends ShopTest {

    @Test
    public void categoryRowOpensItsProducts() {
        ActivityCategoryList categories = launch(ActivityCategoryList.class);
        // With the cart empty, View Cart only toasts, while History still opens the order history.
        clickText(categories, "View Cart");
        assertEquals("No Product in Cart !!", toast());
        clickText(categories, "History");
        assertStarted(categories, ActivityHistoryOrder.class);
        clickText(categories, "Clear Cart");
        assertEquals("Order Has been Cleared !!", toast());
        // Row 1 is "Hand Tools". Clicking it opens the product list titled with the category name,
        // which holds a single product.
        View row = row(categories, R.id.listview, 1);
        assertEquals("Hand Tools", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        row.performClick();
        ActivityProductList list = (ActivityProductList) follow(categories);
        waitLoaded();
        assertEquals("Hand Tools", list.getTitle().toString());
        assertEquals("Claw Hammer", ((TextView) row(list, R.id.listview, 0).findViewById(R.id.tvProductName)).getText().toString());
        assertEquals(1, ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount());

        // A row reused for a category with no picture shows the loading image, not the old picture.
        Map<String, String> gear = new LinkedHashMap<>(server.find("categories", "cid", "3"));
        gear.put("cid", "4");
        gear.put("imagename", "");
        server.table("categories").add(gear);
        // The finally block removes the added row even if the check fails, so later tests see the
        // original table.
        try {
            reusedRowShowsLoadingImage(launch(ActivityCategoryList.class), 3);
        } finally {
            server.table("categories").remove(gear);
        }
    }

    @Test
    public void productListShowsRowsAmountsAndSearch() {
        // Category 0 holds the spade (250), shear (150) and watering can (100); row 3 is out of
        // stock.
        ActivityProductList list = products(0);
        View spade = row(list, R.id.listview, 0);
        assertEquals("250\nRs.", ((TextView) spade.findViewById(R.id.tvRate)).getText().toString());
        assertEquals("GST 18 %", ((TextView) spade.findViewById(R.id.tvGST)).getText().toString());
        assertEquals("Avl Qty: 50", ((TextView) spade.findViewById(R.id.tvAvlQty)).getText().toString());
        quantity(list, 0, "2");
        quantity(list, 2, "1");
        // Amount is 2 × 250 + 1 × 100 = 600.00, before any discount.
        assertEquals("Amount : 600.00 Rs.", text(list, R.id.tvDetail));
        // A quantity of "-" is not a number, so that row adds nothing and the amount stays 600.00.
        quantity(list, 1, "-");
        assertEquals("Amount : 600.00 Rs.", text(list, R.id.tvDetail));

        Toolbar toolbar = list.findViewById(R.id.toolbar_productList);
        SearchView search = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.nav_search));
        search.setQuery("HOSE", false);
        ListView rows = list.findViewById(R.id.listview);
        // Filtering finishes later, so the test waits for one row. "HOSE" matching "Garden Hose"
        // shows the search ignores case.
        waitUntil("the search", () -> rows.getAdapter().getCount() == 1);
        assertEquals("Garden Hose", ((TextView) row(list, R.id.listview, 0).findViewById(R.id.tvProductName)).getText().toString());
    }

    @Test
    public void productListChecksAndNavigation() {
        ActivityProductList list = products(0);
        // With no quantity in any row, Add to Cart is refused.
        clickText(list, "Add to Cart");
        assertEquals("Please Add Quantity", toast());
        // Asking for an out-of-stock product refuses the whole add, and nothing reaches the cart.
        quantity(list, 3, "1");
        clickText(list, "Add to Cart");
        assertEquals("Some Products are not available in Stocks", toast());
        assertTrue(ActivityViewOrder.arrayListOrder.isEmpty());

        shadowOf(list).clickMenuItem(R.id.nav_cart);
        assertStarted(list, ActivityViewOrder.class);
        shadowOf(list).clickMenuItem(android.R.id.home);
        assertStarted(list, ActivityHome.class);

        // Category 2, Power Tools, has no products, so the list is hidden and a message names the
        // category.
        ActivityProductList empty = products(2);
        assertEquals("No Data Found for Power Tools", text(empty, R.id.tvNoData));
        assertEquals(View.GONE, empty.findViewById(R.id.listview).getVisibility());
    }

    @Test
    public void addToCartAppliesEachDiscountRuleAndTotals() {
        ActivityViewOrder cart = fillCart();
        Map<String, Products_Parcable> items = ActivityViewOrder.hashMap;
        // 10% of 2 x 250, 25 off each shear, nothing off the cans.
        assertEquals("50.0", items.get("11").getDiscountAmount());
        assertEquals("450.0", items.get("11").getTotalAmount());
        assertEquals("25.0", items.get("12").getDiscountAmount());
        assertEquals("125.0", items.get("12").getTotalAmount());
        assertEquals("0", items.get("13").getDiscountAmount());
        assertEquals("300.0", items.get("13").getTotalAmount());

        // Quantity is 2 + 1 + 3 = 6. Total is the pre-discount 500 + 150 + 300 = 950. Payable is
        // 450 + 125 + 300 = 875.
        assertEquals("Total Quantity   :     6", text(cart, R.id.tvTotalQty));
        assertEquals("Total Amount   :     950.0 Rs.", text(cart, R.id.tvTotalAmnt));
        assertEquals("Payable Amount   :     875.0 Rs.", text(cart, R.id.tvPayableAmnt));
        View spade = row(cart, R.id.listview, 0);
        assertEquals("10% Off", ((TextView) spade.findViewById(R.id.tvDiscount)).getText().toString());
        assertEquals("450.0", ((TextView) spade.findViewById(R.id.tvActualAmount)).getText().toString());
    }

    @Test
    public void cartUpdatesRemovesAndCancels() {
        ActivityViewOrder cart = fillCart();
        View shear = row(cart, R.id.listview, 1);
        ((TextView) shear.findViewById(R.id.etQuantity)).setText("3");
        shear.findViewById(R.id.tvUpdate).performClick();
        assertEquals("Order has been updated !!", toast());
        assertEquals("75.0", ActivityViewOrder.hashMap.get("12").getDiscountAmount());
        assertEquals("375.0", ActivityViewOrder.hashMap.get("12").getTotalAmount());
        assertEquals("Total Quantity   :     8", text(cart, R.id.tvTotalQty));
        assertEquals("Payable Amount   :     1125.0 Rs.", text(cart, R.id.tvPayableAmnt));

        // Removing the spade leaves the shear and cans, with a total of 3 × 150 + 300 = 750.
        row(cart, R.id.listview, 0).findViewById(R.id.tvRemove).performClick();
        assertEquals(2, ActivityViewOrder.arrayListOrder.size());
        assertEquals("Total Amount   :     750.0 Rs.", text(cart, R.id.tvTotalAmnt));

        cartButton(cart, "Continue Shopping");
        assertStarted(cart, ActivityCategoryList.class);
        // Cancel Order empties the cart and closes the screen.
        cartButton(cart, "Cancel Order");
        assertEquals("Order Has been Cleared !!", toast());
        assertTrue(ActivityViewOrder.arrayListOrder.isEmpty());
        assertTrue(cart.isFinishing());

        // A fresh cart screen on an empty cart refuses to place an order.
        ActivityViewOrder empty = launch(ActivityViewOrder.class);
        cartButton(empty, "Place Order");
        assertTrue(toast().startsWith("Add atleast 1 product to Place Order."));
    }

    @Test
    public void userOrderGoesToServerThenBankDetails() {
        // Both the preferences and the static user type are set before fillCart, so the cart is
        // priced at wholesale rates.
        app.getSharedPreferences(Constants.PACKAGE_NAME, 0).edit().putString("userid", "102").putString("usertype", "W").commit();
        Constants.sUSER_TYPE = "W";
        ActivityViewOrder cart = fillCart();
        // The table size before ordering is the index the new order will take.
        int orders = server.table("orders").size();
        // An account the service does not hold is refused, and the cart stays as it was.
        app.getSharedPreferences(Constants.PACKAGE_NAME, 0).edit().putString("userid", "999").commit();
        cartButton(cart, "Place Order");
        waitLoaded();
        assertEquals("User is not registered", toast());
        assertEquals(3, ActivityViewOrder.arrayListOrder.size());
        assertFalse(cart.isFinishing());
        app.getSharedPreferences(Constants.PACKAGE_NAME, 0).edit().putString("userid", "102").commit();
        cartButton(cart, "Place Order");
        // The order is placed in the background, so the test waits for the next activity before
        // reading the toast.
        android.content.Intent next = waitStarted(cart);
        assertTrue(toast().startsWith("Order placed successfully."));
        Activity banks = open(next);
        assertTrue(ActivityViewOrder.arrayListOrder.isEmpty());

        Map<String, String> order = server.table("orders").get(orders);
        assertEquals("102", order.get("UserId"));
        assertEquals("6", order.get("TotalQnty"));
        // A wholesaler pays the wholesale price: 2 x 190 + 110 + 3 x 75.
        assertEquals("715.0", order.get("OrderAmount"));

        assertEquals(ActivitySuccessful.class, banks.getClass());
        waitLoaded();
        View bank = row(banks, R.id.listViewBank, 1);
        assertEquals("HDFC Bank", ((TextView) bank.findViewById(R.id.tv_successful_BankName)).getText().toString());
        assertEquals("HDFC0000123", ((TextView) bank.findViewById(R.id.tv_successful_BankIFSC)).getText().toString());
        clickText(banks, "Finish");
        assertStarted(banks, ActivityHome.class);
    }

    @Test
    public void guestFillsDialogAndOrderIsPlacedForNewUser() {
        // No one is logged in, so Place Order asks for guest details in a dialog.
        ActivityViewOrder cart = fillCart();
        cartButton(cart, "Place Order");
        View form = dialog().getWindow().getDecorView();
        ((TextView) form.findViewById(R.id.etName)).setText("Ravi Guest");
        ((TextView) form.findViewById(R.id.etEmail)).setText("ravi@example.com");
        ((TextView) form.findViewById(R.id.etMobileNo)).setText("98765");
        ((TextView) form.findViewById(R.id.etAddress)).setText("Kothrud, Pune");
        // A five-digit mobile number is refused with a general message and no new activity.
        clickText(form, "Place Order");
        assertEquals("Enter Valid Data !!", toast());

        ((TextView) form.findViewById(R.id.etMobileNo)).setText("9876500041");
        clickText(form, "Place Order");
        assertEquals(ActivitySuccessful.class, follow(cart).getClass());
        // The guest is registered under the new mobile number, and the last order belongs to that
        // new uid, at the ordinary-user payable of 875.
        String guest = server.find("users", "mobile", "9876500041").get("uid");
        List<Map<String, String>> orders = server.table("orders");
        assertEquals(guest, orders.get(orders.size() - 1).get("UserId"));
        assertEquals("875.0", orders.get(orders.size() - 1).get("TotalAmount"));
    }
}
