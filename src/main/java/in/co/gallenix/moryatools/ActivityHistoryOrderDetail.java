/*
 * Shows the summary and line items of one past order. Callers must set the public static fields
 * (order id, date, totals) before starting it. onCreate copies those into the header text views
 * and then starts getNetData with sOrderID. The task fetches the order's details through
 * gtCommanMethods.connectLong off the main thread. On the main thread it parses each "data" entry
 * into a Products_Parcable, appends it to the list the adapter wraps, and refreshes the adapter.
 * Two view handlers open the payment-attach and track-order screens.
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
import android.widget.TextView;
import android.widget.Toast;

import in.co.gallenix.moryatools.adapter.HistoryOrderDetails_Adapter;
import in.co.gallenix.moryatools.parcable.Products_Parcable;
import in.co.gallenix.moryatools.util.gtCommanMethods;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityHistoryOrderDetail extends Activity {

    private ListView listView;
    private ArrayList<Products_Parcable> arrayList = new ArrayList<>();
    private HistoryOrderDetails_Adapter adapter = null;

    Handler handler = new Handler();
    private gtCommanMethods methods;
    /**
     * Static and shared by every instance; callers fill these before starting the activity,
     * otherwise the header shows empty values and the request is sent with an empty OrderId.
     */
    public static String sOrderID = "", sDate = "";

    private TextView tvTotalQty, tvDiscAmnt, tvTotalAmnt, tvDate, tvOrderID;
    private TextView tvPayableAmnt, tvTaxAmount;
    /**
     * These have no default and stay null unless a caller sets them; onCreate parses sTotalAmnt as
     * a number, so it must hold a numeric string.
     */
    public static String sTotalQuantity, sTotalAmnt, sDiscountAmnt, sPayableAmnt,sTaxAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_order_detail);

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
                Intent intent = new Intent(ActivityHistoryOrderDetail.this, ActivityViewOrder.class);
                startActivity(intent);
            }
        });
        ImageView ivHome = (ImageView) findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ActivityHistoryOrderDetail.this, ActivityHome.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        methods = new gtCommanMethods(this);
        tvTotalQty = (TextView) findViewById(R.id.tvTotalQty);
        tvTotalAmnt = (TextView) findViewById(R.id.tvTotalAmnt);
        tvDiscAmnt = (TextView) findViewById(R.id.tvDiscAmnt);
        tvPayableAmnt = (TextView) findViewById(R.id.tvPayableAmnt);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvOrderID = (TextView) findViewById(R.id.tvOrderID);
        tvTaxAmount = (TextView) findViewById(R.id.tvTaxAmount);
        listView = (ListView) findViewById(R.id.listview);
        // The adapter is built over arrayList, which the download task fills in place.
        adapter = new HistoryOrderDetails_Adapter(ActivityHistoryOrderDetail.this,arrayList, null);
        listView.setAdapter(adapter);

        // The header text is built once from the static fields; changing them after onCreate does
        // not update the views.
        tvDate.setText("Date : " + sDate);
        tvOrderID.setText("Order ID : " + sOrderID);
        tvTotalQty.setText("Total Quantity : " + sTotalQuantity);

        // The tax line is hidden, but its text is still set below, so showing it again needs only
        // a visibility change.
        tvTaxAmount.setVisibility(View.GONE);

        // This throws NullPointerException if sTotalAmnt is null and NumberFormatException if it
        // is not numeric, and neither is caught in onCreate. Example: "1250" is displayed as
        // "Total Amount : 1250.0".
        Double dAmount = Double.parseDouble(sTotalAmnt);

        tvTotalAmnt.setText("Total Amount : " + dAmount);
        tvTaxAmount.setText("Tax Amount : " + sTaxAmount);
        tvPayableAmnt.setText("Payable Amount : " + sPayableAmnt);

        // The order id from the static field is the only query parameter.
        new getNetData("http://shopapp.example/service.asmx/OrderDetailsUsingOrderID?OrderId="+ sOrderID).execute();
    }


    private class getNetData extends AsyncTask<Void, String, Object> {
        String sURL;
        String sRes;
        ProgressDialog progressDialog;

        getNetData(String lsURL) {
            sURL = lsURL;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is created in a runnable queued on the main-thread handler;
            // onPostExecute dismisses it through this field.
            handler.post(new Runnable() {
                public void run() {
                    progressDialog = ProgressDialog.show(ActivityHistoryOrderDetail.this, "Loading",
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

            // Runs on the worker thread; sRes is read later in onPostExecute on the main thread.
            sRes = methods.connectLong(sURL);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Dismissed before parsing, so it closes on both the success path and the error path.
            progressDialog.dismiss();
            try
            {
                JSONObject jsonObject = new JSONObject(sRes);
                // A null or non-JSON response, or a missing "data" key, throws here and is handled
                // by the catch below.
                JSONArray jArrNearestShop = jsonObject.getJSONArray("data");
                for (int i =0; i < jArrNearestShop.length(); i++)
                {
                    JSONObject iObj = jArrNearestShop.getJSONObject(i);

                    Products_Parcable model = new Products_Parcable();
                    model.setProductname(""+iObj.getString("ProductName"));
                    model.setCategoryname(""+iObj.getString("CategoryName"));

                    model.setRate(""+iObj.getString("ProductPrice"));
                    // Quantity must be an integer string: "3" parses, but "3.0" throws
                    // NumberFormatException and stops the loop.
                    model.setQuantity(Integer.parseInt(""+iObj.getString("Quantity")));
                    model.setAmount(""+iObj.getString("ProductPriceMultiplyQuantity"));
                    model.setDiscount(""+iObj.getString("Discount"));
                    model.setGST(""+ iObj.getString("GST"));
                    // Each row keeps the server's own figures for line amount, discount, GST and
                    // final price; none of them is recomputed here.
                    model.setTotalAmount(""+iObj.getString("FinalPrice"));

                    arrayList.add(model);

                }
                adapter.notifyDataSetChanged();
            }
            catch (Exception e) {
                System.out.println("Error in JSON " + e);
                Toast.makeText(ActivityHistoryOrderDetail.this, "Something went wrong!!", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * A public method taking a View, the signature Android needs for a handler named in a layout's
     * onClick attribute; it passes no order data to the next screen.
     */
    public void click_PaymentAttach(View view)
    {
        Intent i = new Intent(ActivityHistoryOrderDetail.this, ActivityPaymentAttach.class);
        startActivity(i);

    }

    /**
     * Opens the tracking screen with a bare intent, so any order context must reach it some other
     * way, such as the static fields above.
     */
    public void click_TrackOrder(View view){
        Intent i =  new Intent(ActivityHistoryOrderDetail.this, ActivityTrackOrder.class);
        startActivity(i);

    }




}
