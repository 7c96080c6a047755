/*
 * Shows new arrivals from a two-dimensional string array: title from column 1, short description
 * from column 2, and images from column 4. Column 4 holds one or more comma-separated paths. The
 * first path is loaded through Picasso as the row image. Tapping a row splits all the paths and
 * passes them to the CallableImageDisplay given to the constructor. Rows reuse recycled views
 * through a holder kept in each view's tag.
 */
package in.co.gallenix.moryatools.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.co.gallenix.moryatools.R;
import in.co.gallenix.moryatools.callable.CallableImageDisplay;

public class New_Arrival_Adapter extends BaseAdapter {

    /**
     * Log tag for the debug lines below.
     */
    private static final String TAG = "Adapter";
    private String[][] saData = null;
    private Context context;
    MyViewHolder mViewHolder;
    private LayoutInflater inflater;
    private CallableImageDisplay callableImageDisplay;

    public New_Arrival_Adapter(Context context, String[][] saInData, CallableImageDisplay callableImageDisplay) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        saData = saInData;
        this.callableImageDisplay = callableImageDisplay;
    }

    @Override
    public int getCount() {
        return saData.length;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A missing recycled view gets a new row and holder. Otherwise the holder is read back
        // from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.new_arrival_list_row, parent, false);
            mViewHolder = new MyViewHolder(view);
            view.setTag(mViewHolder);
        }else{
            mViewHolder = (MyViewHolder) view.getTag();
        }
        mViewHolder.tvTitle.setText("" + saData[position][1]);
        mViewHolder.tvShortDesc.setText("" + saData[position][2]);
        // The listener is set again on each bind so that a recycled row acts on the position it
        // now shows.
        mViewHolder.liMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null cell becomes "null", four characters, which fails the length check below,
                // so nothing is shown.
                String imgPath = "" + saData[position][4];
                if (!TextUtils.isEmpty(imgPath) && imgPath.length() > 6) {
                    // Splitting "a.jpg,b.jpg" gives two paths. They are not trimmed here, so a
                    // space after a comma stays at the start of the next path.
                    String[]paths = imgPath.split(",");
                    Log.d(TAG, "imgPath multiple: "+paths);
                    callableImageDisplay.displayImage(paths);
                }
            }
        });

        // Photo
        String str = "" + saData[position][4];
        // Strings of six characters or fewer skip the split and show the loading image. This
        // includes the "null" text from a null cell.
        if (!TextUtils.isEmpty(str) && str.length() > 6) {
            String[] imgPath = str.split(",");
            Log.d(TAG, "imgPath: "+imgPath[0]);
            // A first path of five characters or less shows the loading image.
            if (imgPath[0].length() > 5) {
                String imageUrl = imgPath[0].trim();
                String trim = imageUrl.trim();
                // Trimming comes before encoding, so outer spaces are dropped rather than turned
                // into %20. For example, " x y.jpg" becomes "x%20y.jpg".
                imageUrl = trim.replaceAll(" ", "%20").trim();
                Picasso.with(context).load(imageUrl)
                        .placeholder(context.getResources().getDrawable(R.drawable.product_loading))
                        .error(context.getResources().getDrawable(R.drawable.product_loading))
                        .into(mViewHolder.ivCategory);
            } else {
                Picasso.with(context).load(R.drawable.product_loading).into(mViewHolder.ivCategory);
            }
        } else {
            Picasso.with(context).load(R.drawable.product_loading).into(mViewHolder.ivCategory);
        }

        return view;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Holds the two text views, the clickable container and the image view of one row.
     */
    private class MyViewHolder {
        TextView tvTitle, tvShortDesc;
        LinearLayout liMain;
        ImageView ivCategory;

        public MyViewHolder(View item) {
            tvTitle = (TextView) item.findViewById(R.id.tvTitle);
            tvShortDesc = (TextView) item.findViewById(R.id.tvShortDesc);
            liMain = (LinearLayout) item.findViewById(R.id.liMain);
            ivCategory = (ImageView) item.findViewById(R.id.ivCategoryImage);
        }
    }
}
