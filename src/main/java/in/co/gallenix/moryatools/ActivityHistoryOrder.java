/*
 * Shows the order history of the user identified by Constants.sUSER_ID and Constants.sUSER_TYPE.
 * onCreate wires the custom action bar's cart and home icons and binds the list view to an adapter
 * over arrayList, then starts getNetData. getNetData fetches the history through
 * gtCommanMethods.connectLong on a worker thread. Back on the main thread it turns each entry of
 * the response's "data" array into an Order_Parcable, appends it to the shared list and refreshes
 * the adapter. Any parse failure shows a toast instead.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import in.co.gallenix.moryatools.adapter.HistoryOrderList_Adapter;
import in.co.gallenix.moryatools.parcable.Order_Parcable;
import in.co.gallenix.moryatools.util.gtCommanMethods;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityHistoryOrder extends Activity {
    private ListView listView;
    /**
     * The adapter built in onCreate wraps this same list, and the download task appends to it in
     * place, so new rows show only after notifyDataSetChanged.
     */
    private ArrayList<Order_Parcable> arrayList = new ArrayList<>();

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    Handler handler = new Handler();
    private gtCommanMethods methods;
    private HistoryOrderList_Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_order);

        ActionBar mActionBar = getActionBar();
        mActionBar.setCustomView(R.layout.actionbar_product_list);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayUseLogoEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);

        ImageView ivCart = (ImageView) findViewById(R.id.ivCart);
        ivCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityHistoryOrder.this, ActivityViewOrder.class);
                startActivity(intent);
            }
        });
        ImageView ivHome = (ImageView) findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ActivityHistoryOrder.this, ActivityHome.class);
                // CLEAR_TOP finishes any activities above an existing home screen in the back
                // stack instead of stacking a second one.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        methods = new gtCommanMethods(this);
        listView = (ListView) findViewById(R.id.listview);
        // The adapter starts over an empty list, so the screen shows no rows until the task below
        // finishes.
        adapter = new HistoryOrderList_Adapter(this, arrayList);
        listView.setAdapter(adapter);

        // The query values are read from Constants at this moment, so later changes to them do not
        // affect this request.
        new getNetData("http://shopapp.example/service.asmx/OrderHistroy_UsingUserID?UserId="+ Constants.sUSER_ID + "&UserType=" + Constants.sUSER_TYPE).execute();
    }




    /**
     * The response is handed on through the sRes field rather than through the task's return
     * value, which is always null.
     */
    private class getNetData extends AsyncTask<Void, String, Object> {
        String sURL;
        String sRes;
        ProgressDialog progressDialog;

        getNetData(String lsURL) {
            sURL = lsURL;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is created in a runnable queued on the main-thread handler, so it appears
            // on the next pass of the main loop; onPostExecute dismisses it through the same
            // field.
            handler.post(new Runnable() {
                public void run() {
                    progressDialog = ProgressDialog.show(ActivityHistoryOrder.this, "Loading",
                            "Please wait ......");
                }
            });

        }

        @Override
        protected Object doInBackground(Void... params) {
            // Relax the thread policy so the request may use the network
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            // Runs on the worker thread; AsyncTask runs onPostExecute on the main thread after
            // this returns, and that is where sRes is read.
            sRes = methods.connectLong(sURL);

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Dismissed before parsing, so the dialog goes away whether the response parses or
            // not.
            progressDialog.dismiss();
            try {

                // A null or non-JSON response, or a missing "data" key, throws here and lands in
                // the catch below.
                JSONObject jsonObject = new JSONObject(sRes);
                JSONArray jArrNearestShop = jsonObject.getJSONArray("data");
                // Each element becomes one row; an empty array adds nothing but still refreshes
                // the adapter.
                for (int i = 0; i < jArrNearestShop.length(); i++) {
                    JSONObject productObj = jArrNearestShop.getJSONObject(i);
                    Order_Parcable model = new Order_Parcable();
                    model.setUniqueID(""+productObj.getString("UniqueID"));
                    model.setOrderid(""+productObj.getString("OrderId"));

                    model.setOrderDate(""+productObj.getString("OrderDate"));
                    model.setTotalQnty(""+productObj.getString("TotalQnty"));
                    model.setTotalGST(""+productObj.getString("TotalGST"));
                    // The order number shown to the user comes from UniqueID, not from OrderId.
                    model.setShowOrderID("" + productObj.getString("UniqueID"));

                    model.setDiscountamount(""+productObj.getString("TotalDiscountAmount"));
                    model.setTotalAmount(""+productObj.getString("TotalAmount"));
                    // Only the display string gets the currency suffix, e.g. "500" becomes "500
                    // Rs"; TotalAmount above keeps the bare number.
                    model.setTotalamountwithdiscount(productObj.getString("TotalAmount")+" Rs");

                    arrayList.add(model);

                }
                adapter.notifyDataSetChanged();

            } catch (Exception e) {
                System.out.println("Error in JSON " + e);
                Toast.makeText(ActivityHistoryOrder.this, "Something went wrong!!", Toast.LENGTH_LONG).show();
            }

        }
    }
}
