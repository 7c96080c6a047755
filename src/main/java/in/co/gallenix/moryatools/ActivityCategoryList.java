/*
 * Shows a list of categories fetched from a web service, with action-bar shortcuts to the cart and
 * home screens and handlers for cart buttons. onCreate sets up the action bar and then starts a
 * getNetData task. The task's onPreExecute posts a progress dialog, and doInBackground fetches the
 * response text through gtCommanMethods.connectLong. onPostExecute then parses the JSON into the
 * static saCategory table and gives that table to Category_Adapter for the list. The cart handlers
 * read and clear ActivityViewOrder.arrayListOrder, a static list shared with other screens.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import in.co.gallenix.moryatools.adapter.Category_Adapter;
import in.co.gallenix.moryatools.util.gtCommanMethods;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityCategoryList extends Activity {
    /**
     * Static, so the parsed table outlives this activity and other classes can reach it. Each row
     * holds 13 strings in the column order filled by onPostExecute, and the field stays null until
     * the first parse reaches it.
     */
    public static String[][] saCategory = null;
    private ListView listView;
    private gtCommanMethods methods=null;
    private Category_Adapter adapter=null;
    /**
     * Created on the main thread along with the activity, so runnables posted to it run on the UI
     * thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        methods = new gtCommanMethods(ActivityCategoryList.this);


        ActionBar ab = getActionBar();
        ab.setCustomView(R.layout.actionbar_product_list);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayUseLogoEnabled(false);
        ab.setDisplayShowHomeEnabled(false);

        // The same ImageView variable serves both action-bar icons; each listener is attached
        // before the variable is reassigned.
        ImageView img = (ImageView) findViewById(R.id.ivCart);

        img.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent ins = new Intent(ActivityCategoryList.this, ActivityViewOrder.class);
                startActivity(ins);
            }
        });

        img = (ImageView) findViewById(R.id.ivHome);

        img.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent ins = new Intent(ActivityCategoryList.this, ActivityHome.class);
                // FLAG_ACTIVITY_CLEAR_TOP finishes activities stacked above an existing
                // ActivityHome instead of pushing another copy on top.
                ins.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(ins);
            }
        });

        listView = (ListView) findViewById(R.id.listview);

        // The fetch starts from onCreate, so the list reloads each time the activity is created
        // again, for example after rotation.
        new getNetData("http://shop-api.example/service.asmx/SelectAllCategory").execute();
    }

    public void click_ViewOrder(View view) {
        // Opens the order screen when the shared cart list holds at least one item; an empty cart
        // gets a toast instead.
        if(ActivityViewOrder.arrayListOrder.size()>0) {
            Intent ins = new Intent(ActivityCategoryList.this, ActivityViewOrder.class);
            startActivity(ins);
        }
        else{
            Toast.makeText(ActivityCategoryList.this,"No Product in Cart !!",Toast.LENGTH_LONG).show();
        }
    }

    public void click_HistoryOrder(View view) {
        Intent ins = new Intent(ActivityCategoryList.this, ActivityHistoryOrder.class);
        startActivity(ins);
    }

    public void click_CancelOrder(View view) {
        // Empties the static cart list in place, so every screen that reads
        // ActivityViewOrder.arrayListOrder sees the cleared cart.
        ActivityViewOrder.arrayListOrder.clear();
        Toast.makeText(ActivityCategoryList.this,"Order Has been Cleared !!",Toast.LENGTH_LONG).show();
    }

    private class getNetData extends AsyncTask<Void,String,Object>{
        String sURL="",sRes;
        ProgressDialog progressDialog;
        getNetData(String sU){
            sURL=sU;
        }
        @Override
        protected void onPreExecute() {


            // The dialog is created inside a posted runnable, so it appears on a later pass of the
            // main loop rather than right here.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog = ProgressDialog.show(getOuter(), "Loading", "Please wait ......");
                }
            });
        }
        @Override
        protected Object doInBackground(Void... params) {

            // On SDK levels above 9 this thread gets a permit-all thread policy before the request
            // runs.
            if (android.os.Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // The raw response is kept in sRes for onPostExecute; the task's return value is not
            // used.
            sRes=methods.connectLong(sURL);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            progressDialog.dismiss();
            try {
                JSONObject j1 = new JSONObject(sRes);
                JSONArray jArray = j1.getJSONArray("data");
                // One row for each element of the "data" array, with 13 columns each; an empty
                // array gives a zero-row table and an empty list.
                saCategory=new String[jArray.length()][13];
                for (int i=0;i<saCategory.length;i++){
                    JSONObject j2=jArray.getJSONObject(i);
                    saCategory[i][0]=""+j2.getString("cid");
                    saCategory[i][1]=""+j2.getString("categoryname");
                    saCategory[i][2]=""+j2.getString("discountprice");
                    saCategory[i][3]=""+j2.getString("longdescp");
                    // Columns 4 and 5 both receive imagename.
                    saCategory[i][4]=""+j2.getString("imagename");
                    saCategory[i][5]=""+j2.getString("imagename");
                    saCategory[i][6]=""+j2.getString("shortdesc");
                    saCategory[i][7]=""+j2.getString("actualprice");
                    // The bank keys contain spaces and must match the JSON names exactly.
                    // getString throws on a missing key, which jumps to the catch before any
                    // adapter is set.
                    saCategory[i][8]=""+j2.getString("Bank Name");
                    saCategory[i][9]=""+j2.getString("IFSC Code");
                    saCategory[i][10]=""+j2.getString("Bank Branch");
                    saCategory[i][11]=""+j2.getString("Account No");
                    saCategory[i][12]=""+j2.getString("Account Holder Name");

                }

                adapter=new Category_Adapter(ActivityCategoryList.this,saCategory);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            catch(Exception ex){
                // Any parse or missing-key failure is printed and shown to the user as a generic
                // toast.
                System.out.println("Error in JSON "+ex);
                Toast.makeText(ActivityCategoryList.this, "Something went wrong!!", Toast.LENGTH_LONG).show();
            }
        }
        /**
         * Gives the Runnable in onPreExecute the activity to use as the dialog's context.
         */
        final ActivityCategoryList getOuter() {
            return ActivityCategoryList.this;
        }
    }
}
