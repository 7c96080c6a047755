/*
 * Shows offers from a two-dimensional string array: title from column 1, short description from
 * column 2, and comma-separated image paths from column 4. The first path is loaded through
 * Picasso as the row image. A tap cleans the whole column 4 string, splits it and hands the paths
 * to the CallableImageDisplay from the constructor. Rows reuse recycled views through a holder
 * kept in each view's tag.
 */
package in.co.gallenix.moryatools.adapter;

import android.content.Context;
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

public class Offers_Adapter extends BaseAdapter {

    private String[][] saData = null;
    private Context context;
    MyViewHolder mViewHolder;
    private LayoutInflater inflater;
    private CallableImageDisplay callableImageDisplay;

    public Offers_Adapter(Context context, String[][] saInData, CallableImageDisplay callableImageDisplay) {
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
        if (view == null) {
            view = inflater.inflate(R.layout.offers_list_row, parent, false);
            mViewHolder = new MyViewHolder(view);
            view.setTag(mViewHolder);
        }else{
            mViewHolder = (MyViewHolder) view.getTag();
        }
        mViewHolder.tvTitle.setText("" + saData[position][1]);
        mViewHolder.tvShortDesc.setText("" + saData[position][2]);
        // The listener is set again on each bind so that a recycled row acts on its current
        // position.
        mViewHolder.liMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String imgPath = "" + saData[position][4];
                // All spaces go first, then every "front/" segment. For example, "front/a.jpg,
                // front/b.jpg" becomes "front/a.jpg,front/b.jpg" and then "a.jpg,b.jpg".
                imgPath = imgPath.replaceAll(" ", "");
                imgPath = imgPath.replace("front/", "");
                // Only strings longer than six characters are split on commas and passed to the
                // image display.
                if (imgPath != null && imgPath.length() > 6) {
                    String[]paths = imgPath.split(",");
                    callableImageDisplay.displayImage(paths);
                }
            }
        });

        // Photo

        String imagePath = saData[position][4];
        // Prints the raw column 4 string to standard output each time a row is bound.
        System.out.println("@@@1:======="+imagePath);
        // A string of five characters or fewer shows the loading image instead.
        if (imagePath.length() > 5) {
            // Only the first comma-separated path is used, trimmed and then space-encoded. "x
            // y.jpg,z.jpg" loads "x%20y.jpg", and any "front/" segment is kept here.
            String imageUrl = imagePath.split(",")[0].trim().replaceAll(" ", "%20");
            Picasso.with(context).load(imageUrl)
                    .placeholder(context.getResources().getDrawable(R.drawable.product_loading))
                    .error(context.getResources().getDrawable(R.drawable.product_loading))
                    .into(mViewHolder.ivCategory);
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
