/*
 * Asks for a mobile number and requests an OTP for it from the service through Retrofit. When the
 * reply holds at least one data entry, the code from the first entry and the number are passed to
 * OtpVerificationActivity, which checks the user's input against that code. Every failure path
 * dismisses the progress dialog and shows a generic toast.
 */
package in.co.gallenix.moryatools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import in.co.gallenix.moryatools.network.APIClient;
import in.co.gallenix.moryatools.network.APIServices;
import in.co.gallenix.moryatools.parcable.OtpModelRes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MobileVerificationActivity extends AppCompatActivity {

    public static final String TAG = "TAG";
    private SharedPreferences sharedPref = null;
    EditText et_mobileno;
    TextView tv_sendotp;
    Context mContext;
    String responsemobileno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verification);
        mContext = this;
        sharedPref = getApplicationContext().getSharedPreferences(Constants.PACKAGE_NAME, Context.MODE_PRIVATE);
        et_mobileno = (EditText) findViewById(R.id.et_verifimobileno);
        tv_sendotp = (TextView) findViewById(R.id.tv_sendotp);

        tv_sendotp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String mobile = et_mobileno.getText().toString();

                // Only the length is checked, so any 10 or more characters pass; isEmpty adds
                // nothing once length is at least 10.
                if (!mobile.isEmpty() && mobile.length() >= 10) {


                    getOTPWS(mobile);
                } else {
                    Toast.makeText(mContext, "Please Enter Valid Phone Number", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The call is asynchronous. The modal progress dialog stays up until one of the callbacks
     * dismisses it.
     */
    private void getOTPWS(final String mobileno) {
        final ProgressDialog progressDialog = ProgressDialog.show(MobileVerificationActivity.this, "Loading", "Please wait ......");
        APIServices service = APIClient.getRetrofit().create(APIServices.class);
        service.getOtp(mobileno).enqueue(new Callback<OtpModelRes>() {
            @Override
            public void onResponse(Call<OtpModelRes> call, Response<OtpModelRes> response) {
                if (response.isSuccessful()) {
                    progressDialog.dismiss();

                    // A successful HTTP response is taken to have a non-null body.
                    if (response.body().getSuccess() == 1) {
                        // If success is 1 but data is empty, the dialog closes and nothing else
                        // happens, with no toast and no navigation.
                        if (response.body().getData().size() > 0) {
                            String otpNo = response.body().getData().get(0).getOtpNo();
                            Intent i = new Intent(MobileVerificationActivity.this, OtpVerificationActivity.class);
                            // The next screen compares the user's input with this server-sent code
                            // on the device.
                            i.putExtra("OTP", otpNo);
                            i.putExtra("MOBILE", mobileno);
                            startActivity(i);
                        }

                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(MobileVerificationActivity.this, "Something went wrong!!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(MobileVerificationActivity.this, "Something went wrong!!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<OtpModelRes> call, Throwable t) {
                // Called on network or conversion errors, when no HTTP response was parsed.
                Toast.makeText(MobileVerificationActivity.this, "Something went wrong!!", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
    }
}
