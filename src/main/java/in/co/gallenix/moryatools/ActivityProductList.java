/*
 * Shows the products of one category, or the results of a search word, fetched from a web service;
 * the static iState picks which one when onCreate runs. A getNetData task builds Products_Parcable
 * items from the JSON reply. It prices each item by Constants.sUSER_TYPE and restores any quantity
 * already held in ActivityViewOrder.hashMap. The adapter gets this activity as its
 * CallableQntyChange callback, and TotalQnty redraws the running amount. click_AddToCart checks
 * stock, works out amounts and discounts, and merges items into ActivityViewOrder's static list
 * and map before opening the order screen. getPDFFile and downloadImage fetch a PDF path, confirm
 * it in a dialog and save the file on a background thread.
 */
package in.co.gallenix.moryatools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.co.gallenix.moryatools.adapter.ProductList_Adapter;
import in.co.gallenix.moryatools.callable.CallableQntyChange;
import in.co.gallenix.moryatools.parcable.Products_Parcable;
import in.co.gallenix.moryatools.util.gtCommanMethods;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityProductList extends AppCompatActivity implements CallableQntyChange{

    /**
     * Backing list for the list view; the same instance goes to the adapter, so items that
     * getNetData appends show only after notifyDataSetChanged.
     */
    private          ArrayList<Products_Parcable> arrayList = new ArrayList<>();
    private          ProductList_Adapter          adapter;
    private          gtCommanMethods              methods;
                     /**
                      * Holds the last product built in getNetData.onPostExecute; downloadImage
                      * reads its category name to name the saved file, so it is null until a load
                      * has produced at least one product.
                      */
                     Products_Parcable            parcable;
    private          TextView                     tvDetail,tvNoData;
    /**
     * Static so they can be set before this screen starts; onCreate reads them to choose the
     * request URL and the title, and the no-data message repeats them.
     */
    public static    String                       sCategoryID = "1", sCategoryName = "", sSearchWord = "";
    public static    int                          iState = 0;            // CATEGORY     = 0
                                                                         // otherwise SEARCH
    private static final String                   TAG = ActivityProductList.class.getSimpleName();
    private          ListView                     listView;
    private          Toolbar                      mToolbar;
    /**
     * PDF path taken from the getPDFFile reply; it is reset to empty before each parse, so a
     * failed parse leaves it empty.
     */
    private          String                       sPDFPTH = "";
    private          SharedPreferences            sharedPref = null;
     /**
      * Created while the activity is built on the main thread, so runnables posted to it run on
      * the UI thread.
      */
     Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_productList);
        setSupportActionBar(mToolbar);
        if(getSupportActionBar() != null){
            //noinspection ConstantConditions
            getSupportActionBar().setTitle("Product List");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        sharedPref = getApplicationContext().getSharedPreferences("in.co.gallenix.moryatools", Context.MODE_PRIVATE);

        methods    = new gtCommanMethods(this);

        // Connect.
        tvDetail = (TextView) findViewById(R.id.tvDetail);
        tvNoData = (TextView) findViewById(R.id.tvNoData);
        // Passing this activity as the third argument lets the adapter call TotalQnty when a row's
        // quantity changes.
        adapter = new ProductList_Adapter(ActivityProductList.this, arrayList, this);
        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        // A cache color hint of 0 is transparent, so the list background shows through while
        // scrolling.
        listView.setCacheColorHint(0);
        // Hidden until a load returns no rows into an empty list.
        tvNoData.setVisibility(View.GONE);

        //for Products Of particular Category
        if(iState == 0) {
            setTitle("" + sCategoryName);
            // The category id goes into the query as it is, while the search word below is
            // URL-encoded because it is free text typed by the user.
            String sURL = "http://shopapp.example/shopservice.asmx/SelectProductsUsingCategoryId?CategoryId=" + sCategoryID;
            new getNetData(sURL).execute();
        }else {
            setTitle("Search for : " + sSearchWord);
            String sURL = "http://shopapp.example/shopservice.asmx/KiranaWSSelectProductUsingProductName?Productname=" + ActivityRegistration.urlEncode(sSearchWord);
            new getNetData(sURL).execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);

        MenuItem item = menu.findItem(R.id.nav_search);
        SearchView searchView = (SearchView)MenuItemCompat.getActionView(item);
        // Starts as an icon and expands into a text field when tapped.
        searchView.setIconifiedByDefault(true);
        search(searchView);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id){
            case R.id.nav_cart:
                Intent s = new Intent(ActivityProductList.this, ActivityViewOrder.class);
                // With CLEAR_TOP, an order screen already in the back stack is brought forward and
                // the activities above it are closed, instead of stacking a second copy.
                s.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(s);
                return true;
            case android.R.id.home:
                Intent homeIntent = new Intent(ActivityProductList.this, ActivityHome.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void search(SearchView searchView)
    {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView; filtering already
                // happens on every change below.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters the adapter's rows on each keystroke; an empty string passes through to
                // the adapter's filter like any other text.
                adapter.getFilter().filter(newText);
                return true;
            }
        });
    }
    //----------------------------------------------------------------------------------------------

    @Override
    public void TotalQnty() {
        // Sums rate times quantity over all loaded items, without discounts: items at rate "12.5"
        // with quantity 4 and rate "20" with quantity 1 show "Amount : 70.00 Rs.". A rate string
        // that is not numeric throws NumberFormatException.
        Double iQnty = 0.0;
        for (Products_Parcable a : arrayList) {
            iQnty = iQnty + (Double.parseDouble(a.getRate()) * a.getQuantity());
        }
        tvDetail.setText("Amount : " + String.format("%.2f", iQnty) + " Rs.");
    }

    public void click_AddToCart(View view) {

        int iTotalQnty = 0;
        int SAVE_DEFAULT =1;

        for(Products_Parcable element : arrayList){
            // The first item whose quantity exceeds its stock ends the whole method; items earlier
            // in the list have already been merged into the order by then. The stock string must
            // parse as an int.
            if(element.getQuantity() > Integer.parseInt(element.getQuantites_available())){
                Toast.makeText(ActivityProductList.this, "Some Products are not available in Stocks", Toast.LENGTH_LONG).show();
                return;
            }
            else{
                // Every item's quantity, including zero, adds to the total that decides at the end
                // whether the cart screen opens.
                int ee = element.getQuantity();
                iTotalQnty = iTotalQnty + ee;
                if (element.getQuantity() > 0){

                    Double iAmount = 0.0;
                    iAmount = Double.parseDouble(element.getRate()) * (element.getQuantity());
                    element.setAmount(""+iAmount);
                    // Three discount forms: empty or exactly "0" means none, text containing "%"
                    // is a percentage of the line amount, and anything else is a fixed amount per
                    // unit.
                    String sDiscountPercentage = element.getDiscount().trim();

                    Double dDiscountAmount = 0.0;
                    // Only the literal "0" takes this branch; "0.0" falls to the per-unit branch
                    // and still yields a discount of 0.
                    if( sDiscountPercentage.equalsIgnoreCase("0") || sDiscountPercentage.length() < 1 ){

                        element.setDiscountAmount("0");
                        element.setTotalAmount(""+iAmount);
                    } else if(sDiscountPercentage.contains("%")){
                        sDiscountPercentage = sDiscountPercentage.replaceAll("%","");
                        // Example: rate 100, quantity 3, discount "10%" gives amount 300.0,
                        // discount 30.0 and total 270.0.
                        dDiscountAmount = (Double.parseDouble(sDiscountPercentage) * iAmount) / 100;
                        element.setDiscountAmount(""+dDiscountAmount);
                        element.setTotalAmount(""+(iAmount - dDiscountAmount));

                    }else{
                        // Example: rate 100, quantity 3, discount "5" gives discount 15.0 and
                        // total 285.0.
                        dDiscountAmount = Double.parseDouble(sDiscountPercentage)*element.getQuantity();
                        element.setDiscountAmount(""+dDiscountAmount);
                        element.setTotalAmount(""+(iAmount - dDiscountAmount));

                    }
                    SAVE_DEFAULT = 1;
                    int i =0;
                    // Changing the elements of the Arraylist.
                    for (Products_Parcable viewOrderArray : ActivityViewOrder.arrayListOrder){
                        if (viewOrderArray.getProductid().equalsIgnoreCase(element.getProductid())){
                            ActivityViewOrder.arrayListOrder.set(i, element);
                            SAVE_DEFAULT = 0;
                        }
                        i++;
                    }
                    if ( SAVE_DEFAULT != 0 ){
                        ActivityViewOrder.arrayListOrder.add(element);
                    }
                    // The map keyed by product id lets later loads of this screen restore the
                    // quantity at getNetData's lookup.
                    ActivityViewOrder.hashMap.put(element.getProductid(), element);
                }else{
                    // A zero quantity zeroes the quantity of the map's entry, if there is one, but
                    // the entry is not removed from arrayListOrder here.
                    if ( ActivityViewOrder.hashMap.get(element.getProductid()) != null ){
                        ActivityViewOrder.hashMap.get(element.getProductid()).setQuantity(0);
                         element.setQuantity(0);
                    }
                }
            }
        }

        //Quantity check logic.
        if(iTotalQnty>0) {
            Toast.makeText(ActivityProductList.this, "Products added in cart", Toast.LENGTH_LONG).show();

            Intent intent = new Intent(this, ActivityViewOrder.class);
            startActivity(intent);
            finish();
        }else{
            Toast.makeText(ActivityProductList.this, "Please Add Quantity", Toast.LENGTH_LONG).show();
        }
    }

    private void showImageDialog(final String imgPath) {

        // Yes/No buttons come from a custom row layout instead of the dialog's built-in buttons,
        // so each needs its own listener and must dismiss the dialog itself.
        final View aD =  getLayoutInflater().inflate(R.layout.row_download_alert, null ,false);
        Button btnYes = (Button) aD.findViewById(R.id.btn_row_YES);
        Button btnNo  = (Button) aD.findViewById(R.id.btn_row_NO);

        // set View of AlertDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(aD);

        /*1) Create alertDialog*/
        final AlertDialog dialog = builder.create();

        // Yes Click.
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download does network and file I/O, so it runs on a new thread while the
                // dialog closes at once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadImage(imgPath);
                    }
                }).start();
                dialog.dismiss();
            }
        });

        // No Click.
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        /*2) show AlertDialog*/
        dialog.show();
    }

    /**
     * Runs off the main thread, so outcomes are reported through toasts posted with runOnUiThread;
     * it returns false on success and failure alike.
     */
    public boolean downloadImage ( String urlString ) {
        System.out.println("Downloading .........");

        HttpURLConnection urlconnection = null;
        InputStream       is = null;
        OutputStream      os = null;
        int               bufferSize = 1024;

        try {
            // Lifts StrictMode checks for the calling thread, so its network and disk calls are
            // not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            URL url = new URL(urlString);
            urlconnection = (HttpURLConnection) url.openConnection();
            urlconnection.setDoInput(true);
            urlconnection.connect();

            is = urlconnection.getInputStream();

            // Files go into a "morya" folder at the root of external storage; mkdirs also creates
            // any missing parent folders.
            File file = new File(Environment.getExternalStorageDirectory() + "/morya");
            if (!file.exists()) {
                file.mkdirs();
            }

            //get the extn of the pdf file to save it with same extn
            int i = urlString.lastIndexOf(".");
            // Takes everything after the last dot, so ".../list.pdf" gives "pdf"; with no dot
            // lastIndexOf returns -1 and the whole URL becomes the extension.
            String extn = urlString.substring(i + 1, urlString.length());

            // save the file as category name + current date time + extn
            File dir = file;
            // A null parcable or category name fails here and ends in the "Download failed" toast
            // through the catch block.
            file = new File(dir, (parcable.getCategoryname() + " " + methods.getCurrentDateTime()) + "." + extn);
            // Comparing canonical paths rejects any name, such as one holding "../", that would
            // place the file outside the folder.
            if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                throw new IllegalArgumentException("Invalid file name: " + file.getName());
            }
            os = new FileOutputStream(file);

            byte[] buffer = new byte[bufferSize];
            int bytesRead = 0;
            // read returns -1 at end of stream, so the loop uses >= 0; a read of zero bytes writes
            // nothing and continues.
            while ((bytesRead = is.read(buffer, 0, bufferSize)) >= 0) {
                os.write(buffer, 0, bytesRead);
            }
            final String sFile = file.getPath();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ActivityProductList.this,
                            "PDF Download Done. !! \n" + sFile, Toast.LENGTH_LONG).show();
                }
            });

        } catch ( Exception e ) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ActivityProductList.this, "Download failed", Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            // Closes the output before the input and disconnects last; any exception while closing
            // is only printed.
            try {
                if (os != null) os.close();
                if (is != null) is.close();
                if (urlconnection != null) urlconnection.disconnect();
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
        System.out.println("Downloading .........Done");
        return false;
    }

    /**
     * The response body travels from doInBackground to onPostExecute through the sRes field rather
     * than the task's result value, which is always null.
     */
    private class getNetData extends AsyncTask<Void,String,Object> {
        ProgressDialog progressDialog;
        String sRes;
        String sURL;

        getNetData(String sURL){
            this.sURL=sURL;
        }

        @Override
        protected void onPreExecute(){
            // The progress dialog is created in a runnable posted to the main-thread handler, so
            // it appears after onPreExecute returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog=ProgressDialog.show(ActivityProductList.this,"Loading","Please wait ......");
                }
            });
        }

        @Override
        protected Object doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

            }
            // Network work belongs here, on the task's background thread; the UI is touched only
            // in onPostExecute.
            sRes=methods.connectLong(sURL);
            return null;
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        protected void onPostExecute(Object result){
            progressDialog.dismiss();
            String sRESULT   = "";
            try {
                // A null or malformed reply throws, which lands in the catch below and shows the
                // generic error toast.
                JSONObject jsonObject = new JSONObject(sRes);

                sRESULT = jsonObject.getString("success");

                // check response.
                if (sRESULT.equalsIgnoreCase("1")) {
                    JSONArray jA = jsonObject.getJSONArray("data");

                    for (int i=0; i< jA.length(); i++){
                        JSONObject p =  jA.getJSONObject(i);

                        // A new object per row, so each list entry is distinct; the field ends up
                        // holding the last row.
                        parcable = new Products_Parcable();

                        parcable.setProductname(""+ p.getString("productname"));
                        parcable.setProductid(""+p.getString("pid"));
                        parcable.setCategoryid(""+ p.getString("cid"));
                        parcable.setCategoryname(""+ p.getString("Categoryname"));
                        parcable.setGST(""+ p.getString("gst"));
                        parcable.setDealerprice(""+ p.getString("dealerprice"));
                        parcable.setCustomerprice(""+ p.getString("customerprice"));
                        parcable.setSuperstockiesprice(""+p.getString("superwholesaleprice"));
                        parcable.setWholesalerprice(""+p.getString("wholesaleprice"));

                        // Set Rate according to user type.
                        if ( Constants.sUSER_TYPE.equalsIgnoreCase("D")){
                            parcable.setRate(parcable.getDealerprice());
                        } else if (Constants.sUSER_TYPE.equalsIgnoreCase("S")){
                            parcable.setRate(parcable.getSuperstockiesprice());
                        } else if (Constants.sUSER_TYPE.equalsIgnoreCase("W")){
                            parcable.setRate(parcable.getWholesalerprice());
                        }else {
                            parcable.setRate(parcable.getCustomerprice());
                        }

                        parcable.setDiscount(""+p.getString("discountprice"));
                        parcable.setShortdescription(""+p.getString("shortdescp"));
                        parcable.setDescription(""+p.getString("longdescp"));
                        parcable.setImagepath(""+p.getString("imagename"));
                        parcable.setSku(""+p.getString("sku"));
                        parcable.setQuantites_available(""+p.getString("quantites"));
                        parcable.setIsstock(""+p.getString("isstock"));

                        // VIDEO
                        parcable.setVideo1(""+p.getString("video1"));
                        parcable.setVideo2(""+p.getString("video2"));
                        parcable.setVideo3(""+p.getString("video3"));
                        parcable.setVideo4(""+p.getString("video4"));


                        // Carries over a quantity already placed in the order, so reloading a
                        // category shows what is in the cart; zero or missing entries start at 0.
                        Products_Parcable knowqty = ActivityViewOrder.hashMap.get(parcable.getProductid());
                        if ( knowqty != null && knowqty.getQuantity() > 0){
                            parcable.setQuantity(knowqty.getQuantity());
                        }else{
                            parcable.setQuantity(0);
                        }
                        arrayList.add(parcable);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // The no-data message replaces the list only when nothing has been loaded
                    // before.
                    if (arrayList.size() < 1) {
                        listView.setVisibility(View.GONE);
                        tvNoData.setVisibility(View.VISIBLE);
                        if(iState == 0){
                            tvNoData.setText("No Data Found for "+sCategoryName);
                        }else{
                            tvNoData.setText("No Data Found for "+sSearchWord);
                        }
                    }
                }
                // Runs on both paths, so the amount line always matches the current list.
                TotalQnty();

            } catch (Exception e) {
                System.out.println("Error in JSON " + e);
                Toast.makeText(ActivityProductList.this, "Something went wrong!!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Same loading pattern as getNetData, but the reply's first "data" entry supplies a PDF path
     * that is offered for download.
     */
    public class getPDFFile extends AsyncTask<Void,String,Object> {
        ProgressDialog progressDialog;
        String sRes;
        String sURL;

        public getPDFFile(String sURL){
            this.sURL=sURL;
        }

        @Override
        protected void onPreExecute(){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog=ProgressDialog.show(ActivityProductList.this,"Loading","Please wait ......");
                }
            });
        }

        @Override
        protected Object doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            sRes=methods.connectLong(sURL);
            return null;
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        protected void onPostExecute(Object result){
            // Any parse failure is only printed, with no toast, so the user sees just the progress
            // dialog close.
            progressDialog.dismiss();
            try {
                sPDFPTH = "";
                JSONObject jsonObject = new JSONObject(sRes);

                JSONArray jA = jsonObject.getJSONArray("data");
                JSONObject jO = jA.getJSONObject(0);

                sPDFPTH = jO.getString("PDFPath");
                // Paths of six characters or fewer, including an empty one, show no dialog.
                if(sPDFPTH.length() > 6){
                    showImageDialog(sPDFPTH);
                }


            } catch (Exception e) {
                System.out.println("Error in JSON "+e);
            }


            super.onPostExecute(result);
        }
    }

}
