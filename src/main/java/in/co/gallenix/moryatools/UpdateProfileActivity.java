/*
 * Lets the signed-in dealer view and edit their shop profile. onCreate starts getNetData1, which
 * fetches the dealer record for Constants.sUSER_ID, fills the form and loads the shop photo with
 * Picasso. Tapping the photo checks storage permissions, opens the image picker and then a square
 * crop. onActivityResult stores the cropped result in bitmap. Pressing update Base64-encodes that
 * bitmap into imageOne, validates the form and runs getNetData in state 1, which posts every field
 * as a form. bitmap, imageOne and mCropImageUri carry state between these separate callbacks.
 */
package in.co.gallenix.moryatools;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import in.co.gallenix.moryatools.parcable.UserModel;
import in.co.gallenix.moryatools.util.gtCommanMethods;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateProfileActivity extends Activity {
/**
 * Last dealer record parsed by getNetData1; null until that request succeeds with at least one
 * record.
 */
UserModel model;
        private EditText edt_shopName, edt_emailId, edt_whatsNo, edt_gst, edt_address1, edt_address2, edt_state, edt_city;
        private TextView edt_mobileNo;
        private Bitmap bitmap;
        private Button btn_update;
        private ImageView imgShopPhoto;
/**
 * Base64 JPEG text of the cropped photo, set only when update is pressed while a bitmap exists;
 * while it stays at 100 characters or fewer, getNetData sends blank image fields.
 */
private String imageOne = "";
/**
 * Picked image held while storage read permission is requested, so onRequestPermissionsResult can
 * start the crop for it.
 */
private Uri mCropImageUri;
        private SharedPreferences sharedPref = null;
private gtCommanMethods methods;
        /**
         * Created with the activity, so posted runnables run on the thread that built it.
         */
        Handler handler = new Handler();

@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);
         edt_shopName =(EditText)findViewById(R.id.edt_updateShopName);
         edt_emailId=(EditText)findViewById(R.id.edt_updateEmailId);
         edt_mobileNo=(TextView)findViewById(R.id.edt_updateMobileNO);
         edt_whatsNo=(EditText)findViewById(R.id.edt_updateWhatsAppNO);
         edt_gst=(EditText)findViewById(R.id.edt_updateGSTNo);
         edt_address1=(EditText)findViewById(R.id.edt_updateAddress1);
         edt_address2=(EditText)findViewById(R.id.edt_updateAddress2);
         edt_state=(EditText)findViewById(R.id.edt_updateState);
         edt_city=(EditText)findViewById(R.id.edt_updateCity);
         imgShopPhoto =(ImageView)findViewById(R.id.img_updateShop);
         btn_update=(Button)findViewById(R.id.btn_update);

        // Used here only to cache the dealer's image URL.
        sharedPref = getApplicationContext().getSharedPreferences("in.co.gallenix.moryatools", Context.MODE_PRIVATE);
        methods=new gtCommanMethods(UpdateProfileActivity.this);
        // Runs asynchronously; the form stays empty until onPostExecute fills it.
        new getNetData1("http://dealerapp.example/service.asmx/getDealerDetails_usingDealerID?ID="+Constants.sUSER_ID).execute();

        btn_update.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
        // Encoding at click time sends the latest crop; with no bitmap, imageOne keeps whatever it
        // held before.
        if(bitmap!=null){
        imageOne=getStringImage(bitmap);
        }

        // A failed check has already shown its toast, so no request is sent.
        if(isValidate()) {

        new getNetData("http://dealerapp.example/service.asmx/DealerProfileUpdate", 1).execute();
        }
        }
        });
        imgShopPhoto.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
        // Both read and write storage must be granted before the picker opens.
        if (hasPermission()) {
        // go on with your process

        if (bitmap != null) {
        // The previous bitmap is released before a new pick replaces it.
        bitmap.recycle();
        bitmap = null;
        onSelectImageClick(view);
        } else {
        onSelectImageClick(view);
        }

        } else {
        // request permission
        requestPermission();
        }

        }
        });
        }

