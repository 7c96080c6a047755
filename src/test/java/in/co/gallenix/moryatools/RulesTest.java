/*
 * Checks that three input forms refuse bad input field by field, and that the list and detail
 * screens charge each user type its own price. Each form test fills the form with valid values and
 * passes a table of one-field cases to assertEachFieldChecked. It then checks the server record to
 * confirm that no failed submit got through. The price test sets the app's static user type,
 * category and product before each launch, because the screens read those fields when they start.
 */
package in.co.gallenix.moryatools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;

/** The rules the jobs rest on: each form's validation, and the price each user type pays. */
public class RulesTest extends ShopTest {

    /** Each case blanks or shortens one field of a valid form; the form must name that field. */
    private static void assertEachFieldChecked(Activity form, Runnable submit, String[][] cases) {
        // Cases run in table order, and each one restores its field before the next, so only one
        // field is ever bad. The last two confirm-password cases rely on this: the blank case is
        // undone before the mismatch case runs.
        for (String[] c : cases) {
            // c[0] holds a view id as decimal text, made by id(), and is parsed back here.
            TextView field = form.findViewById(Integer.parseInt(c[0]));
            CharSequence good = field.getText();
            field.setText(c[1]);
            submit.run();
            // This reads the latest toast, so a submit that shows no toast would be compared
            // against the previous case's message.
            assertEquals(c[2], toast());
            // No started activity means the form stayed put instead of moving on.
            assertEquals(null, shadowOf(form).getNextStartedActivity());
            field.setText(good);
        }
    }

    /**
     * Turns an int resource id into a String so it can sit in the String[][] case table.
     */
    private static String id(int id) {
        return "" + id;
    }

    @Test
    public void customerRegistrationChecksEachField() {
        ActivityRegistration form = launch(ActivityRegistration.class);
        type(form, R.id.etName, "Asha");
        type(form, R.id.etEmail, "a@b.in");
        type(form, R.id.etMobileNo, "9876500051");
        type(form, R.id.etAddress, "Pune 1");
        type(form, R.id.etPassword, "p");
        type(form, R.id.etConfPassword, "p");
        assertEachFieldChecked(form, () -> clickText(form, "Sign Up"), new String[][]{
                {id(R.id.etName), "", "Enter Valid Name."},
                {id(R.id.etEmail), "a@b.i", "Enter Valid Email Address"},
                {id(R.id.etMobileNo), "987650005", "Enter Valid Mobile No."},
                {id(R.id.etAddress), "Pune", "Enter Valid Address."},
                {id(R.id.etPassword), "", "Enter Valid Password."},
                {id(R.id.etConfPassword), "", "Enter Valid Confirm Password."},
                {id(R.id.etConfPassword), "q", "Password should be same !!"}});
        // With no user holding this mobile number, none of the submits above registered an
        // account.
        assertEquals(null, server.find("users", "mobile", "9876500051"));
    }

    @Test
    public void dealerRegistrationChecksEachField() {
        ActivityDealerRegistration form = launch(ActivityDealerRegistration.class);
        LoginTest.fillDealer(form, "9876500052");
        assertEachFieldChecked(form, () -> clickText(form, "Sign Up"), new String[][]{
                {id(R.id.etName), "", "Enter Valid Name."},
                {id(R.id.etEmail), "k@e.i", "Enter Valid Email Address"},
                {id(R.id.etMobileNo), "987650005", "Enter Valid Mobile No."},
                {id(R.id.etAddress1), "Shop", "Enter Valid Address."},
                {id(R.id.etState), "M", "Enter Valid State."},
                {id(R.id.etCity), "", "Enter Valid City."},
                {id(R.id.etPassword), "", "Enter Valid Password."},
                {id(R.id.etGSTNo), "27ABCDE1234F", "Enter Valid GST No."},
                {id(R.id.etConfPassword), "", "Enter Valid Confirm Password."},
                {id(R.id.etConfPassword), "dealer 2", "Password should be same !!"}});
        assertEquals(null, server.find("users", "mobile", "9876500052"));
    }

    @Test
    public void profileUpdateChecksEachField() {
        // The returned map is the same object the server table holds, so it shows any change the
        // update writes.
        java.util.Map<String, String> dealer = loggedInAs("dealer", "D");
        UpdateProfileActivity form = launch(UpdateProfileActivity.class);
        // Typing only after loading ends keeps the loaded profile from replacing the typed values.
        waitLoaded();
        type(form, R.id.edt_updateShopName, "Kisan Tools");
        type(form, R.id.edt_updateEmailId, "k@e.in");
        type(form, R.id.edt_updateAddress1, "Shop 4");
        type(form, R.id.edt_updateState, "MH");
        type(form, R.id.edt_updateCity, "Pune");
        type(form, R.id.edt_updateGSTNo, "27ABCDE1234F1");
        assertEachFieldChecked(form, () -> click(form, R.id.btn_update), new String[][]{
                {id(R.id.edt_updateShopName), "", "Enter Valid Name."},
                {id(R.id.edt_updateEmailId), "k@e.i", "Enter Valid Email Address"},
                {id(R.id.edt_updateAddress1), "Shop", "Enter Valid Address."},
                {id(R.id.edt_updateState), "M", "Enter Valid State."},
                {id(R.id.edt_updateCity), "", "Enter Valid City."},
                {id(R.id.edt_updateGSTNo), "27ABCDE1234F", "Enter Valid GST No."}});
        // The name is still the one loggedInAs gave, so no failed update reached the server
        // record.
        assertEquals("Test dealer", dealer.get("name"));
    }

    @Test
    public void eachUserTypePaysItsOwnPrice() {
        // The spade costs 200 for dealers, 180 for superstockiests, 190 for wholesalers, 250 else.
        String[][] prices = {{"D", "200"}, {"S", "180"}, {"W", "190"}, {"U", "250"}};
        for (String[] price : prices) {
            // These static fields must be set before launch, because the screens read them when
            // they start; iState 0 and category "1" select the list the spade sits in.
            Constants.sUSER_TYPE = price[0];
            ActivityProductList.iState = 0;
            ActivityProductList.sCategoryID = "1";
            ActivityProductList list = launch(ActivityProductList.class);
            waitLoaded();
            // The list row puts the currency on a new line ("200\nRs."), while the detail screen
            // uses a space.
            assertEquals(price[1] + "\nRs.", ((TextView) row(list, R.id.listview, 0).findViewById(R.id.tvRate)).getText().toString());

            ActivityProductDetails.sProductID = "11";
            ActivityProductDetails details = launch(ActivityProductDetails.class);
            waitLoaded();
            assertEquals(price[1] + " Rs.", text(details, R.id.tvActualPrice));
        }
    }
}
