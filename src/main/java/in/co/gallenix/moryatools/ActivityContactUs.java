/*
 * Contact screen with two buttons: one places a phone call to a fixed number, the other opens a
 * chat with a fixed number in a messaging app. The action bar reuses the cart and home shortcuts
 * of the other screens.
 */
package in.co.gallenix.moryatools;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

public class ActivityContactUs extends Activity{
    ImageButton img_call, img_whatsUp;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus);

        ActionBar ab = getActionBar();
        ab.setCustomView(R.layout.actionbar_product_list);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayUseLogoEnabled(false);
        ab.setDisplayShowHomeEnabled(false);

        ImageView img = (ImageView) findViewById(R.id.ivCart);

        img.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent ins = new Intent(ActivityContactUs.this, ActivityViewOrder.class);
                startActivity(ins);
            }
        });

        img = (ImageView) findViewById(R.id.ivHome);

        img.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent ins = new Intent(ActivityContactUs.this, ActivityHome.class);
                ins.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(ins);
            }
        });

        img_call = (ImageButton) findViewById(R.id.img_call);
        img_call.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String sCellNo = "9876500000";


                // ACTION_CALL places the call at once instead of opening the dialer, which is why
                // the permission check follows.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:"+sCellNo));
                // CALL_PHONE is a runtime permission. Without it the handler requests it with
                // request code 1 and returns, so the user must tap again after granting it;
                // nothing here restarts the call.
                if (ActivityCompat.checkSelfPermission(ActivityContactUs.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ActivityContactUs.this, new String[]{Manifest.permission.CALL_PHONE}, 1);

                    return;
                }
                startActivity(callIntent);
            }
        });
        img_whatsUp = (ImageButton) findViewById(R.id.img_whatsUp);
        img_whatsUp.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    String sCellNo = "+91 9876500000";

                    // Spaces and the plus sign are stripped so the jid holds digits only; for
                    // example "+CC NNN" becomes "CCNNN".
                    sCellNo = sCellNo.replace(" ", "");
                    sCellNo = sCellNo.replace("+", "");

                    // Opens the WhatsApp chat for the number directly
                    Intent sendIntent = new Intent(Intent.ACTION_MAIN);
                    // Targets one named activity of the messaging app. If that app is absent,
                    // startActivity throws, and the catch below logs it.
                    sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                    sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(sCellNo) + "@s.whatsapp.net");
                    startActivity(sendIntent);
                } catch (Exception e) {
                    // Failures are only logged; the user sees no message.
                    Log.e("ERROR_OPEN_MESSANGER", e.toString());
                }

            }
        });
    }
}
