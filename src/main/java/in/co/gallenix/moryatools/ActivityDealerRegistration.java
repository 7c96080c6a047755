/*
 * Registers a dealer account with a web service and then signs the new dealer in locally.
 * click_SignUp runs isValidate and checks that the two password fields match. It then builds a GET
 * URL from URL-encoded form values plus the current date and starts getNetData. When the response
 * reports success, the first element of its data array supplies the new user id. That id is stored
 * both in SharedPreferences and in the static Constants fields with user type "D", and the screen
 * closes.
 */
package in.co.gallenix.moryatools;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import in.co.gallenix.moryatools.util.gtCommanMethods;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityDealerRegistration  extends Activity{
    private EditText etName, etMobileNo,etAddress1,etAddress2,etCity,etState,etGSTNo,etWhatsAppNo,etPassword,etConfPassword,etEmail;
    private gtCommanMethods methods;
    /**
     * Preferences file opened through the application context; this screen writes the keys
     * usertype, name and userid.
     */
    private SharedPreferences sharedPref = null;
    Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_registration);

        ActionBar ab = getActionBar();
        ab.setCustomView(R.layout.actionbar_login);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayUseLogoEnabled(false);
        ab.setDisplayShowHomeEnabled(false);

        methods = new gtCommanMethods(ActivityDealerRegistration.this);
        sharedPref = getApplicationContext().getSharedPreferences("in.co.gallenix.moryatools", Context.MODE_PRIVATE);
        etName = (EditText) findViewById(R.id.etName);
        etMobileNo = (EditText) findViewById(R.id.etMobileNo);
        etAddress1 = (EditText) findViewById(R.id.etAddress1);
        etAddress2 = (EditText) findViewById(R.id.etAddress2);
        etCity = (EditText) findViewById(R.id.etCity);
        etState = (EditText) findViewById(R.id.etState);
        etGSTNo = (EditText) findViewById(R.id.etGSTNo);
        etWhatsAppNo = (EditText) findViewById(R.id.etWhatsAppNo);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etConfPassword = (EditText) findViewById(R.id.etConfPassword);
        etEmail = (EditText) findViewById(R.id.etEmail);


        // Copies the name field's typeface onto the password fields so they render in the same
        // font as the other fields.
        etPassword.setTypeface(etName.getTypeface());
        etConfPassword.setTypeface(etName.getTypeface());
    }

    public void click_SignUp(View view) {
        if(isValidate()) {
            // Compares raw text without trimming, so trailing spaces count as a mismatch.
            if ((""+sT(etPassword)).equals((""+sT(etConfPassword)))) {
                // Each form value goes through ActivityRegistration.urlEncode, so characters such
                // as & or spaces don't split the query. DealerId is fixed at 0, and RegDate from
                // methods.getCurrentDate is appended without encoding.
                new getNetData("http://shop-api.example/service.asmx/" + "DealerRegistration?" +
                        "DealerId=0&" +
                        "Name=" + ActivityRegistration.urlEncode(sT(etName)) + "&" +
                        "Email=" + ActivityRegistration.urlEncode(sT(etEmail)) + "&" +
                        "City=" + ActivityRegistration.urlEncode(sT(etCity)) + "&" +
                        "State=" + ActivityRegistration.urlEncode(sT(etState)) + "&" +
                        "Address2=" + ActivityRegistration.urlEncode(sT(etAddress2)) + "&" +
                        "Address1=" + ActivityRegistration.urlEncode(sT(etAddress1)) + "&" +
                        "GstNo=" + ActivityRegistration.urlEncode(sT(etGSTNo)) + "&" +
                        "WhatAppNo=" + ActivityRegistration.urlEncode(sT(etWhatsAppNo)) + "&" +
                        "UserLoginMobileNo=" + ActivityRegistration.urlEncode(sT(etMobileNo)) + "&" +
                        "Password=" + ActivityRegistration.urlEncode(sT(etPassword)) + "&" +
                        "RegDate=" + methods.getCurrentDate()).execute();
            } else {
                Toast.makeText(ActivityDealerRegistration.this, "Password should be same !!", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Checks run in a fixed order and stop at the first failure, so only one toast shows. The
     * numbers are minimum lengths on untrimmed text; for example, a 12-character GST number fails
     * the 13-character check. etAddress2 and etWhatsAppNo are not checked.
     */
    private boolean isValidate(){
        if(sT(etName).length()<1){
            Toast.makeText(ActivityDealerRegistration.this,"Enter Valid Name.",Toast.LENGTH_LONG).show();
            return false;
        }
        if(sT(etEmail).length()<6){
            Toast.makeText(ActivityDealerRegistration.this,"Enter Valid Email Address",Toast.LENGTH_LONG).show();
            return false;
        }
        if(sT(etMobileNo).length()<10){
            Toast.makeText(ActivityDealerRegistration.this,"Enter Valid Mobile No.",Toast.LENGTH_LONG).show();
            return false;
        }
        if(sT(etAddress1).length()<5){
            Toast.makeText(ActivityDealerRegistration.this,"Enter Valid Address.",Toast.LENGTH_LONG).show();
            return false;
        }
        if(sT(etState).length()<2){
            Toast.makeText(ActivityDealerRegistration.this,"Enter Valid State.",Toast.LENGTH_LONG).show();
            return false;
        }
        if(sT(etCity).length()<1){
            Toast.makeText(ActivityDealerRegistration.this,"Enter Valid City.",Toast.LENGTH_LONG).show();
            return false;
        }
        if(sT(etPassword).length()<1){
            Toast.makeText(ActivityDealerRegistration.this,"Enter Valid Password.",Toast.LENGTH_LONG).show();
            return false;
        }
        if(sT(etGSTNo).length()<13){
            Toast.makeText(ActivityDealerRegistration.this,"Enter Valid GST No.",Toast.LENGTH_LONG).show();
            return false;
        }
        if(sT(etConfPassword).length()<1){
            Toast.makeText(ActivityDealerRegistration.this,"Enter Valid Confirm Password.",Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Concatenating with an empty string turns the Editable into a String; a blank field gives "".
     */
    private String sT(EditText et){
        return ""+et.getText();
    }

    private class getNetData extends AsyncTask<Void,String,Object>{
        String sURL="",sRes;
        ProgressDialog progressDialog;
        getNetData(String sU){
            sURL=sU;
        }
        @Override
        protected void onPreExecute() {


            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog = ProgressDialog.show(getOuter(), "Loading", "Please wait ......");
                }
            });
        }
        @Override
        protected Object doInBackground(Void... params) {

            if (android.os.Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // The response text is kept in sRes for onPostExecute; the returned null is ignored.
            sRes=methods.connectLong(sURL);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            progressDialog.dismiss();
            try {
                JSONObject j1 = new JSONObject(sRes);
                // The service message is shown before the success check, so it appears on both
                // outcomes.
                Toast.makeText(ActivityDealerRegistration.this,""+j1.getString("message"),Toast.LENGTH_LONG).show();
                // success is read as a string and then parsed, so a missing or non-numeric value
                // throws into the catch.
                if(Integer.parseInt(j1.getString("success"))==1){
                    JSONArray jsondata=j1.getJSONArray("data");

                    // Only the first data element is read. An empty array throws and reaches the
                    // catch before anything is saved.
                    JSONObject j2= jsondata.getJSONObject(0);



                    // Each putString is committed on its own, so each write is synchronous and
                    // they land one after another. The stored name comes from the form, not from
                    // the response.
                    sharedPref.edit().putString("usertype", "D").commit();
                    sharedPref.edit().putString("name", "" + etName.getText()).commit();

                    // The id goes into the static Constants field for the running app, and the
                    // preference below holds a persisted copy.
                    Constants.sUSER_ID=""+j2.getString("UserId");
                    sharedPref.edit().putString("userid", "" + j2.getString("UserId")).commit();
                    Constants.sUSER_TYPE="D";
                    finish();
                }

            }
            catch(Exception ex){
                System.out.println("Error in JSON "+ex);
                Toast.makeText(ActivityDealerRegistration.this,"Something went wrong!!",Toast.LENGTH_LONG).show();
            }
        }
        final ActivityDealerRegistration getOuter() {
            return ActivityDealerRegistration.this;
        }
    }
}
