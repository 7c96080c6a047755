/*
 * Builds one row per product in a searchable list, showing name, rate, GST, available stock and an
 * image, with a box for typing an order quantity. Each quantity edit is written straight into the
 * row's product object, and then the callback's TotalQnty is called so the host can recompute
 * totals. The filter swaps mFilterList between the full list and a name-matched subset, and
 * getCount and getItem read only mFilterList. Tapping a row hands the product id and image URL to
 * ActivityProductDetails through its static fields, then starts that screen.
 */
package in.co.gallenix.moryatools.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.co.gallenix.moryatools.ActivityProductDetails;
import in.co.gallenix.moryatools.R;
import in.co.gallenix.moryatools.callable.CallableQntyChange;
import in.co.gallenix.moryatools.parcable.Products_Parcable;

import java.util.ArrayList;

public class ProductList_Adapter extends BaseAdapter implements Filterable {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this empty list with the caller's list, so products are shared, not
     * copied.
     */
    private ArrayList<Products_Parcable> arrayList = new ArrayList<Products_Parcable>();
    /**
     * Starts as the same object as arrayList; only publishResults replaces it, with either that
     * full list or a new subset.
     */
    private ArrayList<Products_Parcable> mFilterList;
    /**
     * Points at the holder of the row inflated last, since every getView call overwrites it.
     */
    MyViewHolder mViewHolder;
    private CallableQntyChange change;

    public ProductList_Adapter(Context context, ArrayList<Products_Parcable> arrayList, CallableQntyChange change) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.arrayList = arrayList;
        this.mFilterList = arrayList;
        this.change = change;
    }

    @Override
    public int getCount() {
        return mFilterList.size();
    }

    @Override
    public Products_Parcable getItem(int position) {
        return mFilterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A fresh row is inflated on every call and the recycled view is ignored, so the listeners
        // attached below belong only to this new row.
        View row = inflater.inflate(R.layout.products_list_row, parent, false);
        row.setTag(mViewHolder = new MyViewHolder(row));
        final Products_Parcable PartParc = getItem(position);
        mViewHolder.tvProductName.setText(PartParc.getProductname());
        mViewHolder.tvRate.setText(PartParc.getRate() + "\nRs.");
        mViewHolder.tvGST.setText("GST " + PartParc.getGST() + " %");
        mViewHolder.tvAvlQty.setText("Avl Qty: " + PartParc.getQuantites_available());

        // Zero or blank stock tints the detail area a faint red; any other value resets it to
        // white.
        if (PartParc.getQuantites_available().equalsIgnoreCase("0") || PartParc.getQuantites_available().trim().length() == 0) {
            mViewHolder.liProductDetail.setBackgroundColor(Color.parseColor("#10ff0000"));
        } else {
            mViewHolder.liProductDetail.setBackgroundColor(Color.WHITE);
        }
        // A quantity of 0 is not written, so the field stays as inflated instead of showing "0".
        if (PartParc.getQuantity() != 0) {
            mViewHolder.etQuantity.setText("" + PartParc.getQuantity());
        }
        // Runs on every keystroke; typing "12" passes through "1" then "12", so the product holds
        // 12 and TotalQnty has been called twice.
        mViewHolder.etQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String sPercentage = s.toString().trim();
                if (!sPercentage.isEmpty()) {
                    // Non-digit input such as "-" or a number past the int range counts as 0.
                    try {
                        PartParc.setQuantity(Integer.parseInt(sPercentage));
                    } catch (NumberFormatException e) {
                        PartParc.setQuantity(0);
                    }
                } else {
                    PartParc.setQuantity(0);
                }
                // Called after each edit, including ones that leave the quantity unchanged.
                change.TotalQnty();
            }
        });

        String imagepath = PartParc.getImagepath();
        // Paths of five characters or fewer show the loading image.
        if (imagepath.length() > 5) {
            // Spaces are encoded so the path works as a URL, e.g. "a b.jpg" becomes "a%20b.jpg".
            imagepath = imagepath.replaceAll(" ", "%20");
            // The same loading drawable is shown while the image downloads and again if it fails.
            Picasso.with(context)
                    .load(imagepath)
                    .placeholder(context.getResources().getDrawable(R.drawable.product_loading))
                    .error(context.getResources().getDrawable(R.drawable.product_loading))
                    .into(mViewHolder.ivProductImage);
        } else {
            Picasso.with(context).load(R.drawable.product_loading).into(mViewHolder.ivProductImage);
        }
        // Repeats the keystroke parsing when the keyboard action key is pressed; returning false
        // leaves the event unconsumed so default handling still runs.
        mViewHolder.etQuantity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                final String sQnty = v.getText().toString().trim();
                if (!sQnty.isEmpty()) {
                    try {
                        PartParc.setQuantity(Integer.parseInt(sQnty));
                    } catch (NumberFormatException e) {
                        PartParc.setQuantity(0);
                    }
                } else {
                    PartParc.setQuantity(0);
                }
                change.TotalQnty();
                return false;
            }
        });

        mViewHolder.liMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityProductDetails.sProductID = PartParc.getProductid();
                // The "/front" segment is stripped, e.g. ".../img/front/x.jpg" becomes
                // ".../img/x.jpg".
                ActivityProductDetails.sProductURL = "" + PartParc.getImagepath().replace("/front", "");
                Intent intent = new Intent(context, ActivityProductDetails.class);
                // Needed because context may not be an Activity, and starting an activity from a
                // non-Activity context requires a new task flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return row;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; it always searches the full arrayList, never the
        // current subset.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<Products_Parcable> result;
                // An empty query restores the full list object itself rather than a copy.
                if (constraint.toString().isEmpty()) {
                    result = arrayList;
                } else {
                    ArrayList<Products_Parcable> filteredList = new ArrayList<Products_Parcable>();
                    for (Products_Parcable s : arrayList) {
                        // Case-insensitive substring match, so "dri" matches "Drill Bit".
                        if (s.getProductname().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filteredList.add(s);
                        }
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter delivers results on the UI thread, so the list can be swapped and redrawn
                // here directly.
                mFilterList = (ArrayList<Products_Parcable>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up a row's child views once, right after it is inflated.
     */
    private class MyViewHolder {
        TextView tvProductName, tvRate, tvAvlQty, tvDiscount, tvGST;
        EditText etQuantity;
        LinearLayout liProductDetail;
        LinearLayout liMain;
        ImageView ivProductImage;

        public MyViewHolder(View itemView) {
            tvProductName = itemView.findViewById(R.id.tvProductName);
            tvRate = itemView.findViewById(R.id.tvRate);
            tvAvlQty = itemView.findViewById(R.id.tvAvlQty);
            tvGST = itemView.findViewById(R.id.tvGST);
            etQuantity = itemView.findViewById(R.id.etQuantity);
            ivProductImage = itemView.findViewById(R.id.ivProductImage);
            tvDiscount = itemView.findViewById(R.id.tvDiscount);
            liMain = itemView.findViewById(R.id.liMain);
            liProductDetail = itemView.findViewById(R.id.liProductDetail);
        }
    }
}
