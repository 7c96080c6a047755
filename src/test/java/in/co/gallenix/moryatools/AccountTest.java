/*
 * Runs three account flows end to end against the test service: sending feedback with two photos,
 * changing the password and then logging in, and editing a dealer's profile with a cropped shop
 * photo. Each test signs in through loggedInAs, then drives real screens by typing, clicking and
 * feeding back activity results. The checks cover the toast text, whether the screen closed, and
 * the rows and image bytes the service stored. Failures are forced by making an endpoint
 * unavailable, or by removing a user's row, and the state is restored before the passing retry.
 */
package in.co.gallenix.moryatools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

/** Jobs 21 (feedback), 22 (change password) and 26 (update profile). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends ShopTest {

    @Test
    public void feedbackWithCameraAndGalleryPhotosReachesService() throws Exception {
        // The returned map is the user's row in the service. Its "uid" is what the sent feedback
        // must carry.
        Map<String, String> user = loggedInAs("customer", "U");
        ActivityProductFeedback feedback = launch(ActivityProductFeedback.class);
        type(feedback, R.id.etTitle, "Spade");
        // A title alone is not enough, so the form is refused before anything is sent.
        clickText(feedback, "Submit");
        assertEquals("Enter Details !!", toast());

        click(feedback, R.id.ivPhoto1);
        dialog().findViewById(R.id.liCamera).performClick();
        // Choosing the camera option starts the image-capture intent, whose result is answered by
        // hand next.
        Intent camera = nextStarted(feedback);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app returns its thumbnail.
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.GREEN);
        // The thumbnail is handed back as the "data" extra of the result, the way a camera app
        // returns it.
        shadowOf(feedback).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        waitForPhoto(feedback.findViewById(R.id.ivPhoto1), 40);
        click(feedback, R.id.ivPhoto2);
        dialog().findViewById(R.id.liGallery).performClick();
        shadowOf(feedback).receiveResult(nextStarted(feedback), Activity.RESULT_OK, new Intent().setData(photo(50, 50, Color.RED)));
        // The 50-by-50 gallery photo ends up 100 wide on screen, while the camera thumbnail stays
        // 40 wide.
        waitForPhoto(feedback.findViewById(R.id.ivPhoto2), 100);

        type(feedback, R.id.etDescription, "Handle broke after a week");
        // While this block runs, the feedback endpoint fails. The screen must report the error and
        // stay open so the user can retry. Closing the block restores the endpoint.
        try (AutoCloseable down = unavailable("/service.asmx/Insert_ProductRealtedFeedback")) {
            clickText(feedback, "Submit");
            waitLoaded();
            assertEquals("Something went wrong!!", toast());
            assertFalse(feedback.isFinishing());
        }
        clickText(feedback, "Submit");
        waitLoaded();
        assertEquals("Thank you for your feedback", toast());
        assertTrue(feedback.isFinishing());
        List<Map<String, String>> all = server.table("feedback");
        // The newest row in the table is the feedback just sent.
        Map<String, String> sent = all.get(all.size() - 1);
        assertEquals(user.get("uid"), sent.get("UserId"));
        // The key is spelled "Descprition", as the service stores it.
        assertEquals("Handle broke after a week", sent.get("Descprition"));
        // Image columns hold names, and decode turns each name back into the uploaded bitmap. The
        // widths (40 and 100) match what was shown on screen.
        Bitmap first = decode(sent.get("Image1")), second = decode(sent.get("Image2"));
        assertEquals(40, first.getWidth());
        assertEquals(100, second.getWidth());
    }

    /**
     * Looks the name up in the service's stored uploads. An unknown name gives null bytes, and the
     * test then stops with a NullPointerException.
     */
    private Bitmap decode(String image) {
        byte[] bytes = server.images.get(image);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() {
        // Three attempts in a row: an empty password, a mismatched confirmation, and then a
        // matching one. Only the last reaches the service.
        Map<String, String> user = loggedInAs("customer", "U");
        ActivityChangePassword screen = launch(ActivityChangePassword.class);
        clickText(screen, "Change Password");
        assertEquals("Enter valid password", toast());
        // The new password contains a '+', and the login below must accept it exactly as typed.
        type(screen, R.id.etNewPassword, "new+pass");
        type(screen, R.id.etConfPassword, "new+pas");
        clickText(screen, "Change Password");
        assertEquals("Both Password should be same.", toast());

        type(screen, R.id.etConfPassword, "new+pass");
        clickText(screen, "Change Password");
        waitLoaded();
        assertEquals("Password changed successfully", toast());
        assertTrue(screen.isFinishing());

        ActivityLogin login = launch(ActivityLogin.class);
        waitLoaded();
        type(login, R.id.etUserName, user.get("mobile"));
        // The account's earlier password must now be refused.
        type(login, R.id.etPassword, "pass");
        clickText(login, "Login");
        waitLoaded();
        assertEquals("Invalid Mobile No. or Password", toast());
        type(login, R.id.etPassword, "new+pass");
        clickText(login, "Login");
        // follow returns the activity the login started, which must be the home screen.
        assertEquals(ActivityHome.class, follow(login).getClass());
    }

    @Test
    public void profileLoadsCropsPhotoSavesAndHeaderShowsIt() throws Exception {
        Map<String, String> dealer = loggedInAs("dealer", "D");
        // These values are set on the service's row before the screen loads, so the form is filled
        // from them.
        dealer.put("gstno", "27ABCDE1234F1Z5");
        dealer.put("city", "Pune");
        dealer.put("state", "Maharashtra");
        dealer.put("address1", "Shop 4, Market Yard");
        dealer.put("email", "dealer@example.com");
        UpdateProfileActivity profile = launch(UpdateProfileActivity.class);
        waitLoaded();
        assertEquals(dealer.get("mobile"), text(profile, R.id.edt_updateMobileNO));
        assertEquals("27ABCDE1234F1Z5", text(profile, R.id.edt_updateGSTNo));

        // A GST number this short is refused before any request is made.
        type(profile, R.id.edt_updateGSTNo, "27ABC");
        click(profile, R.id.btn_update);
        assertEquals("Enter Valid GST No.", toast());
        // This number has valid form and differs in its last character, so the saved value can be
        // told apart from the old one.
        type(profile, R.id.edt_updateGSTNo, "27ABCDE1234F1Z6");

        // The photo needs storage access: the user grants it, then picks a wide red photo.
        click(profile, R.id.img_updateShop);
        // The first tap only asks for storage permission and does not open a picker.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(profile).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once both permissions are granted, tapping again opens a chooser intent.
        click(profile, R.id.img_updateShop);
        Intent pick = nextStarted(profile);
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo(120, 80, Color.RED)));
        Intent crop = nextStarted(profile);
        // The crop screen actually runs on the 120-by-80 photo. It crops to a square of the
        // shorter side, 80 by 80.
        Activity cropper = open(crop);
        Intent cropped = shadowOf(cropper).getResultIntent();
        Bitmap square = BitmapFactory.decodeFile(CropImage.getActivityResult(cropped).getUri().getPath());
        assertEquals(80, square.getWidth());
        assertEquals(80, square.getHeight());
        // The centre pixel must still be the photo's red, which shows the crop holds the picked
        // image.
        assertTrue(Color.red(square.getPixel(40, 40)) > 240 && Color.green(square.getPixel(40, 40)) < 16);
        // The crop result is handed back to the profile screen, which confirms it with a toast.
        shadowOf(profile).receiveResult(crop, shadowOf(cropper).getResultCode(), cropped);
        assertEquals("Cropping successful", toast());

        // An account the service no longer holds is not updated.
        server.table("users").remove(dealer);
        // With the row gone, the update is refused and the screen stays open.
        click(profile, R.id.btn_update);
        waitLoaded();
        assertEquals("No Data Found", toast());
        assertFalse(profile.isFinishing());
        // The same map object is put back, so later service writes show up in dealer.
        server.table("users").add(dealer);
        click(profile, R.id.btn_update);
        waitLoaded();
        assertEquals("Updated Successfully...", toast());
        assertTrue(profile.isFinishing());
        // The service updated the row in place, which is why the local map shows the new GST
        // number.
        assertEquals("27ABCDE1234F1Z6", dealer.get("gstno"));
        String img = dealer.get("Img");
        // The stored photo's file name is the last segment of the Img link. The 80-square crop is
        // stored 100 wide.
        assertEquals(100, decode(img.substring(img.lastIndexOf('/') + 1)).getWidth());

        // The next time the profile loads, the drawer header shows the new photo.
        launch(UpdateProfileActivity.class);
        waitLoaded();
        // The home screen reads the profile that was just loaded again.
        ActivityHome home = launch(ActivityHome.class);
        // The drawer list's first child is its header row, which holds the user photo.
        ImageView header = ((ListView) home.findViewById(R.id.left_drawer)).getChildAt(0).findViewById(R.id.img_userProfile);
        waitForPhoto(header, 100);
    }
}
