/*
 * Shows up to two tracking images for the order whose id is held in
 * ActivityHistoryOrderDetail.sOrderID, loads them into zoomable photo views with Picasso, and lets
 * the user save either image to external storage. onCreate starts getNetData with state 1; its
 * onPostExecute fills sImagePath1 and sImagePath2 from the first two elements of the reply's data
 * array. The two download handlers read those paths, so they act only once the reply has arrived.
 * Each runs downloadImage on a new thread, which streams the image to a timestamped file and
 * reports the result with a toast on the UI thread.
 */
package in.co.gallenix.moryatools;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import in.co.gallenix.moryatools.photoview.PhotoView;
import in.co.gallenix.moryatools.util.gtCommanMethods;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityTrackOrder extends Activity {
    Handler handler = new Handler();
    private gtCommanMethods methods;
    /**
     * Image URLs start empty and stay empty until the reply sets them. The click handlers treat
     * five characters or fewer as no image.
     */
    private String sImagePath1 = "", sImagePath2 = "";

    private PhotoView photoView1, photoView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_track);

        ActionBar mActonBar = null;
        mActonBar = getActionBar();
        mActonBar.setCustomView(R.layout.actionbar_product_list);
        mActonBar.setDisplayShowTitleEnabled(false);
        mActonBar.setDisplayShowCustomEnabled(true);
        mActonBar.setDisplayUseLogoEnabled(false);
        mActonBar.setDisplayShowHomeEnabled(false);
        methods = new gtCommanMethods(this);

        // The cart icon opens the order view; the home icon below returns to the home screen.
        ImageView ivCart = (ImageView) findViewById(R.id.ivCart);
        ivCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityTrackOrder.this, ActivityViewOrder.class);
                startActivity(intent);
            }
        });
        ImageView ivHome = (ImageView) findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityTrackOrder.this, ActivityHome.class);
                // setFlags replaces any existing flags. CLEAR_TOP finishes the screens stacked
                // above an existing home activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        photoView1 = (PhotoView) findViewById(R.id.photo_view1);
        photoView2 = (PhotoView) findViewById(R.id.photo_view2);

        // State 1 selects the only branch that onPostExecute handles: reading the image URLs.
        new getNetData("http://api.toolshop.example/shop.asmx/" + "Select_OrderTrackImageUsingOrderId?OrderId=" + ActivityHistoryOrderDetail.sOrderID, 1).execute();
    }

    public void click_Download1(View v) {
        // An empty path, as before the reply arrives or when the reply had no images, fails this
        // test and shows a toast instead.
        if (sImagePath1.length() > 5) {
            // Network and file work run off the UI thread, so the click returns at once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadImage(sImagePath1);
                }
            }).start();
        } else {
            Toast.makeText(this, "No Image Found !!", Toast.LENGTH_LONG).show();
        }
    }

    public void click_Download2(View v) {
        if (sImagePath2.length() > 5) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadImage(sImagePath2);
                }
            }).start();
        } else {
            Toast.makeText(this, "No Image Found !!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The parameter shares its name with the field, but each download button passes its own path
     * through it, and the method uses only the parameter.
     */
    public boolean downloadImage(String sImagePath2) {

        System.out.println("Downloading .........");
        boolean bOut = false;
        String sFile = "";
        HttpURLConnection urlConnection = null;
        OutputStream output = null;
        InputStream in = null;
        try {

            // Relaxes StrictMode on the calling thread before opening the connection.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            String downloadUrlString = sImagePath2;
            URL downloadUrl = new URL(downloadUrlString);
            urlConnection = (HttpURLConnection) downloadUrl.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            in = urlConnection.getInputStream();

            // Images are saved in a "morya" folder at the root of external storage, created on
            // first use.
            File morya = new File(Environment.getExternalStorageDirectory() + "/morya");

            if (!morya.exists()) {
                morya.mkdirs();
            }

            // The file name is the current date-time plus the text after the URL's last dot; for
            // example, ".../track1.jpg" saves as "<datetime>.jpg".
            File file = new File(morya, methods.getCurrentDateTime() + "." + sImagePath2.substring(sImagePath2.lastIndexOf(".")+1, sImagePath2.length()));
            output = new FileOutputStream(file);
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int read = 0;
            while ((read = in.read(buffer, 0, buffer.length)) >= 0) {
                output.write(buffer, 0, read);
            }
            sFile = file.getPath();
            // A final copy of the path lets the UI-thread runnable read it.
            final String sDone = sFile;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ActivityTrackOrder.this, "Image Download Done. !! \n" + sDone, Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception e) {
            // Any failure, whether a bad URL, an HTTP or stream error, or a storage problem, ends
            // in one generic toast.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ActivityTrackOrder.this, "Download failed", Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            // Output, input and connection are released whether or not the copy succeeded; errors
            // while closing are ignored.
            try {
                if (output != null) output.close();
                if (in != null) in.close();
                if (urlConnection != null) urlConnection.disconnect();
            } catch (Exception e) {
            }
        }
        System.out.println("Downloading .........Done");

        return bOut;
    }

    private class getNetData extends AsyncTask<Void, String, Object> {
        String sURL, sRes;
        ProgressDialog progressDialog;
        /**
         * Selects what onPostExecute does with the reply; only 1 is handled.
         */
        int iState;

        getNetData(String sURL, int iState) {
            this.sURL = sURL;
            this.iState = iState;
        }


        @Override
        protected void onPreExecute() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog = ProgressDialog.show(ActivityTrackOrder.this, "Loading",
                            "Please wait ......");
                }
            });
        }

        @Override
        protected Object doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            sRes = "";
            sRes = methods.connectLong(sURL);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            progressDialog.dismiss();
            try {
                if (iState == 1) {

                    // Both paths are cleared before parsing, so a reply that fails to parse leaves
                    // both downloads reporting no image.
                    sImagePath1 = "";
                    sImagePath2 = "";
                    JSONObject jsonObject = new JSONObject(sRes + "");
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    JSONObject jsonObject1;

                    // The image URL is read from key "Column1". With one element only the first
                    // view is filled; with two or more, the first two are used and the rest are
                    // ignored.
                    if (jsonArray != null) {
                        if (jsonArray.length() > 0) {
                            if (jsonArray.length() >= 1) {
                                jsonObject1 = jsonArray.getJSONObject(0);
                                sImagePath1 = jsonObject1.getString("Column1");
                                Picasso.with(ActivityTrackOrder.this).load("" + sImagePath1)
                                        .into(photoView1);
                            }
                            if (jsonArray.length() >= 2) {
                                jsonObject1 = jsonArray.getJSONObject(1);
                                sImagePath2 = jsonObject1.getString("Column1");
                                Picasso.with(ActivityTrackOrder.this).load("" + sImagePath2)
                                        .into(photoView2);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Failures here are only printed; unlike the other screens' tasks, no toast is
                // shown.
                System.out.println("Error in JSON " + e);
            }
        }

    }
}
