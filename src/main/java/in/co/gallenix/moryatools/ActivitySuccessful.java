/*
 * Loads all bank details from the server and lists them, with a button that returns to the home
 * screen. onCreate starts getNetData at once. Its onPostExecute turns each element of the reply's
 * data array into a BankModel, hands the list to BankDetailsAdapter, and sizes the list view from
 * its rows through ListViewScroll. The background task shows a progress dialog, relaxes StrictMode
 * on the worker thread and fetches through connectLong, as the registration task does.
 */
package in.co.gallenix.moryatools;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import in.co.gallenix.moryatools.adapter.BankDetailsAdapter;
import in.co.gallenix.moryatools.parcable.BankModel;
import in.co.gallenix.moryatools.util.ListViewScroll;
import in.co.gallenix.moryatools.util.gtCommanMethods;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySuccessful extends Activity {
    private ListView mListView;
    /**
     * Only ever appended to; it is filled once, by the single request started in onCreate.
     */
    private List<BankModel> bankList;
    private gtCommanMethods methods;
    Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_successful);
        ActionBar mActonBar = null;
        mActonBar = getActionBar();
        mActonBar.setCustomView(R.layout.actionbar_login);
        mActonBar.setDisplayShowTitleEnabled(false);
        mActonBar.setDisplayShowCustomEnabled(true);
        mActonBar.setDisplayUseLogoEnabled(false);
        mActonBar.setDisplayShowHomeEnabled(false);

        mListView = (ListView) findViewById(R.id.listViewBank);
        bankList = new ArrayList<>();
        methods = new gtCommanMethods(this);

        new getNetData("http://api.toolshop.example/shop.asmx/" + "SelectAllBank").execute();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes the activities stacked above an existing home screen, this
     * one included, and brings home to the front.
     */
    public void click_finish(View v) {

        Intent intent = new Intent(ActivitySuccessful.this, ActivityHome.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    private class getNetData extends AsyncTask<Void, String, Object> {
        String sURL, sRes;
        ProgressDialog progressDialog;

        getNetData(String sURL) {
            this.sURL = sURL;
        }

        @Override
        protected void onPreExecute() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog = ProgressDialog.show(ActivitySuccessful.this, "Loading",
                            "Please wait ......");
                }
            });

        }

        @Override
        protected Object doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            sRes = "";
            // The reply text waits in sRes until onPostExecute parses it on the UI thread.
            sRes = methods.connectLong(sURL);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            progressDialog.dismiss();
            try {
                // The server's message is toasted before the success flag is checked, so it also
                // shows on failure.
                JSONObject jsonObject = new JSONObject(sRes + "");
                Toast.makeText(ActivitySuccessful.this, jsonObject.getString("message") + "", Toast.LENGTH_LONG).show();

                if (Integer.parseInt(jsonObject.getString("success")) == 1) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    // Every element must carry all five keys. A missing key throws, the loop
                    // stops, and nothing is shown, because the adapter is attached only after the
                    // loop.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                        BankModel model = new BankModel();
                        // Prefixing "" keeps each stored field a String.
                        model.setBankName("" + jsonObject1.getString("bankname"));
                        model.setBankAccountNO("" + jsonObject1.getString("accountno"));
                        model.setBankIFSC("" + jsonObject1.getString("bankifsccode"));
                        model.setBankBranch("" + jsonObject1.getString("bankbranch"));
                        model.setBankHolder("" + jsonObject1.getString("accountholdername"));

                        bankList.add(model);
                    }
                    // The adapter is built only once the list is complete, so the rows appear in
                    // one pass.
                    BankDetailsAdapter mAdapter = new BankDetailsAdapter(ActivitySuccessful.this, bankList);
                    mListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    // Sizes the list view from its child rows, which needs the adapter already
                    // attached.
                    ListViewScroll.setListViewHeightBasedOnChildren(mListView);
                }
            } catch (Exception e) {
                System.out.println("Error in JSON " + e);
                Toast.makeText(ActivitySuccessful.this, "Something went wrong!!", Toast.LENGTH_LONG).show();
            }
        }

    }
}