/**
 * Prefixing "" turns the Editable into a plain String for length checks and form values.
 */
private String sT(EditText e) {
        return "" + e.getText();
        }

private boolean isValidate() {
        boolean st = true;
        if (sT(edt_shopName).length() < 1) {
        Toast.makeText(UpdateProfileActivity.this, "Enter Valid Name.", Toast.LENGTH_LONG).show();
        return false;
        }

        if (sT(edt_emailId).length() < 6) {
        Toast.makeText(UpdateProfileActivity.this, "Enter Valid Email Address", Toast.LENGTH_LONG).show();
        return false;
        }

        if (sT(edt_address1).length() < 5) {
        Toast.makeText(UpdateProfileActivity.this, "Enter Valid Address.", Toast.LENGTH_LONG).show();
        return false;
        }
        if (sT(edt_state).length() < 2) {
        Toast.makeText(UpdateProfileActivity.this, "Enter Valid State.", Toast.LENGTH_LONG).show();
        return false;
        }

        if (sT(edt_city).length() < 1) {
        Toast.makeText(UpdateProfileActivity.this, "Enter Valid City.", Toast.LENGTH_LONG).show();
        return false;
        }
        if (sT(edt_gst).length() < 13) {
        Toast.makeText(UpdateProfileActivity.this, "Enter Valid GST No.", Toast.LENGTH_LONG).show();
        return false;
        }
        return st;
        }

/**
 * The chosen image comes back to onActivityResult under PICK_IMAGE_CHOOSER_REQUEST_CODE.
 */
public void onSelectImageClick(View view) {
        CropImage.startPickImageActivity(this);
        }


/**
 * Locks the crop to 1:1 with guidelines; the result returns under
 * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
 */
private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
        .setGuidelines(CropImageView.Guidelines.ON)
        .setAspectRatio(1, 1)
        .setMultiTouchEnabled(true)
        .start(this);
        }

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The first stage handles the picker result and hands the image to the cropper; the second
        // stage handles the crop result.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
        Uri imageUri = CropImage.getPickImageResultUri(this, data);

        // When reading this URI needs storage permission, the URI is stashed and the crop resumes
        // after the permission result.
        if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
        // request permissions and handle the result in onRequestPermissionsResult()
        mCropImageUri = imageUri;
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMS_REQUEST_CODE);
        } else {
        startCropImageActivity(imageUri);
        }
        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
        CropImage.ActivityResult result = CropImage.getActivityResult(data);
        if (resultCode == Activity.RESULT_OK) {

        Uri resultUri = result.getUri();
        // The preview is set before decoding, so if decoding fails the new preview shows while
        // bitmap keeps its earlier value.
        imgShopPhoto.setImageURI(result.getUri());

        try {
        bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
        } catch (IOException e) {
        e.printStackTrace();
        Toast.makeText(UpdateProfileActivity.this, "Cropping failed: " + e, Toast.LENGTH_LONG).show();
        return;
        }
        // handle result of CropImageActivity
        Toast.makeText(UpdateProfileActivity.this, "Cropping successful", Toast.LENGTH_LONG).show();
        } else {

        // Other non-OK results, such as a cancelled crop, end silently.
        if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
        Toast.makeText(UpdateProfileActivity.this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
        }
        }
        }


        }


/**
 * Compresses to JPEG at quality 50 and returns Base64 text (DEFAULT flags insert line breaks) for
 * the "image1" form field.
 */
public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
        }


/**
 * Returns false as soon as either permission is missing.
 */
private boolean hasPermission() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE};

        for (int i = 0; i < perms.length; i++) {
        int result = checkCallingOrSelfPermission(perms[i]);
        if (result != PackageManager.PERMISSION_GRANTED) {
        return false;
        }
        }
        return true;
        }

private static final int PERMS_REQUEST_CODE = 124;

private void requestPermission() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // Below API 23 nothing is requested, since those versions grant permissions at install.
        if (Build.VERSION.SDK_INT >= 23) {
        // request all the permissions in the perms array
        this.requestPermissions(perms, PERMS_REQUEST_CODE);
        }
        }

