/*
 * Lets the user attach a photo of a payment to an existing order and upload it with a short note.
 * The order summary comes from static fields of ActivityHistoryOrderDetail, which must already be
 * filled when this activity opens. Tapping the photo opens a camera-or-gallery chooser.
 * onActivityResult turns the chosen bitmap into a Base64 JPEG string held in sBaseImage1.
 * click_Submit starts getNetData in state 1, which posts the order and user identifiers, the note
 * and the image as a form, and closes the screen when the reply's "success" value is 1.
 */
package in.co.gallenix.moryatools;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.co.gallenix.moryatools.util.gtCommanMethods;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ActivityPaymentAttach extends Activity {

    private TextView tvOrderID, tvOrderDate, tvTotalQty, tvTotalAmnt, tvTaxAmount, tvPayableAmnt;
    private ImageView ivPhoto;
    private EditText etText;

    /**
     * The two request codes let onActivityResult tell a camera result from a gallery result.
     */
    private final int iCAMERA_REQUEST_CODE = 12;
    private final int iGALLERY_REQUEST_CODE = 13;
    private int iSelectedPhoto = 0;
    /**
     * Starts empty. Throughout this class, a length above 100 characters is the test for "a photo
     * is attached".
     */
    private String sBaseImage1 = "";


    /**
     * Constructed on the main thread and used to show the upload progress dialog there.
     */
    Handler handler = new Handler();
    private gtCommanMethods methods = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_attach);

        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.actionbar_product_list);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        methods = new gtCommanMethods(ActivityPaymentAttach.this);

        ImageView ivCart = (ImageView)findViewById(R.id.ivCart);
        ivCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityPaymentAttach.this, ActivityViewOrder.class);
                startActivity(intent);
            }
        });

        ImageView ivHome = (ImageView)findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityPaymentAttach.this, ActivityHome.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        etText = (EditText)findViewById(R.id.etText);
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoPicker();
            }
        });

        tvOrderID = (TextView) findViewById(R.id.tvOrderID);
        tvOrderDate = (TextView) findViewById(R.id.tvOrderDate);
        tvTotalQty = (TextView) findViewById(R.id.tvTotalQty);
        tvTotalAmnt = (TextView) findViewById(R.id.tvTotalAmnt);
        tvTaxAmount = (TextView) findViewById(R.id.tvTaxAmount);
        tvPayableAmnt = (TextView) findViewById(R.id.tvPayableAmnt);

        tvOrderDate.setText(" " + ActivityHistoryOrderDetail.sDate);
        tvOrderID.setText("Order ID : " + ActivityHistoryOrderDetail.sOrderID);
        tvTotalQty.setText("Total Quantity : " + ActivityHistoryOrderDetail.sTotalQuantity);
        // The displayed total excludes tax. For example, a total of "1180" and a tax of "180" show
        // "Total Amount : 1000.0". Either field being null or non-numeric throws in onCreate.
        tvTotalAmnt.setText("Total Amount : " + (Double.parseDouble(ActivityHistoryOrderDetail.sTotalAmnt) - Double.parseDouble(ActivityHistoryOrderDetail.sTaxAmount)));
        tvTaxAmount.setText("Total Tax : " + ActivityHistoryOrderDetail.sTaxAmount);
        tvPayableAmnt.setText("Payable Amount : " + ActivityHistoryOrderDetail.sPayableAmnt);
    }

    /**
     * Has the public void (View) signature that Android's android:onClick layout attribute
     * requires.
     */
    public void click_Submit(View view){
        // Before any photo is chosen the string has length 0, so the user gets the toast and no
        // request is sent.
        if (sBaseImage1.length() > 100){
            new getNetData("http://api.shop.example/service.asmx/Insert_OrderInvoiceImage", 1).execute();

        }else{
            Toast.makeText(ActivityPaymentAttach.this, "Attch Photo to Submit", Toast.LENGTH_LONG).show();
        }
    }




    /**
     * Compresses to JPEG at quality 50 and encodes with Base64.DEFAULT, which inserts line breaks.
     * UrlEncodedFormEntity later percent-encodes those breaks along with the rest of the form.
     */
    private String bitmapToBase64(Bitmap btpmMap){
        String sString = "";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        btpmMap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] byteArrayImage = baos.toByteArray();
        System.out.println("==>>Size " + byteArrayImage.length);

        sString = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);

        return sString;
    }

    private void showPhotoPicker() {

        final Dialog dialog = new Dialog(ActivityPaymentAttach.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.photo_choice);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        // Touches outside the dialog do nothing. The back key is caught by the key listener, which
        // finishes the whole activity, not just the dialog.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    dialog.dismiss();
                }
                // Returning true for every key consumes all key events while the dialog is open.
                return true;
            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        // Stretches the dialog to the full screen width while keeping its height fitted to the
        // layout.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        final LinearLayout selectCamera = (LinearLayout) dialog
                .findViewById(R.id.liCamera);
        final LinearLayout selectGellary = (LinearLayout) dialog
                .findViewById(R.id.liGallery);

        selectCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                // No output location is supplied, so the camera app hands back a thumbnail bitmap
                // in the "data" extra. onActivityResult reads that extra.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, iCAMERA_REQUEST_CODE);

            }
        });

        selectGellary.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(
                        Intent.createChooser(intent, "Select Picture"),
                        iGALLERY_REQUEST_CODE);
            }
        });

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        final Intent dataFinal = data;
        Thread load = new Thread(new Runnable() {
            public void run() {

                runOnUiThread(new Runnable() {
                    public void run() {

                        Uri selectedImage = null;

                        if (requestCode == iCAMERA_REQUEST_CODE) {
                            // A null Intent, for example when the capture is cancelled, leaves the
                            // previous photo and sBaseImage1 unchanged.
                            if (dataFinal != null) {
                                Bundle extras = dataFinal.getExtras();
                                Bitmap imageBitmap = (Bitmap) extras.get("data");
                                ivPhoto.setImageBitmap(imageBitmap);
                                sBaseImage1 = bitmapToBase64(imageBitmap);
                            }

                        } else if (requestCode == iGALLERY_REQUEST_CODE
                                && dataFinal != null) {
                            // The gallery returns a content URI, which the content resolver
                            // decodes into a full bitmap.
                            selectedImage = dataFinal.getData();
                            try {
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                                ivPhoto.setImageBitmap(bitmap);
                                sBaseImage1 = bitmapToBase64(bitmap);

                            } catch (Exception e) {
                                // an unreadable image is ignored
                            }
                        }



                    }
                });

            }
        });
        load.start();


    }


    /**
     * Upload worker. The constructor runs on the UI thread, doInBackground sends the request, and
     * onPostExecute reads the reply from sRes.
     */
    private class getNetData extends AsyncTask<Void, String, Object> {
        String sURL;
        private String sText =  "";
        int iState = 0;
        String sRes;
        ProgressDialog progressDialog;

        getNetData(String sURL, int iState) {
            this.sURL = sURL;
            this.iState = iState;
            // The note is read in the constructor, on the UI thread, so the worker thread never
            // touches the EditText.
            sText = "" + etText.getText();
        }

        @Override
        protected void onPreExecute() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog = ProgressDialog.show(outerActivity(), "Loading", "Please wait ......");
                }
            });
        }

        @Override
        protected Object doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // State 1 sends a form POST. Any other state falls back to a plain fetch through
            // connectLong, whose reply onPostExecute ignores.
            if (iState == 1){
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(sURL);
                try {
                    List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
                    httpParams.add(new BasicNameValuePair("OrderId", "" + ActivityHistoryOrderDetail.sOrderID));
                    httpParams.add(new BasicNameValuePair("UserId", "" + Constants.sUSER_ID));
                    httpParams.add(new BasicNameValuePair("UserType", "" + Constants.sUSER_TYPE));
                    httpParams.add(new BasicNameValuePair("Title", "" + sText));
                    // click_Submit already requires this length, so a submit from that button
                    // always sends the image. The fixed "jpg" extension matches the JPEG encoding
                    // in bitmapToBase64.
                    if (sBaseImage1.length() > 100){
                        httpParams.add(new BasicNameValuePair("Image", "" + sBaseImage1));
                        httpParams.add(new BasicNameValuePair("ImageExtension", "" + "jpg"));
                    }else{

                        httpParams.add(new BasicNameValuePair("Image", "" + ""));
                        httpParams.add(new BasicNameValuePair("ImageExtension", "" + ""));
                    }

                    httpPost.setEntity(new UrlEncodedFormEntity(httpParams));
                    HttpResponse httpRes = httpclient.execute(httpPost);
                    HttpEntity httpEnt = httpRes.getEntity();
                    sRes = ""+ EntityUtils.toString(httpEnt);
                    System.out.println(":========Response" + sRes);

                }  catch (Exception e) {
                    // On a network or I/O error sRes stays null. onPostExecute then fails to parse
                    // it and shows the generic toast.
                    System.out.println(":>>>EEE" + e);
                }
            }else{
                sRes = methods.connectLong(sURL);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Dismissed before the reply is checked, so the dialog closes on both success and
            // failure.
            progressDialog.dismiss();

            try {
                if (iState == 1){
                    JSONObject jobjRes = new JSONObject(sRes);
                    // "success" is read as a string and parsed as an integer, so "1" closes the
                    // screen. The message toast is shown in both cases, because finish() only
                    // schedules the close.
                    if (Integer.parseInt(jobjRes.getString("success")) == 1) {
                        finish();
                    }
                    Toast.makeText(ActivityPaymentAttach.this, "" + jobjRes.getString("message"), Toast.LENGTH_LONG).show();
                }
            }catch(Exception e){
                System.out.println("Error in JSON " + e);
                Toast.makeText(ActivityPaymentAttach.this, "Something went wrong!!", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Lets the Runnable in onPreExecute pass the activity as the dialog's Context.
         */
        final ActivityPaymentAttach outerActivity() {
            return ActivityPaymentAttach.this;
        }
    }
}
