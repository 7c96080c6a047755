/*
 * Requests a password reset for a mobile number. click_Submit requires at least 8 characters and
 * starts getNetData with the number in the query. The task shows a progress dialog and fetches the
 * response off the main thread. onPostExecute then shows a success toast and closes the screen
 * when success is 1, or an invalid-number toast otherwise. A contact button opens
 * ActivityContactUs.
 */
package in.co.gallenix.moryatools;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import in.co.gallenix.moryatools.util.gtCommanMethods;

import org.json.JSONObject;

public class ActivityForgetPassword  extends Activity{
    private EditText etMobileNo;
    private gtCommanMethods methods;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);

        ActionBar ab = getActionBar();
        ab.setCustomView(R.layout.actionbar_login);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayUseLogoEnabled(false);
        ab.setDisplayShowHomeEnabled(false);

        methods = new gtCommanMethods(ActivityForgetPassword.this);
        etMobileNo = (EditText) findViewById(R.id.etMobileNo);


    }

    public void click_ContactUs(View view) {
        Intent ins = new Intent(ActivityForgetPassword.this, ActivityContactUs.class);
        startActivity(ins);
    }

    public void click_Submit(View view) {
        // Length is the only check: any 8 characters pass, for example "12345678", while 7
        // characters fail.
        if(etMobileNo.getText().toString().length()>=8) {
            // The text of the mobile field is appended to the query exactly as typed.
            new getNetData("http://shop-api.example/service.asmx/ForgetPassword?mobile="+etMobileNo.getText()).execute();
        }
        else {
            Toast.makeText(ActivityForgetPassword.this,"Enter Valid Mobile No",Toast.LENGTH_LONG).show();
        }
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
                    // The dialog is created in a runnable posted to the main-thread handler, with
                    // the activity from getOuter as its context.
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
            sRes=methods.connectLong(sURL);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // onPostExecute runs on the main thread after doInBackground has stored sRes.
            progressDialog.dismiss();
            try {
                JSONObject j1 = new JSONObject(sRes);


                // success is read as a string and parsed, so a missing or non-numeric value throws
                // into the catch.
                if(Integer.parseInt(j1.getString("success"))==1){
                    Toast.makeText(ActivityForgetPassword.this,"Password has been sent to Register Email Successfully !!",Toast.LENGTH_LONG).show();
                    finish();
                }
                else{
                    // Any success value other than 1 is reported as an invalid mobile number, and
                    // the server's message is not shown.
                    Toast.makeText(ActivityForgetPassword.this,"Invalid Mobile",Toast.LENGTH_LONG).show();
                }
            }
            catch(Exception ex){
                System.out.println("Error in JSON "+ex);
                Toast.makeText(ActivityForgetPassword.this,"Something went wrong!!",Toast.LENGTH_LONG).show();
            }
        }
        final ActivityForgetPassword getOuter() {
            return ActivityForgetPassword.this;
        }
    }
}