@Override
public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults) {
        // flag ends true only for this request code with every result granted; an empty result
        // array leaves it true, but the length check below then blocks the crop.
        boolean flag = false;
        if (requestCode == PERMS_REQUEST_CODE) {
        flag = true;
        for (int i = 0; i < grantResults.length && flag; i++) {
        flag = flag && (grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        }
        if (flag) {
        // Resumes the crop only when a picked URI was stashed in onActivityResult.
        if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        startCropImageActivity(mCropImageUri);
        }
        } else {
        // The denial toast appears only when the system says a rationale should be shown.
        if (Build.VERSION.SDK_INT >= 23
        && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
        Toast.makeText(this, "Storage permission denied...!", Toast.LENGTH_SHORT).show();
        }
        }

        }

/**
 * Loads the dealer's details with a GET through methods.connectLong and fills the form in
 * onPostExecute.
 */
private class getNetData1 extends AsyncTask<Void, String, Object> {
        ProgressDialog progressDialog;
        String sRes;
        String sURL;
        getNetData1(String sURL) {
        this.sURL=sURL;
        }

    @Override
        protected void onPreExecute() {
        // The dialog is posted through handler instead of being shown directly; onPostExecute
        // dismisses it.
        handler.post(new Runnable() {
public void run() {
        progressDialog = ProgressDialog.show(getOuter(),
        "Loading", "Please wait ......");
        }
        });
        }

@Override
protected Object doInBackground(Void... params) {
        if (android.os.Build.VERSION.SDK_INT > 9) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        }
        // The raw response is kept in sRes for onPostExecute, which runs on the UI thread.
        sRes=methods.connectLong(sURL);
        return null;
        }

@Override
protected void onPostExecute(Object result) {
        progressDialog.dismiss();
        try {
        JSONObject jobj=new JSONObject(sRes);

        // "success" arrives as a string; non-numeric text throws and ends in the generic toast.
        int state=Integer.parseInt(jobj.getString("success"));
        if(state==1) {
        JSONArray jarr = jobj.getJSONArray("data");
        // Each record replaces model, so the last one wins; with an empty array model stays null,
        // and the setText calls below throw into the catch.
        for (int i = 0; i < jarr.length(); i++) {
        JSONObject jobjData = jarr.getJSONObject(i);
        model=new UserModel();
        model.setName(""+jobjData.getString("name"));
        model.setEmailId(""+jobjData.getString("email"));
        model.setAddress1(""+jobjData.getString("address1"));
        model.setAddress2(""+jobjData.getString("address2"));
        model.setCity(""+jobjData.getString("city"));
        model.setState(""+jobjData.getString("state"));
        model.setGSTNo(""+jobjData.getString("gstno"));
        model.setWhatsNo(""+jobjData.getString("whatappno"));
        model.setImgUrl(""+jobjData.getString("Img"));
        model.setMobileNumber(""+jobjData.getString("userloginmobileno"));
        }
        edt_shopName.setText(""+model.getName());
        edt_emailId.setText(""+model.getEmailId());
        edt_address1.setText(""+model.getAddress1());
        edt_address2.setText(""+model.getAddress2());
        edt_city.setText(""+model.getCity());
        edt_state.setText(""+model.getState());
        edt_gst.setText(""+model.getGSTNo());
        edt_whatsNo.setText(""+model.getWhatsNo());
        edt_mobileNo.setText(""+model.getMobileNumber());


        // A URL longer than 10 characters is treated as a real image and cached in preferences
        // under Constants.shk_USER_IMAGE; otherwise the camera icon is shown.
        if (model.getImgUrl().length() > 10) {
        sharedPref.edit().putString(Constants.shk_USER_IMAGE, "" + model.getImgUrl()).commit();
        Picasso.with(UpdateProfileActivity.this).load("" + model.getImgUrl()).into(imgShopPhoto);
        } else {
        Picasso.with(UpdateProfileActivity.this).load(R.drawable.camera_ico).into(imgShopPhoto);
        }


        }
        } catch (Exception e) {
        System.out.println("Error in JSON " + e);
        Toast.makeText(UpdateProfileActivity.this, "Something went wrong!!", Toast.LENGTH_SHORT).show();
        }
        }

final UpdateProfileActivity getOuter() {
        return UpdateProfileActivity.this;
        }
        }

