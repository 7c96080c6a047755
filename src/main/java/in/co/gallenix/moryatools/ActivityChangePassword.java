/*
 * Lets a signed-in user set a new password by sending it to a web service. click_ChangePassword
 * checks that both fields are non-blank after trimming and equal as typed. It then starts
 * getNetData with a URL built from the static Constants.sUSER_ID and sUSER_TYPE plus the
 * URL-encoded new password. The task posts a progress dialog and fetches the response off the main
 * thread. It then shows the service's message and closes the screen when success is 1.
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
import android.widget.ImageView;
import android.widget.Toast;

import in.co.gallenix.moryatools.util.gtCommanMethods;

import org.json.JSONObject;

public class ActivityChangePassword extends Activity {
    private EditText etConfPassword,etNewPassword;
    private gtCommanMethods methods=null;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        methods = new gtCommanMethods(ActivityChangePassword.this);


        ActionBar ab = getActionBar();
        ab.setCustomView(R.layout.actionbar_product_list);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayUseLogoEnabled(false);
        ab.setDisplayShowHomeEnabled(false);


        ImageView img = (ImageView) findViewById(R.id.ivCart);

        img.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent ins = new Intent(ActivityChangePassword.this, ActivityViewOrder.class);
                startActivity(ins);
            }
        });

        img = (ImageView) findViewById(R.id.ivHome);

        img.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent ins = new Intent(ActivityChangePassword.this, ActivityHome.class);
                ins.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(ins);
            }
        });


        etConfPassword = (EditText) findViewById(R.id.etConfPassword);
        etNewPassword = (EditText) findViewById(R.id.etNewPassword);
    }

    public void click_ChangePassword(View view) {
        // The blank test uses trimmed text, but the equality test below compares untrimmed text.
        // So "ab" and "ab " both pass this test and then fail the next one.
        if(etNewPassword.getText().toString().trim().length()<1 || etConfPassword.getText().toString().trim().length()<1){
            Toast.makeText(ActivityChangePassword.this,"Enter valid password",Toast.LENGTH_LONG).show();
        }
        else{
            if(etNewPassword.getText().toString().equals(etConfPassword.getText().toString())){
                // Only the new password is URL-encoded; the user id and type are inserted as they
                // are stored in Constants.
                new getNetData("http://shop-api.example/service.asmx/ChangePassword?UserId="+Constants.sUSER_ID+"&UserType="+ Constants.sUSER_TYPE+"&NewPassword="+ActivityRegistration.urlEncode(etNewPassword.getText().toString())).execute();
            }
            else{
                Toast.makeText(ActivityChangePassword.this,"Both Password should be same.",Toast.LENGTH_LONG).show();
            }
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
                    // getOuter supplies the activity as the dialog's context from inside the
                    // Runnable.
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
            // The response text is stored on the task so onPostExecute can read it.
            sRes=methods.connectLong(sURL);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            progressDialog.dismiss();
            try {
                JSONObject j1 = new JSONObject(sRes);

                // The service's own message is shown before the success flag is read, so it
                // appears whatever the outcome.
                Toast.makeText(ActivityChangePassword.this,""+j1.getString("message"),Toast.LENGTH_LONG).show();

                // A success of 1 closes the screen, and any other number keeps it open for another
                // try. A missing or non-numeric success throws into the catch after the message
                // toast has already appeared.
                if(j1.getInt("success")==1){
                    finish();
                }
            }
            catch(Exception ex){
                System.out.println("Error in JSON "+ex);
                Toast.makeText(ActivityChangePassword.this,"Something went wrong!!",Toast.LENGTH_LONG).show();
            }
        }
        final ActivityChangePassword getOuter() {
            return ActivityChangePassword.this;
        }
    }
}
