/*
 * Checks the code typed into the PIN field against the OTP received from
 * MobileVerificationActivity. A match saves the typed code in preferences and restarts the app at
 * ActivityLogin with a cleared task. Resend requests a new code for the same number and replaces
 * the expected value.
 */
package in.co.gallenix.moryatools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alimuzaffar.lib.pin.PinEntryEditText;

import in.co.gallenix.moryatools.network.APIClient;
import in.co.gallenix.moryatools.network.APIServices;
import in.co.gallenix.moryatools.parcable.OtpModelRes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OtpVerificationActivity extends AppCompatActivity {
    TextView tv_resend, tv_verify;
    PinEntryEditText app_pin;
    /**
     * otp is the expected code, set from the intent and replaced by a resend; mobile is only used
     * for resending.
     */
    String otp = "", mobile = "";
    private SharedPreferences sharedPref = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification);
        sharedPref = getApplicationContext().getSharedPreferences(Constants.PACKAGE_NAME, Context.MODE_PRIVATE);


        Intent intent = getIntent();
        if (intent != null) {
            // getExtras is assumed non-null, as MobileVerificationActivity always supplies both
            // extras.
            otp = intent.getExtras().getString("OTP");
            mobile = intent.getExtras().getString("MOBILE");
        }
        app_pin = (PinEntryEditText) findViewById(R.id.app_pin);
        tv_verify = (TextView) findViewById(R.id.tv_verify);
        tv_resend = (TextView) findViewById(R.id.tv_resend);

        tv_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOTPWS("" + mobile);
            }
        });


        tv_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison is exact and case-sensitive; it runs on the device with no server
                // round trip.
                if (otp.equals(app_pin.getText().toString()) ) {


                        // apply writes asynchronously, so the next screen may start before the
                        // value reaches disk.
                        sharedPref.edit()
                                .putString(Constants.OTP, app_pin.getText().toString())
                                .apply();
                        Intent i = new Intent(OtpVerificationActivity.this, ActivityLogin.class);
                        // NEW_TASK with CLEAR_TASK empties the back stack, so back from the login
                        // screen does not return to the verification screens.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);


                } else {
                    Toast.makeText(OtpVerificationActivity.this, "Please enter valid otp ?", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Mirrors the request in MobileVerificationActivity, but it stores the new code in otp instead
     * of navigating. After a successful resend, the previous code is no longer accepted.
     */
    private void getOTPWS(final String mobileno) {
        final ProgressDialog progressDialog = ProgressDialog.show(OtpVerificationActivity.this, "Loading", "Please wait ......");
        APIServices service = APIClient.getRetrofit().create(APIServices.class);
        service.getOtp(mobileno).enqueue(new Callback<OtpModelRes>() {
            @Override
            public void onResponse(Call<OtpModelRes> call, Response<OtpModelRes> response) {
                if (response.isSuccessful()) {
                    progressDialog.dismiss();

                    if (response.body().getSuccess() == 1) {
                        // With empty data, otp keeps its old value and no message is shown.
                        if (response.body().getData().size() > 0) {
                            String otpNo = response.body().getData().get(0).getOtpNo();
                            otp = otpNo;

                        }

                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(OtpVerificationActivity.this, "Something went wrong!!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(OtpVerificationActivity.this, "Something went wrong!!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<OtpModelRes> call, Throwable t) {
                // On failure, otp is unchanged, so the earlier code still verifies.
                Toast.makeText(OtpVerificationActivity.this, "Something went wrong!!", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