/**
 * With iState 1, posts the edited profile as a URL-encoded form; any other iState runs a plain GET
 * through connectLong, and onPostExecute then only dismisses the dialog.
 */
private class getNetData extends AsyncTask<Void, String, Object> {
        ProgressDialog progressDialog;

    String sRes, sURL;
        int iState;

        getNetData(String sURL, int iState) {
        this.sURL = sURL;
        this.iState = iState;

        }

@Override
protected void onPreExecute() {
        handler.post(new Runnable() {
public void run() {
        progressDialog = ProgressDialog.show(getOuter(),
        "Loading", "Please wait ......");

        }
        });
        }

@Override
protected Object doInBackground(Void... params) {
        if (android.os.Build.VERSION.SDK_INT > 9) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        }

// A new client per task; its connection manager is shut down after the request.
final HttpClient client = new DefaultHttpClient();
final HttpPost post = new HttpPost(sURL);
        if (iState == 1) {
        try {
        final List<NameValuePair> pairs = new ArrayList<>();
        // Field values are read from the views on this worker thread when the task runs, not when
        // the button was pressed.
        pairs.add(new BasicNameValuePair("DealerId", "" + Constants.sUSER_ID));
        pairs.add(new BasicNameValuePair("Name", "" + sT(edt_shopName)));
        pairs.add(new BasicNameValuePair("WhatAppNo", "" + sT(edt_whatsNo)));
        pairs.add(new BasicNameValuePair("Email", "" + sT(edt_emailId)));
        pairs.add(new BasicNameValuePair("GstNo", "" + sT(edt_gst)));
        pairs.add(new BasicNameValuePair("Address1", "" + sT(edt_address1)));
        pairs.add(new BasicNameValuePair("Address2", "" + sT(edt_address2)));
        pairs.add(new BasicNameValuePair("City", "" + sT(edt_city)));
        pairs.add(new BasicNameValuePair("State", "" + sT(edt_state)));
        // Over 100 characters counts as a real encoded image; otherwise the keys Image_1 and
        // Image1_Extension are sent empty.
        if (imageOne.length() > 100) {

        pairs.add(new BasicNameValuePair("image1", "" + imageOne));
        pairs.add(new BasicNameValuePair("image1_extension", "jpg"));
        } else {

        pairs.add(new BasicNameValuePair("Image_1", ""));
        pairs.add(new BasicNameValuePair("Image1_Extension", ""));

        }

        post.setEntity(new UrlEncodedFormEntity(pairs));
        final HttpResponse response = client.execute(post);
        sRes = "" + EntityUtils.toString(response.getEntity());
        System.out.println(":========Response" + sRes);

        } catch (Exception e) {
        e.printStackTrace();
        }
        // Sits after the try/catch, so it runs whether or not the request succeeded.
        client.getConnectionManager().shutdown();
        } else {
        sRes = methods.connectLong(sURL);
        }


        return null;
        }

@Override
protected void onPostExecute(Object result) {
        progressDialog.dismiss();
        try {
        if (iState == 1) {
        JSONObject jobj = new JSONObject(sRes);
        int state = Integer.parseInt(jobj.getString("success"));
        // On success the screen closes; in both cases a toast shows either the success text or the
        // server's "message".
        if (state == 1) {
finish();
        }
        Toast.makeText(UpdateProfileActivity.this, state == 1 ? "Updated Successfully..." : jobj.getString("message"), Toast.LENGTH_SHORT).show();
        }

        } catch (Exception e) {
        System.out.println("Error in JSON " + e);
        Toast.makeText(UpdateProfileActivity.this, "Something went wrong!!", Toast.LENGTH_SHORT).show();
        }

        }

final UpdateProfileActivity getOuter() {
        return UpdateProfileActivity.this;
        }
        }
        }
