package in.co.gallenix.moryatools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, as a device runs it: the launcher's intent opens the splash, the user grants
 * what it asks, and the app lands on its first screen, which is printed and saved as
 * target/start-screen.png. README's start command runs this test.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest extends ShopTest {

    @Test
    public void launcherLandsOnPhoneVerification() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = open(launch);

        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        int[] granted = new int[asked.length];
        splash.onRequestPermissionsResult(ActivitySplashScreen.iRequestCode, asked, granted);

        Activity screen = follow(splash);
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("Shows: " + texts(root));
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved: " + png.getAbsolutePath());

        assertEquals(MobileVerificationActivity.class, screen.getClass());
        assertTrue(texts(root).contains("Send OTP"));
        assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(asked[0]));
    }
}
