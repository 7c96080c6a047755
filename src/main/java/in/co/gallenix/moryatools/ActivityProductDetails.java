/*
 * Shows one product fetched from a catalog web service and lets the user choose a quantity and put
 * it into the shared order held in ActivityViewOrder's static arrayListOrder and hashMap. onCreate
 * binds the views and click handlers, then starts getNetData for the static sProductID. Its
 * onPostExecute parses the response, fills the text views, picks the price for
 * Constants.sUSER_TYPE, copies the response fields into the parcable holder and restores any
 * quantity already ordered. sActualPrice and parcable are filled only there, and changePrice and
 * click_AddToCart read them, so both depend on the load having finished. Quantity edits go through
 * a TextWatcher into changePrice, which shows the running total, while click_AddToCart prices the
 * line with its discount and writes it to the order.
 */
package in.co.gallenix.moryatools;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import in.co.gallenix.moryatools.adapter.ImageViewPagerAdapter;
import in.co.gallenix.moryatools.adapter.SliderAdapter;
import in.co.gallenix.moryatools.parcable.Products_Parcable;
import in.co.gallenix.moryatools.photoview.PhotoView;
import in.co.gallenix.moryatools.util.gtCommanMethods;

import java.net.URL;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The product id and the image list are static fields, so every instance of this screen shares
 * them.
 */
public class ActivityProductDetails extends Activity {

