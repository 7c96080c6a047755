/*
 * Shows categories from a two-dimensional string array, one row per outer entry, with the name
 * from column 1 and an image loaded by Picasso from the path in column 5. Tapping a row first sets
 * static fields on ActivityProductList and writes that row's columns 8 to 12 to the default shared
 * preferences. Only then does it start that activity, so the values are in place before it runs.
 * Rows reuse recycled views through a holder kept in each view's tag.
 */
package in.co.gallenix.moryatools.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.co.gallenix.moryatools.ActivityProductList;
import in.co.gallenix.moryatools.R;

public class Category_Adapter extends BaseAdapter {
    /**
     * Each inner array is one category. The code reads columns 0, 1, 5 and 8 to 12, so every inner
     * array needs at least 13 entries.
     */
    private String[][] saData = null;
    private Context context;
    MyViewHolder mViewHolder;
    private LayoutInflater inflater;
    private SharedPreferences mPreferences;

    public Category_Adapter(Context context, String[][] saInData) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        saData = saInData;
    }

    @Override
    public int getCount() {
        return saData.length;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A null view means there is no recycled row, so one is inflated and its holder stored as
        // the tag. Otherwise the holder saved earlier is taken from the tag, which avoids
        // repeating the findViewById lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.category_list_row, parent, false);
            mViewHolder = new MyViewHolder(view);
            view.setTag(mViewHolder);
        }else{
            mViewHolder = (MyViewHolder) view.getTag();
        }
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mViewHolder.tvCategoryName.setText("" + saData[position][1]);
        // The listener is set again on every bind so that a recycled row acts on the position it
        // shows now, not the one it showed before. position is final so the anonymous class can
        // capture it.
        mViewHolder.liMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // iState is reset to 0 before the launch. The id and name are stored as strings
                // built with "" +, so a null cell becomes "null".
                ActivityProductList.iState = 0;
                ActivityProductList.sCategoryID = "" + saData[position][0];
                ActivityProductList.sCategoryName = "" + saData[position][1];

                // Save Bank Details
                mPreferences.edit().putString("bankName",saData[position][8]).apply();
                // Each key gets its own edit. apply updates the in-memory preferences at once and
                // writes to disk in the background, so the values can be read as soon as the
                // activity starts.
                mPreferences.edit().putString("bankIFSC",saData[position][9]).apply();
                mPreferences.edit().putString("bankBranch",saData[position][10]).apply();
                mPreferences.edit().putString("bankAccountNo",saData[position][11]).apply();
                mPreferences.edit().putString("bankAccountHolder",saData[position][12]).apply();
                Intent intent = new Intent(context, ActivityProductList.class);
                // The context may not be an Activity, and starting an activity from a non-Activity
                // context without FLAG_ACTIVITY_NEW_TASK throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // Photo
        String imagePath = saData[position][5];
        // Paths of five characters or less show the loading image, not the image of the row a reused
        // view showed before.
        if (imagePath.length() > 5) {
            // Spaces are encoded for the URL, so "img/a b.jpg" becomes "img/a%20b.jpg" before
            // Picasso loads it.
            String imageUrl = imagePath.replaceAll(" ", "%20");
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
     * Keeps the row's title, clickable container and image view, found once per inflated row.
     */
    private class MyViewHolder {
        TextView tvCategoryName;
        ConstraintLayout liMain;
        ImageView ivCategory;

        public MyViewHolder(View item) {
            tvCategoryName = (TextView) item.findViewById(R.id.tvTitle);
            liMain = (ConstraintLayout) item.findViewById(R.id.liMain);
            ivCategory = (ImageView) item.findViewById(R.id.ivCategoryImage);
        }
    }

}
