/*
 * Shows an array of image URLs as swipeable pages, one ImageView each, loaded with Picasso. The
 * constructor casts the context to Activity, and a tap on any page casts it to
 * ActivityProductDetails and asks it to show its image slider with that class's static sImage.
 */
package in.co.gallenix.moryatools.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import in.co.gallenix.moryatools.ActivityProductDetails;
import in.co.gallenix.moryatools.R;

public class SliderAdapter extends PagerAdapter {
    private static final String TAG = "Adapter class";
    private Context mContext;
    private String[] images;
    private LayoutInflater inflater;

    public SliderAdapter(Context context, String[] imag) {
        this.mContext = context;
        this.images = imag;
        inflater = ((Activity) mContext).getLayoutInflater();
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own root view, as returned by instantiateItem.
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View myImageLayout = inflater.inflate(R.layout.row_slider, container, false);
        ImageView myImage = (ImageView) myImageLayout
                .findViewById(R.id.row_image);
        myImageLayout.setTag(position);
        try {
            // Strings of six characters or fewer leave the page without an image; longer ones are
            // trimmed before loading.
            if (images[position].length() > 6) {
                Picasso.with(mContext).load(images[position].trim()).placeholder(R.drawable.product_loading).into(myImage);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        myImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActivityProductDetails) mContext).displayIMageSLider(ActivityProductDetails.sImage);
            }
        });
        // The view is added to the pager and returned as the key that destroyItem later removes.
        container.addView(myImageLayout, 0);
        return myImageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
