/*
 * Loads the current offers from a web service into a list and opens an offer's images in a
 * full-screen pager when a row asks for it. onCreate configures the custom action bar with cart
 * and home buttons, then starts getNetData. getNetData shows a progress dialog, fetches the JSON
 * off the main thread with gtCommanMethods.connectLong, and parses the "data" array into the
 * static saData table on the UI thread. Offers_Adapter receives that table plus a callback that
 * reaches showImageDialog.
 */
package in.co.gallenix.moryatools;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import in.co.gallenix.moryatools.adapter.ImageViewPagerAdapter;
import in.co.gallenix.moryatools.adapter.Offers_Adapter;
import in.co.gallenix.moryatools.callable.CallableImageDisplay;
import in.co.gallenix.moryatools.util.gtCommanMethods;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityOffers extends Activity {

    private ListView listView;

    private gtCommanMethods methods = null;
    private Offers_Adapter adapter = null;
    /**
     * Public static table of offers. Each successful fetch rebuilds it as one seven-column row per
     * JSON object, in the order set in onPostExecute.
     */
    public static String[][] saData = null;
    /**
     * Created with the activity on the main thread. It is used to post the progress dialog onto
     * that thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);

        // Has to exist before getNetData runs, since doInBackground calls methods.connectLong.
        methods = new gtCommanMethods(ActivityOffers.this);
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.actionbar_product_list);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        ImageView ivCart = (ImageView)findViewById(R.id.ivCart);
        ivCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityOffers.this, ActivityViewOrder.class);
                startActivity(intent);
            }
        });

        ImageView ivHome = (ImageView)findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityOffers.this, ActivityHome.class);
                // If ActivityHome is already in the task, CLEAR_TOP returns to it and closes
                // everything above it, including this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        listView = (ListView)findViewById(R.id.listview);
        // The fetch starts only after listView has been looked up, because onPostExecute installs
        // the adapter on it.
        new getNetData("http://api.shop.example/service.asmx/SelectAllOffers").execute();
    }


    /**
     * Worker for the offers request. The reply text travels from doInBackground to onPostExecute
     * in the sRes field, and the declared result is always null.
     */
    private class getNetData extends AsyncTask<Void, String, Object> {
        String sURL, sRes;
        ProgressDialog progressDialog;

        getNetData(String sURL) {
            this.sURL = sURL;
        }

        @Override
        protected void onPreExecute() {
            // Posting the dialog defers its creation to the next main-loop message instead of
            // creating it inside onPreExecute.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog = ProgressDialog.show(outerActivity(), "Loading", "Please wait ......");
                }
            });
        }

        @Override
        protected Object doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // Runs on the worker thread. The raw response text is stored in sRes for
            // onPostExecute.
            sRes = methods.connectLong(sURL);

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The dialog closes first, so a parse failure still removes it.
            progressDialog.dismiss();

            try {
                JSONObject jobjResponse = new JSONObject(sRes);
                JSONArray jsonArray = jobjResponse.getJSONArray("data");
                // One row per element of "data". For example, 5 offers give a 5×7 table, and an
                // empty array leaves the list empty.
                saData = new String[jsonArray.length()][7];

                for (int i=0 ; i<saData.length ; i++){
                    JSONObject jobj = jsonArray.getJSONObject(i);

                    // Column order the adapter expects: 0 offer id, 1 title, 2 description, 3
                    // valid-from, 4 image name, 5 valid-to, 6 delete flag. The two validity dates
                    // are split around the image name.
                    saData[i][0] = jobj.getString("offerid");
                    saData[i][1] = jobj.getString("title");
                    saData[i][2] = jobj.getString("descp");
                    saData[i][3] = jobj.getString("validfrom");
                    saData[i][4] = jobj.getString("imagename");
                    saData[i][5] = jobj.getString("validto");
                    saData[i][6] = jobj.getString("isdelete");
                }

                // The anonymous callback lets a row ask this activity to open its image pager
                // without holding the dialog code itself.
                adapter = new  Offers_Adapter(ActivityOffers.this, saData, new CallableImageDisplay() {
                    @Override
                    public void displayImage(String[] imageUrls) {
                        showImageDialog(imageUrls);
                    }
                });
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }catch(Exception e){
                // Any JSON or key failure lands here. The user sees a toast, and the ListView
                // keeps whatever adapter it had before.
                System.out.println("Error in JSON " + e);
                Toast.makeText(ActivityOffers.this, "Something went wrong!!", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Supplies the activity as the dialog's Context from inside the Runnable, where "this"
         * would mean the Runnable.
         */
        final ActivityOffers outerActivity() {
            return ActivityOffers.this;
        }
    }

    private void showImageDialog(String[] imageUrls) {

        final Dialog dialog = new Dialog(ActivityOffers.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Must come before setContentView, or Android rejects the feature request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.layout_pager);

        ViewPager viewPager = (ViewPager) dialog.findViewById(R.id.viewPager);
        CircleIndicator circleIndicator = (CircleIndicator) dialog.findViewById(R.id.circleIndicator);
        ImageViewPagerAdapter imagePagerAdapter = new ImageViewPagerAdapter(ActivityOffers.this, imageUrls);
        viewPager.setAdapter(imagePagerAdapter);
        // Binding after setAdapter lets the indicator size itself to the number of images.
        circleIndicator.setViewPager(viewPager);

        dialog.show();
    }
}