    /**
     * Image URLs of the most recently loaded product, split from the comma-separated
     * imagevideopath and replaced on each successful load.
     */
    public static String[] sImage;
    ViewPager viewPager;
    View view;
    CircleIndicator circleIndicator;
    private RelativeLayout mRelativeLayout;
    private ProgressDialog progressDialog;
    private gtCommanMethods methods;
    private TextView tvName, tvCategoryName, tvGST, tvShortDesc, tvDesc, tvAvailableQty, tvActualPrice,
            tvDiscount, tvAfterDiscountPrice, tvTotalAmnt,tvVideo1, tvVideo2, tvVideo3, tvVideo4;
    /**
     * Holder for the loaded product; click_AddToCart stores this same object, not a copy, in the
     * order list and map.
     */
    private Products_Parcable parcable = null;
    private EditText etQuantity;
    private ImageView ivAddQnty, ivRemoveQnty;
    /**
     * sActualPrice is the per-unit price for the current user type, set in onPostExecute; sVideo1
     * to sVideo4 hold the video URLs that the four video labels pass to VideoPlayActivity.
     */
    private String sActualPrice, sDiscount, sAfterDiscount, sVideo1, sVideo2, sVideo3, sVideo4;
    /**
     * Whatever value this holds when onCreate runs goes into the request URL and so selects the
     * product shown.
     */
    public static String sProductID = "12";
    public static String sProductURL = "";
    private static final String TAG = ActivityProductDetails.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_details);

        methods = new gtCommanMethods(this);

        // The custom action bar layout supplies the cart and home icons looked up next.
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.actionbar_product_list);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        ImageView ivCart = (ImageView) findViewById(R.id.ivCart);
        ivCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityProductDetails.this, ActivityViewOrder.class);
                startActivity(intent);
            }
        });

        ImageView ivHome = (ImageView) findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityProductDetails.this, ActivityHome.class);
                // With CLEAR_TOP, an ActivityHome already in the task is brought forward and the
                // activities above it, this one included, are finished.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        //HOLDER OBJECT
        parcable = new Products_Parcable();

        mRelativeLayout = (RelativeLayout) findViewById(R.id.layout_sliderImage);

        tvName = (TextView) findViewById(R.id.tvName);
        tvCategoryName = (TextView) findViewById(R.id.tvTitle);
        tvGST = (TextView) findViewById(R.id.tvGST);
        tvShortDesc = (TextView) findViewById(R.id.tvShortDesc);
        tvDesc = (TextView) findViewById(R.id.tvDesc);
        tvAvailableQty = (TextView) findViewById(R.id.tvAvailableQty);
        tvActualPrice = (TextView) findViewById(R.id.tvActualPrice);
        tvDiscount = (TextView) findViewById(R.id.tvDiscount);
        tvAfterDiscountPrice = (TextView) findViewById(R.id.tvAfterDiscountPrice);
        tvTotalAmnt = (TextView) findViewById(R.id.tvTotalAmnt);
        tvVideo1 = (TextView) findViewById(R.id.tvVideo1);
        tvVideo2 = (TextView) findViewById(R.id.tvVideo2);
        tvVideo3 = (TextView) findViewById(R.id.tvVideo3);
        tvVideo4 = (TextView) findViewById(R.id.tvVideo4);

        // The video labels stay hidden until onPostExecute finds a video URL for them.
        tvVideo1.setVisibility(View.GONE);
        tvVideo2.setVisibility(View.GONE);
        tvVideo3.setVisibility(View.GONE);
        tvVideo4.setVisibility(View.GONE);

        // Each label reads its sVideo field at click time, so it plays whatever URL the last load
        // stored.
        tvVideo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String videoUrl = sVideo1;
                Intent intent;
                intent = new Intent(ActivityProductDetails.this, VideoPlayActivity.class);
                intent.putExtra("videoUrl", videoUrl);
                startActivity(intent);
            }
        });
        tvVideo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String videoUrl = sVideo2;
                Intent intent;
                intent = new Intent(ActivityProductDetails.this, VideoPlayActivity.class);
                intent.putExtra("videoUrl", videoUrl);
                startActivity(intent);
            }
        });
        tvVideo3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String videoUrl = sVideo3;
                Intent intent;
                intent = new Intent(ActivityProductDetails.this, VideoPlayActivity.class);
                intent.putExtra("videoUrl", videoUrl);
                startActivity(intent);
            }
        });
        tvVideo4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String videoUrl = sVideo4;
                Intent intent;
                intent = new Intent(ActivityProductDetails.this, VideoPlayActivity.class);
                intent.putExtra("videoUrl", videoUrl);
                startActivity(intent);
            }
        });

        // Slider for the product's images; its adapter is set in onPostExecute once the image list
        // is known.
        viewPager = (ViewPager) findViewById(R.id.slider);
        circleIndicator = (CircleIndicator) findViewById(R.id.circleIndicator);


        ivAddQnty = (ImageView) findViewById(R.id.ivAddQnty);
        ivRemoveQnty = (ImageView) findViewById(R.id.ivRemoveQnty);
        etQuantity = (EditText) findViewById(R.id.etQuantity);
        // This is set before the TextWatcher is attached, so the initial 0 does not reach
        // changePrice, which parses sActualPrice before any data has loaded.
        etQuantity.setText("0");

        ivAddQnty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty text counts as nothing entered, so the plus button then starts at 1;
                // otherwise "3" becomes "4".
                if (etQuantity.getText().toString().trim().length() > 0) {
                    int i = Integer.parseInt(etQuantity.getText().toString().trim());
                    etQuantity.setText("" + (i + 1));

                } else {
                    etQuantity.setText("1");
                }
            }
        });

        ivRemoveQnty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = etQuantity.getText().toString().trim();
                if (value.length() > 0) {
                    int i = Integer.parseInt(value);
                    // The count never goes below zero: "1" becomes "0", while "0" or empty text is
                    // left as it is.
                    if (i > 0) {
                        i--;
                        etQuantity.setText("" + i);
                    }
                }

            }
        });

        //TextWatcher
        etQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Every edit, including the setText calls from the plus and minus buttons and from
            // onPostExecute, recalculates the displayed total.
            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();
                changePrice(value);

            }
        });

        // State 1 is the only case onPostExecute handles, and it selects the product-details
        // parse.
        new getNetData("http://app.catalog.example/service.asmx/SelectProductDetailsUsingProductId?ProductId="
                + sProductID, 1).execute();
    }

    /**
     * Shows unit price times quantity: with sActualPrice "250" and quantity "3" the label reads
     * "Price : 750.0 Rs.". Empty text leaves the label unchanged.
     */
    private void changePrice(String quantity) {

        //PRICE
        if (!quantity.isEmpty()) {
            tvTotalAmnt.setText("Price : " + (Double.parseDouble(sActualPrice) * Integer.parseInt(quantity)) + " Rs.");
        }
    }


    //ADD TO ORDER
    public void click_AddToCart(View view) {

        // Prices the chosen quantity and puts it into the order, or takes the product out when the
        // quantity is zero; a quantity above stock stops with a toast and leaves the order
        // untouched.
        Double totalAmt = 0.0;

        // p is an alias of parcable, so setQuantity on p also changes what parcable.getQuantity()
        // returns further down.
        Products_Parcable p = parcable;

        //QUANTITY
        if (etQuantity.getText().toString().length() > 0 && Integer.parseInt("" + etQuantity.getText()) > 0) {
            // The line value uses the rate chosen for the user type: rate "250" and quantity 4
            // give 1000.0.
            totalAmt = Double.parseDouble(parcable.getRate()) * Integer.parseInt("" + etQuantity.getText());
            p.setQuantity(Integer.parseInt("" + etQuantity.getText()));

        } else {
            p.setQuantity(0);
        }

        // Stock is compared after the quantity is stored on the holder, so an over-stock entry
        // still leaves that quantity on parcable.
        if (p.getQuantity() > Integer.parseInt(parcable.getQuantites_available())) {
            Toast.makeText(this, "Enter Quantity not available in stock", Toast.LENGTH_LONG).show();
            return;
        }

        if (p.getQuantity() > 0) {
            p.setAmount("" + totalAmt); //PRODUCT VALUE

            //DISCOUNT
            String discount = parcable.getDiscount().trim();
            Double discAmt = 0.0;
            // An empty or "0" discount means the net value equals the line value.
            if (discount.equalsIgnoreCase("0") || discount.length() < 1) {
                p.setDiscountAmount("0"); //DISCOUNT VALUE
                p.setTotalAmount("" + totalAmt); //NET VALUE

            } else {  //DISCOUNT AVAILABLE

                // A value with a percent sign is a rate on the line value: "10%" on 1000.0 gives a
                // discount of 100.0 and a net of 900.0.
                if (discount.contains("%")) {
                    Double disc = Double.parseDouble(discount.replaceAll("%", ""));
                    discAmt = totalAmt * disc / 100;

                    p.setDiscountAmount("" + discAmt); //DISCOUNT VALUE
                    p.setTotalAmount("" + (totalAmt - discAmt)); //NET VALUE

                } else {
                    // Without a percent sign the discount is a per-unit amount multiplied by the
                    // quantity: "20" with quantity 4 gives 80.0, net 920.0. The quantity comes
                    // from parcable, which p has just set.
                    discAmt = Double.valueOf(Double.parseDouble(discount));
                    discAmt = discAmt * parcable.getQuantity();

                    p.setDiscountAmount("" + discAmt); //DISCOUNT VALUE
                    p.setTotalAmount("" + (totalAmt - discAmt)); //NET VALUE
                }

            }

            //SEARCH AND ADD IN ORDER
            boolean isAddNew = true;
            int index = 0;
            // Products are matched by id ignoring case; each matching entry is replaced by p at
            // its own index, and p is appended only when none matched.
            for (Products_Parcable pOrders : ActivityViewOrder.arrayListOrder) {

                if (pOrders.getProductid().equalsIgnoreCase(parcable.getProductid())) {
                    ActivityViewOrder.arrayListOrder.set(index, p);
                    isAddNew = false;
                }
                index++;
            }

            if (isAddNew) {
                ActivityViewOrder.arrayListOrder.add(p);
            }

            // The map is keyed by the product id string, so it keeps one entry per id, and
            // onPostExecute reads it to restore the quantity.
            ActivityViewOrder.hashMap.put(p.getProductid(), p);

        } else {
            // Quantity zero removes the product from the map, but its list entries stay, with
            // their quantity set to 0.
            ActivityViewOrder.hashMap.remove(p.getProductid()); //DELETE FROM HASHMAP

            int index = 0;
            for (Products_Parcable pOrder : ActivityViewOrder.arrayListOrder) {
                if (pOrder.getProductid().equalsIgnoreCase(parcable.getProductid())) {
                    ActivityViewOrder.arrayListOrder.get(index).setQuantity(0);
                }
                index++;
            }
        }

        // Reached on both the update and the removal path; only the stock check returns earlier.
        Toast.makeText(this, "Quantity has been updated.", Toast.LENGTH_LONG).show();
        startActivity(new Intent(this, ActivityViewOrder.class));
    }

    //SHOW ZOOMABLE PHOTO
    private void showPhotoPicker(String sImageURL) {

        // Shows the image in a zoomable PhotoView over a transparent background; the dialog is
        // cancelable, so back closes it.
        Dialog dialog = new Dialog(ActivityProductDetails.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_zoom_photo);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        dialog.setCancelable(true);

        PhotoView imageView = (PhotoView) dialog.findViewById(R.id.photo_view);
        // Picasso loads the trimmed URL into the view asynchronously.
        Picasso.with(this).load(sImageURL.trim()).into(imageView);
        System.out.println(":>>>>>>>>>>>>>>" + sImageURL + "<<<<<");
    }


    public void displayIMageSLider(String[] imageArray) {

        // Full-screen pager over the given image URLs; its local viewPager and circleIndicator are
        // separate from the slider fields on the activity.
        Dialog dialog = new Dialog(ActivityProductDetails.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_pager);

        ViewPager viewPager = (ViewPager) dialog.findViewById(R.id.viewPager);
        CircleIndicator circleIndicator = (CircleIndicator) dialog.findViewById(R.id.circleIndicator);
        viewPager.setAdapter(new ImageViewPagerAdapter(this, imageArray));
        circleIndicator.setViewPager(viewPager);
        dialog.show();

    }


    /**
     * Built in a field initializer, so it is bound to the looper of the thread creating the
     * activity, the main thread, and the posted progress dialog is shown there.
     */
    Handler handler = new Handler();

    //GET DATA IN BACKGROUND
    private class getNetData extends AsyncTask<Void, String, Object> {

        /**
         * sRes carries the raw response from doInBackground to onPostExecute, and iState picks
         * which parse runs.
         */
        String sURL, sRes;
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
                    progressDialog = ProgressDialog.show(ActivityProductDetails.this, "Loading", "Please wait ......");
                }
            });
        }

        @Override
        protected Object doInBackground(Void... voids) {

            // The permit-all thread policy applies to the worker thread running this call.
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            //DATA
            sRes = methods.connectLong(sURL);

            // The result travels in sRes, so the returned value is not read.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // The dialog is dismissed first, so it goes away even when the parsing below fails.
            dismissProgressDialog();

            try {

                if (iState == 1) {

                    // Only the first element of the data array is read; an empty array throws and
                    // ends up in the catch.
                    JSONObject jsonObject = new JSONObject(sRes);
                    JSONArray jsonArr = jsonObject.getJSONArray("data");
                    JSONObject jobj = jsonArr.getJSONObject(0);

                    tvName.setText("" + jobj.getString("productname"));
                    tvCategoryName.setText("" + jobj.getString("Categoryname"));
                    tvGST.setText("GST: " + jobj.getString("gst") + " %");
                    tvShortDesc.setText("" + jobj.getString("shortdescp"));
                    tvDesc.setText("" + jobj.getString("longdescp"));
                    tvAvailableQty.setText(" Available Qty : " + jobj.getString("quantites"));

                    sVideo1= jobj.getString("video1");
                    sVideo2= jobj.getString("video2");
                    sVideo3= jobj.getString("video3");
                    sVideo4= jobj.getString("video4");

                    //IMAGES

                    String imageUrl = jobj.getString("imagevideopath");
                    // Spaces are stripped before building the URL, and the length checks skip
                    // values too short to be an address.
                    String sReplace = imageUrl.replaceAll(" ","");
                    if(!TextUtils.isEmpty(imageUrl)  && imageUrl.length()>5){
                        // A string that URL cannot parse throws here, reaching the catch that
                        // closes the activity.
                        URL oImageUrl = new URL(sReplace.replaceAll(" ", "%20"));
                        String sImageList = oImageUrl.toString();

                        Log.d(TAG, "onPostExecute: "+imageUrl);
                        if(!TextUtils.isEmpty(sImageList) && sImageList.length()>6) {
                            // Comma-separated paths become one slider page each, so a value with
                            // two commas gives three pages.
                            sImage = sImageList.split(",");
                            SliderAdapter adapter = new SliderAdapter(ActivityProductDetails.this, sImage);
                            viewPager.setAdapter(adapter);
                            circleIndicator.setViewPager(viewPager);
                        }
                    }

                    // User type picks the price column: D dealer, S super-wholesale, W wholesale,
                    // anything else customer. The same mapping sets the holder's rate below, and
                    // the two must stay in step.
                    if (Constants.sUSER_TYPE.equalsIgnoreCase("D")) {
                        sActualPrice = "" + jobj.getString("dealerprice");
                    } else if (Constants.sUSER_TYPE.equalsIgnoreCase("S")) {
                        sActualPrice = "" + jobj.getString("superwholesaleprice");
                    } else if (Constants.sUSER_TYPE.equalsIgnoreCase("W")) {
                        sActualPrice = "" + jobj.getString("wholesaleprice");
                    } else {
                        sActualPrice = "" + jobj.getString("customerprice");
                    }

                    sDiscount = "" + jobj.getString("discountprice");

                    tvActualPrice.setText(sActualPrice + " Rs.");

                    // A discount of "0" or "0.0" hides the discount and the original price and
                    // shows the price unchanged; any other value shows the discount and strikes
                    // through the original price.
                    if (sDiscount.trim().equalsIgnoreCase("0") || sDiscount.trim().equalsIgnoreCase("0.0")) {
                        tvAfterDiscountPrice.setText(sActualPrice + " Rs.");
                        tvDiscount.setVisibility(View.GONE);
                        tvActualPrice.setVisibility(View.GONE);
                    } else {
                        tvDiscount.setText("Discount " + sDiscount + " Rs.");
                        tvActualPrice.setPaintFlags(tvActualPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    }


                    //HOLDER
                    Products_Parcable p = parcable;
                        p.setProductname("" + jobj.getString("productname"));
                        p.setProductid("" + jobj.getString("pid"));
                        p.setCategoryid("" + jobj.getString("cid"));
                        p.setCategoryname("" + jobj.getString("Categoryname"));
                        p.setGST("" + jobj.getString("gst"));

                        p.setDealerprice("" + jobj.getString("dealerprice"));
                        p.setCustomerprice("" + jobj.getString("customerprice"));
                        p.setWholesalerprice("" + jobj.getString("wholesaleprice"));
                        p.setSuperstockiesprice("" + jobj.getString("superwholesaleprice"));

                        // The rate is what click_AddToCart multiplies by the quantity.
                        if (Constants.sUSER_TYPE.equalsIgnoreCase("D")) {
                            p.setRate(p.getDealerprice());

                        } else if (Constants.sUSER_TYPE.equalsIgnoreCase("S")) {
                            p.setRate(p.getSuperstockiesprice());

                        } else if (Constants.sUSER_TYPE.equalsIgnoreCase("W")) {
                            p.setRate(p.getWholesalerprice());

                        } else {  //customer
                            p.setRate(p.getCustomerprice());

                        }

                        p.setDiscount("" + jobj.getString("discountprice"));
                        p.setShortdescription("" + jobj.getString("shortdescp"));
                        p.setDescription("" + jobj.getString("longdescp"));

                        p.setImagepath("" + jobj.getString("imagename"));
                        p.setSku("" + jobj.getString("sku"));

                        p.setQuantites_available("" + jobj.getString("quantites"));
                        p.setIsstock("" + jobj.getString("isstock"));

                        p.setVideo1("" + jobj.getString("video1"));
                        p.setVideo2("" + jobj.getString("video2"));
                        p.setVideo3("" + jobj.getString("video3"));
                        p.setVideo4("" + jobj.getString("video4"));
                        p.setVideoName("" + jobj.getString("video_name_1"));
                        p.setVideoName2("" + jobj.getString("video_name_2"));
                        p.setVideoName3("" + jobj.getString("video_name_3"));
                        p.setVideoName4("" + jobj.getString("video_name_4"));

                     // Labels 2 to 4 become visible only for URLs longer than six characters and
                     // show the URL itself; label 1 shows for any non-empty URL and uses
                     // video_name_1 as its text.
                     if (sVideo2.length()>6){
                         tvVideo2.setVisibility(View.VISIBLE);
                     }if (sVideo3.length()>6){
                         tvVideo3.setVisibility(View.VISIBLE);
                     }if (sVideo4.length()>6){
                         tvVideo4.setVisibility(View.VISIBLE);
                     }

                           if(!sVideo1.equals("") && !sVideo1.equalsIgnoreCase("")){
                        tvVideo1.setVisibility(View.VISIBLE);
                        tvVideo1.setText(""+ parcable.getVideoName());
                     }else {
                         tvVideo1.setText("");
                     }
                    if(!sVideo2.equals("") && !sVideo2.equalsIgnoreCase("")){
                        tvVideo2.setText(""+ sVideo2);
                    }else {
                        tvVideo2.setText("");
                    }

                    if(!sVideo3.equals("") && !sVideo3.equalsIgnoreCase("")){
                        tvVideo3.setText(""+ sVideo3);
                    }else {
                        tvVideo3.setText("");
                    }

                    if(!sVideo4.equals("") && !sVideo4.equalsIgnoreCase("")){
                        tvVideo4.setText(""+ sVideo4);
                    }else {
                        tvVideo4.setText("");
                    }

                    //IF EXITS IN ORDER LIST THEN GET QTY AND ADD

                    Products_Parcable pOrders = ActivityViewOrder.hashMap.get(parcable.getProductid());

                    // Restores a quantity already in the order; setting the text also fires the
                    // TextWatcher, now that sActualPrice is set.
                    if (pOrders != null && pOrders.getQuantity() > 0) {
                        //ADD QANTITY
                        etQuantity.setText("" + pOrders.getQuantity());
                        parcable.setQuantity(pOrders.getQuantity());
                        changePrice("" + pOrders.getQuantity());

                    } else {
                        // When the product is not in the order, or its quantity is 0, the total
                        // label shows "Price : 0.0 Rs.".
                        parcable.setQuantity(0);
                        changePrice("0");

                    }

                }

            } catch (Exception e) {
                // Any failure in parsing or filling the views shows a toast and closes the
                // activity.
                System.out.println("Error in JSON " + e);
                Toast.makeText(ActivityProductDetails.this, "Something went wrong!!", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }


    //DISMISS PROGRESS DIALOG
    private void dismissProgressDialog() {
        // The checks let this run when no dialog was ever created or when it was already
        // dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing when the activity is destroyed, before its
        // window goes away.
        dismissProgressDialog();
        super.onDestroy();
    }

}
