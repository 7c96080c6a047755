/*
 * Collects a new user's name, email, mobile number, address, date of birth and password, checks
 * them locally, then sends them as query parameters of a registration request run on a background
 * task. onCreate links the date-of-birth field to a date picker, so that field is filled only
 * through the dialog. click_SignUp runs isValidate, checks that both password fields match, and
 * builds the request with urlEncode. getNetData shows a progress dialog and fetches the reply
 * through connectLong; when the reply's success value is 1, it stores the returned user id and
 * user type in shared preferences and Constants, then closes the screen.
 */
package in.co.gallenix.moryatools;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.InputType;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import in.co.gallenix.moryatools.util.gtCommanMethods;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityRegistration extends Activity {
    private SharedPreferences sharedPref = null;
    private EditText etName, etMobileNo, etDOB, etPassword, etEmail, etAddress, etConfPassword;

    private DatePickerDialog fromDatePickerDialog;
    private SimpleDateFormat dateFormatter;
    private gtCommanMethods methods;
    /**
     * Built while the activity is constructed on the main thread, so runnables posted to it run on
     * the UI looper.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        ActionBar mActonBar = null;
        mActonBar = getActionBar();
        mActonBar.setCustomView(R.layout.actionbar_login);
        mActonBar.setDisplayShowTitleEnabled(false);
        mActonBar.setDisplayShowCustomEnabled(true);
        mActonBar.setDisplayUseLogoEnabled(false);
        mActonBar.setDisplayShowHomeEnabled(false);

        methods = new gtCommanMethods(this);
        // The same preferences file is read by the splash screen, which takes the saved OTP from
        // it to choose its next screen.
        sharedPref = getApplicationContext().getSharedPreferences("in.co.gallenix.moryatools", Context.MODE_PRIVATE);

        etName = (EditText) findViewById(R.id.etName);
        etMobileNo = (EditText) findViewById(R.id.etMobileNo);
        etAddress = (EditText) findViewById(R.id.etAddress);
        etDOB = (EditText) findViewById(R.id.etDOB);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etConfPassword = (EditText) findViewById(R.id.etConfPassword);
        etEmail = (EditText) findViewById(R.id.etEmail);

        // Copies the name field's typeface onto both password fields, so every input is drawn in
        // the same face.
        etPassword.setTypeface(etName.getTypeface());
        etConfPassword.setTypeface(etName.getTypeface());

        // TYPE_NULL keeps the soft keyboard from typing into this field, so its text comes only
        // from the date picker below.
        etDOB.setInputType(InputType.TYPE_NULL);

        // Formats the picked date for display and for the DOB parameter; for example, 5 March 1990
        // becomes "05-03-1990".
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        Calendar newCalendar = Calendar.getInstance();

        // The dialog opens on today's date. monthOfYear is zero-based like Calendar's month, so it
        // is passed to set unchanged.
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                etDOB.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        etDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromDatePickerDialog.show();
            }
        });

    }

    public void click_SignUp(View v) {
        if (isValidate()) {
            // An exact, case-sensitive match is required; on a mismatch a toast is shown and no
            // request is sent.
            if ((sT(etPassword) + "").equals((sT(etConfPassword) + ""))) {
                // Every user-typed value is URL-encoded so that spaces or '&' in, say, an address
                // cannot split the query. Middle and last name go empty, and RegDate comes from
                // getCurrentDate without encoding.
                String sURL = "http://api.toolshop.example/shop.asmx/" + "UserRegistration?IsGuest=False&UserId=0&FirstName=" + urlEncode(sT(etName)) +
                        "&Email=" + urlEncode(sT(etEmail)) + "&Mobile=" + urlEncode(sT(etMobileNo)) + "&Password=" + urlEncode(sT(etPassword)) +
                        "&Address=" + urlEncode(sT(etAddress)) + "&DOB=" + urlEncode(sT(etDOB)) + "&MiddleName=&LastName=&RegDate=" + methods.getCurrentDate();
                getNetData getNetData = new getNetData(sURL);
                getNetData.execute();
            } else {
                Toast.makeText(ActivityRegistration.this, "Password should be same !!", Toast.LENGTH_LONG).show();
            }

        }
    }


    /**
     * Checks run in order and stop at the first failure, which shows its own toast. Minimum
     * lengths are: name 1, email 6, mobile 10, address 5, and each password 1. Only length is
     * tested, so "abcdef" passes as an email. The date of birth is not checked and may be sent
     * empty.
     */
    private boolean isValidate() {
        if (sT(etName).length() < 1) {
            Toast.makeText(this, "Enter Valid Name.", Toast.LENGTH_LONG).show();
            return false;
        }
        if (sT(etEmail).length() < 6) {
            Toast.makeText(this, "Enter Valid Email Address", Toast.LENGTH_LONG).show();
            return false;
        }
        if (sT(etMobileNo).length() < 10) {
            Toast.makeText(this, "Enter Valid Mobile No.", Toast.LENGTH_LONG).show();
            return false;
        }
        if (sT(etAddress).length() < 5) {
            Toast.makeText(this, "Enter Valid Address.", Toast.LENGTH_LONG).show();
            return false;
        }
        if (sT(etPassword).length() < 1) {
            Toast.makeText(this, "Enter Valid Password.", Toast.LENGTH_LONG).show();
            return false;
        }
        if (sT(etConfPassword).length() < 1) {
            Toast.makeText(this, "Enter Valid Confirm Password.", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Concatenating with "" turns the field's Editable into a plain String.
     */
    private String sT(EditText editText) {
        return editText.getText() + "";
    }

    /**
     * Form-encodes the value, so a space becomes "+" and "&" becomes "%26". If the charset name
     * were rejected, the raw value would be returned as is.
     */
    static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on a
     * worker thread. The reply passes between them through sRes, not through the return value.
     */
    private class getNetData extends AsyncTask<Void, String, Object> {
        String sURL, sRes;
        ProgressDialog progressDialog;

        getNetData(String sURL) {
            this.sURL = sURL;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is created in a runnable posted to handler, so it appears on a later pass
            // of the main loop rather than inside this call.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog = ProgressDialog.show(ActivityRegistration.this, "Loading",
                            "Please wait ......");
                }
            });

        }

        @Override
        protected Object doInBackground(Void... params) {
            // Relaxes StrictMode's thread policy on the worker thread for API levels above 9
            // before the network call.
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            sRes = "";
            // The raw reply text is kept in sRes for onPostExecute to parse.
            sRes = methods.connectLong(sURL);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            progressDialog.dismiss();
            try {
                // A reply that fails to parse, lacks a key, or has a non-numeric success value
                // falls to the catch block, which logs the error and shows a generic toast. The
                // server's message is shown whatever the outcome.
                JSONObject jsonObject = new JSONObject(sRes + "");
                Toast.makeText(ActivityRegistration.this, jsonObject.getString("message") + "", Toast.LENGTH_LONG).show();

                // success arrives as a string: "1" takes the registration path, and any other
                // number leaves the screen open for another try.
                if (Integer.parseInt(jsonObject.getString("success")) == 1) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);

                    // Each value is written with its own synchronous commit. The user id comes
                    // from the first element of the data array and is also copied into Constants,
                    // so other screens see the new user without reading preferences.
                    sharedPref.edit().putString("usertype", "U").commit();
                    sharedPref.edit().putString("name", "" + etName.getText()).commit();
                    Constants.sUSER_ID = "" + jsonObject1.getString("UserId");
                    sharedPref.edit().putString("userid", "" + jsonObject1.getString("UserId")).commit();
                    Constants.sUSER_TYPE = "U";
                    // Closes this screen and returns to whichever activity started it.
                    finish();
                }
            } catch (Exception e) {
                System.out.println("Error in JSON " + e);
                Toast.makeText(ActivityRegistration.this, "Something went wrong!!", Toast.LENGTH_LONG).show();
            }
        }

    }
}
