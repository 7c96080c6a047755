/*
 * Drives the login screen: it fetches download and live counts, signs a user in against a web
 * service and saves the session in shared preferences and in Constants. onCreate fills in saved
 * credentials and starts the counts request. It also either inserts a fixed store contact, or asks
 * for contacts permission and inserts it from onRequestPermissionsResult. click_Login sends the
 * credentials through getNetData state 1, whose onPostExecute stores the user id, credentials,
 * type and name, then calls startLogin. startLogin reports the device id through getNetData1 and
 * opens ActivityHome only when GPS is on, going through the location settings screen and
 * onActivityResult otherwise. click_Guest skips the server and enters as type "U" with empty ids.
 */
package in.co.gallenix.moryatools;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import in.co.gallenix.moryatools.util.ConnectionDetector;
import in.co.gallenix.moryatools.util.gtCommanMethods;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityLogin extends Activity {

    private EditText etPassword, etUserName;
    private SharedPreferences sharedPref = null;
    /**
     * Request code given to startActivityForResult for the location settings screen;
     * onActivityResult matches it to check GPS again when the user comes back.
     */
    private final int iGPSCode = 1234;
    private TextView tvDownloadCount, tvLiveCount;
    private LocationManager locationManager;
    private ConnectionDetector mDetector;
    private gtCommanMethods methods;
    private static final String TAG = "Login" ;
    /**
     * Matched in onRequestPermissionsResult; a result carrying any other request code leaves
     * allAccepted false and is handled as a denial.
     */
    private static final int PERMS_REQUEST_CODE = 124;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseApp.initializeApp(this);
        setContentView(R.layout.activity_login);
        ActionBar bar = this.getActionBar();
        bar.setCustomView(R.layout.actionbar_login);
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayUseLogoEnabled(false);
        bar.setDisplayShowHomeEnabled(false);
        methods = new gtCommanMethods(this);
        // One preferences file holds every key this screen reads or writes: name, username,
        // password, userid, usertype, fcm_registration and the contact_added flag.
        sharedPref = getApplicationContext().getSharedPreferences("in.co.gallenix.moryatools", Context.MODE_PRIVATE);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        etPassword = (EditText) findViewById(R.id.etPassword);
        etUserName = (EditText) findViewById(R.id.etUserName);
        etPassword.setTypeface(etUserName.getTypeface());

        tvDownloadCount = (TextView) findViewById(R.id.tvDownloadCount);
        tvLiveCount = (TextView) findViewById(R.id.tvLiveCount);

        // The test reads "name" but fills the field from "username". After click_Guest clears
        // "name", the fields stay empty even if a password is still stored.
        if (sharedPref.getString("name", "").length() > 0  && sharedPref.getString("password","").length()>0 ) {
            etUserName.setText("" + sharedPref.getString("username", ""));
            etPassword.setText("" + sharedPref.getString("password", ""));
        }


        mDetector = new ConnectionDetector(ActivityLogin.this);
        // With no network the counts request is never sent, and the alert offers a refresh that
        // restarts this activity.
        if (mDetector.networkConnectivity())
            new getNetData("http://api.example/service.asmx/LiveDownloadCount" , 2).execute();
        else
            DisplayAlertInternet();

        // The contact is inserted only when both contacts permissions are already granted;
        // otherwise the system answer arrives later in onRequestPermissionsResult, which makes the
        // same call.
        if (hasPermission()){
            createContact("5550100100","Example Store");
        }else{
            requestPermission();
        }



    }

    /*
    * Here we are auto adding a new contact
    *
    *season:for that we used ContentProviderOperation,ContentProviderOperation is a container for operations that can be batched in ContentProviderOperation class
     */

    private void createContact(String phone, String name) {
        // The flag is written only after applyBatch succeeds, so a failed insert is tried again on
        // the next launch, while a successful one is never repeated.
        if (sharedPref.getBoolean("contact_added", false)) {
            return;
        }
        ArrayList<ContentProviderOperation> cArrayList = new ArrayList<>();
        // Computed while the list is still empty, so it is 0, the index of the raw contact insert
        // added next. Each later row uses withValueBackReference to take the _ID that operation 0
        // produces. Adding any operation before it would point the rows at the wrong result.
        int rawContactID = cArrayList.size();

        //ContentProviderOperation.Builder is a class for building ContentProviderOperations, and its main function is used to create newInsert(),newUpdate()
        ContentProviderOperation.Builder cBuilder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
        // A null account type and name create a raw contact that belongs to no sync account.
        cBuilder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE,null);
        cBuilder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME,null);
        cArrayList.add(cBuilder.build());

        cBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        cBuilder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactID);
        cBuilder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        cBuilder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,name);
        cArrayList.add(cBuilder.build());

        cBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        cBuilder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactID);
        cBuilder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        cBuilder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,phone);
        cBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        cArrayList.add(cBuilder.build());

        cBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        cBuilder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactID);
        cBuilder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        cBuilder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,"");
        cBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
        cArrayList.add(cBuilder.build());


        cBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        cBuilder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactID);
        cBuilder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        cBuilder.withValue(ContactsContract.CommonDataKinds.Email.DATA,"");
        cBuilder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
        cArrayList.add(cBuilder.build());

        cBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        cBuilder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactID);
        cBuilder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        cBuilder.withValue(ContactsContract.CommonDataKinds.Email.DATA,"");
        cBuilder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        cArrayList.add(cBuilder.build());
        // All six inserts go to the contacts provider as one batch. Either exception only prints a
        // stack trace and leaves contact_added unset.
        try {
            //applyBatch() is the method in contentResolver which performs the whole set of operations
            getContentResolver().applyBatch(ContactsContract.AUTHORITY,cArrayList);
            sharedPref.edit().putBoolean("contact_added", true).apply();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

    }

    /*
    *checkCallingOrSelfPermission() is checking if the permission has been granted or not
     */
    private boolean hasPermission() {
        // Both contacts permissions must be granted; the loop returns false at the first one that
        // is missing.
        String[] sPerms = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        for(String perm: sPerms) {
            int iRes = checkCallingOrSelfPermission(perm);
            if(iRes != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestPermission() {
        String[] sPerms = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        // Below API 23 nothing is requested, because there permissions are granted at install time
        // and hasPermission already reports them.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(sPerms, PERMS_REQUEST_CODE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Starts false so that a result for another request code goes to the denial branch.
      boolean allAccepted = false;
        if(requestCode == PERMS_REQUEST_CODE) {
         allAccepted = true;
            for(int res: grantResults) {
                // Every entry must be PERMISSION_GRANTED; one denied permission makes the whole
                // result false.
                allAccepted = allAccepted && (res == PackageManager.PERMISSION_GRANTED);
            }
        }
        if(allAccepted) {
            createContact("5550100100","Example Store");
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The toast appears only when the system would show a rationale for both
                // permissions, that is, a plain denial; after "don't ask again" the user sees no
                // message.
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS) && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)) {
                    Toast.makeText(this, "Contacts permission denied...!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.M)
    public String getMobilenumber(Context context){
        TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String mPhoneNumber = null;
        // Any one of the three permissions is enough to go on; with none granted the method
        // returns null.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // This loop only logs each active subscription's number, carrier and country. The
            // returned value comes from getLine1Number alone.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                final List<SubscriptionInfo>  subInfos = SubscriptionManager.from(getApplicationContext())
                        .getActiveSubscriptionInfoList();
                for (int i = 0; i < subInfos.size(); i ++) {
                    SubscriptionInfo info = subInfos.get(i);
                    Log.d(TAG, "number " + info.getNumber());
                    Log.d(TAG, "network name : " + info.getCarrierName());
                    Log.d(TAG, "country iso " + info.getCountryIso());
                }
            }
            mPhoneNumber = tMgr.getLine1Number();
            return mPhoneNumber;
        }

        return mPhoneNumber;
    }

    /**
     * Results: "" without READ_PHONE_STATE, the device id when it is non-empty, Build.SERIAL when
     * it is null or empty, and "not_found" if any call throws.
     */
    public static String getUniqueIMEIId(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
             if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
               String imei = telephonyManager.getDeviceId();
            Log.d(TAG, "getUniqueIMEIId: " +telephonyManager.getLine1Number());

            Log.e("imei", "=" + imei);
            if (imei != null && !imei.isEmpty()) {
                return imei;
            } else {
                return Build.SERIAL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "not_found";
    }

    public void click_Login(View v) {
        // Both fields must be non-empty. The credentials are URL-encoded into the query string,
        // and state 1 routes the reply to the login branch of onPostExecute.
        if (mDetector.networkConnectivity()) {
            if (sT(etUserName).length() > 0 && sT(etPassword).length() > 0) {
                new getNetData("http://api.example/service.asmx/UserLogin?mobile=" + ActivityRegistration.urlEncode(sT(etUserName))+"&password="+ActivityRegistration.urlEncode(sT(etPassword)), 1).execute();
            } else
                Toast.makeText(ActivityLogin.this, "Enter All Field !!", Toast.LENGTH_LONG).show();

        }else
            DisplayAlertInternet();
    }

    public void click_SignUp(View v) {
        popup_SignUp();
    }

    public void click_ForgetPassword(View v) {
        startActivity(new Intent(ActivityLogin.this, ActivityForgetPassword.class));
    }

    /**
     * Fire-and-forget report: getNetData1 keeps the reply but only dismisses its dialog, so
     * nothing here depends on the server's answer.
     */
    public void getImeiNo(String userType, String uid, String imeiNo) {
    //Using AsyncTask
        new getNetData1("http://api.example/service.asmx/loginUserCount_insert?userType=" +userType +"&uid=" + uid + "&IMEIno=" +imeiNo +methods.getCurrentDate()).execute();

    }

    /**
     * Each button dismisses the dialog before starting its registration screen, so the chooser is
     * gone when the user comes back.
     */
    private void popup_SignUp() {
        final Dialog dialog = new Dialog(ActivityLogin.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_signup_option);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        dialog.setCancelable(true);
        Button btDealer = (Button) dialog.findViewById(R.id.btDealer);
        btDealer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(ActivityLogin.this, ActivityDealerRegistration.class);
                startActivity(i);
            }
        });
        Button btCustomer = (Button) dialog.findViewById(R.id.btCustomer);
        btCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(ActivityLogin.this, ActivityRegistration.class);
                startActivity(i);
            }
        });
    }

    /**
     * Guest entry: type "U" with empty id, username and name. Each commit is synchronous, so the
     * values are stored before ActivityHome starts. Unlike startLogin, no GPS check is made.
     */
    public void click_Guest(View v) {
        Constants.sUSER_TYPE = "U";
        sharedPref.edit().putString("usertype", "U").commit();
        Constants.sUSER_ID = "";
        sharedPref.edit().putString("userid", "").commit();
        sharedPref.edit().putString("username", "").commit();
        sharedPref.edit().putString("name", "").commit();
        startActivity(new Intent(this, ActivityHome.class));
    }

    private void startLogin() {
        // The device id report starts before the GPS check, so it is sent even if the user never
        // turns GPS on.
        getImeiNo(Constants.sUSER_TYPE,Constants.sUSER_ID,getUniqueIMEIId(ActivityLogin.this));
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            startActivity(new Intent(this, ActivityHome.class));
        }else
        showGPSDisabledAlertToUser();
        }

    /**
     * Concatenating with "" turns the field's Editable into a String; an empty field gives "".
     */
    private String sT(EditText et) {
        return "" + et.getText();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the user returns from location settings, GPS is checked again. If it is still off,
        // the alert appears again, so a signed-in user reaches ActivityHome only with GPS enabled.
        if (requestCode == iGPSCode) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                startActivity(new Intent(this, ActivityHome.class));
            }else
                showGPSDisabledAlertToUser();
        }
    }

    // GPS Disable Pop Up
    private void showGPSDisabledAlertToUser(){
        // setCancelable(false) means back or an outside tap cannot close the dialog; Cancel closes
        // it and leaves the user on the login screen.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("GPS is disabled in your device. Would you like to enable it?")
                .setCancelable(false)
                .setPositiveButton("Enable GPS ",
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id){
                                dialog.cancel();
                                dialog.dismiss();
                                Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(callGPSSettingIntent,iGPSCode);
                            }
                        });
        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener(){

                    public void onClick(DialogInterface dialog, int id){
                        dialog.cancel();
                    }

                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    // No Internet Connection Alert
    private void DisplayAlertInternet(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.row_no_internet_connection,null, false);
        Button refreshBtn = (Button)dialoglayout.findViewById(R.id.button);
        alertDialog.setView(dialoglayout);
        final AlertDialog alert = alertDialog.create();
        alert.show();
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh starts a new copy of this screen and finishes the current one, so
                // onCreate runs again with its connectivity check and counts request.
                Intent i = new Intent(ActivityLogin.this, ActivityLogin.class);
                startActivity(i);
                alert.dismiss();
                finish();
            }
        });
    }




    /**
     * Both handlers are created while the activity is constructed on the main thread, so the
     * runnables they post run on the UI thread.
     */
    Handler handler = new Handler(), handler1 = new Handler();

    /**
     * iState picks how the reply is read: 1 is the login reply and 2 is the download and live
     * counts reply.
     */
    private class getNetData extends AsyncTask<Void, String, Object> {
        String sURL, sRes;
        ProgressDialog progressDialog;
        int iState;

        getNetData(String sURL, int iState) {
            this.sURL = sURL;
            this.iState = iState;
        }

        @Override
        protected void onPreExecute() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog = ProgressDialog.show(ActivityLogin.this, "Loading", "Please wait ......");
                }
            });
        }

        @Override
        protected Object doInBackground(Void... params) {
            // The thread policy is changed on the AsyncTask worker thread that makes the request.
            // sRes keeps the raw reply text for onPostExecute on the UI thread.
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            sRes = methods.connectLong(sURL);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            progressDialog.dismiss();
            // Any parse error, missing field or non-numeric success value in either state ends in
            // the catch, which shows one generic toast.
            try {
                switch (iState) {
                    case 1:
                        JSONObject jsnObj = new JSONObject(sRes);
                        // success arrives as a string and is parsed as an int; only 1 counts as a
                        // login, and any other value shows the server's message.
                        if (Integer.parseInt(jsnObj.getString("success")) == 1) {
                            // Only the first element of the data array is read for uid, type and
                            // name.
                            JSONObject obj = jsnObj.getJSONArray("data").getJSONObject(0);
                            Constants.sUSER_ID = obj.getString("uid");
                            Log.d("mytag", "onCreate: "+ FirebaseInstanceId.getInstance().getToken());
                            sharedPref.edit().putString("fcm_registration",""+ FirebaseInstanceId.getInstance().getToken()).apply();
                            Log.d(TAG, "onPostExecute: "+ FirebaseInstanceId.getInstance().getToken());
                            sharedPref.edit().putString("userid", "" + obj.getString("uid")).commit();
                            sharedPref.edit().putString("username", etUserName.getText() + "").commit();
                            sharedPref.edit().putString("password", etPassword.getText() + "").commit();
                            // The old type is read before it is overwritten. For example, a dealer
                            // logging in after a guest session compares "D" with "U" and clears
                            // the static order list and map in ActivityViewOrder. Logging in again
                            // as the same type keeps them.
                            String strOldUserType = sharedPref.getString("usertype", "");
                            // dealer maps to "D", superstockiest to "S" and wholesaler to "W",
                            // each ignoring case; any other type becomes "U" and stores "fname"
                            // instead of "name".
                            if (obj.getString("type").equalsIgnoreCase("dealer")) {
                                Constants.sUSER_TYPE = "D";
                                if (!strOldUserType.equalsIgnoreCase(Constants.sUSER_TYPE)) {
                                    ActivityViewOrder.arrayListOrder.clear();
                                    ActivityViewOrder.hashMap.clear();
                                }
                                sharedPref.edit().putString("usertype", "D").commit();
                                sharedPref.edit().putString("name", "" + obj.getString("name")).commit();
                            }else if (obj.getString("type").equalsIgnoreCase("superstockiest")) {
                                Constants.sUSER_TYPE = "S";
                                if (!strOldUserType.equalsIgnoreCase(Constants.sUSER_TYPE)) {
                                    ActivityViewOrder.arrayListOrder.clear();
                                    ActivityViewOrder.hashMap.clear();
                                }
                                sharedPref.edit().putString("usertype", "S").commit();
                                sharedPref.edit().putString("name", "" + obj.getString("name")).commit();
                            }else if (obj.getString("type").equalsIgnoreCase("wholesaler")) {
                                Constants.sUSER_TYPE = "W";
                                if (!strOldUserType.equalsIgnoreCase(Constants.sUSER_TYPE)) {
                                    ActivityViewOrder.arrayListOrder.clear();
                                    ActivityViewOrder.hashMap.clear();
                                }
                                sharedPref.edit().putString("usertype", "W").commit();
                                sharedPref.edit().putString("name", "" + obj.getString("name")).commit();
                            }else {
                                Constants.sUSER_TYPE = "U";
                                Log.d(TAG, "onPostExecute: user Type" + Constants.sUSER_TYPE);
                                if (!strOldUserType.equalsIgnoreCase(Constants.sUSER_TYPE)) {
                                    ActivityViewOrder.arrayListOrder.clear();
                                    ActivityViewOrder.hashMap.clear();
                                }
                                sharedPref.edit().putString("usertype", "U").commit();
                                sharedPref.edit().putString("name", "" + obj.getString("fname")).commit();
                            }
                            // Called only after every preference write above, so startLogin and
                            // ActivityHome see the new user id and type.
                            startLogin();
                        } else
                            Toast.makeText(ActivityLogin.this, "" + jsnObj.getString("message"), Toast.LENGTH_LONG).show();
                        break;

                    // The counts reply uses the first data element; DownloadCount and LiveCount
                    // are shown as sent.
                    case 2:
                        JSONObject jsnObject = new JSONObject(sRes);
                        JSONArray jsnArray = jsnObject.getJSONArray("data");
                        JSONObject obj = jsnArray.getJSONObject(0);

                        tvDownloadCount.setText("Total Download " + obj.getString("DownloadCount"));
                        tvLiveCount.setText("Total Live " + obj.getString("LiveCount"));
                        break;
                }
            } catch (Exception e) {
                System.out.println("Error in JSON 456 " + e);
                Toast.makeText(ActivityLogin.this, "Something went wrong!!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Same request pattern as getNetData but with no states: the reply is stored in sRes and never
     * read, and onPostExecute only closes the progress dialog.
     */
    private class getNetData1 extends AsyncTask<Void, String, Object> {
        String sURL, sRes = null;
        ProgressDialog progressDialog;

        getNetData1(String sURL) {
            this.sURL = sURL;
        }

        @Override
        protected void onPreExecute() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                 progressDialog = ProgressDialog.show(ActivityLogin.this, "Loading", "Please wait ......");
                }
            });
        }

        @Override
        protected Object doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            sRes = methods.connectLong(sURL);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            progressDialog.dismiss();
        }
    }
}
