/*
 * Supplies ViewPager pages, one per entry in the images array, each a zoomable PhotoView loaded
 * through Picasso. instantiateItem inflates a page, adds it to the container and returns the view
 * itself as the page key. Because the key is the view, isViewFromObject compares by identity and
 * destroyItem removes that same view from the pager.
 */
package in.co.gallenix.moryatools.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import in.co.gallenix.moryatools.R;
import in.co.gallenix.moryatools.photoview.PhotoView;

public class ImageViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private String[] images;

    public ImageViewPagerAdapter(Context context, String[] images) {
        mContext = context;
        this.images = images;
        // The context must be an Activity, since this cast throws ClassCastException for any other
        // Context.
        inflater = ((Activity) mContext).getLayoutInflater();
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView = inflater.inflate(R.layout.dialog_zoom_photo, container, false);
        PhotoView photoView = (PhotoView) itemView.findViewById(R.id.photo_view);
        itemView.setTag(position);

        // Images load only when the first entry is longer than six characters; otherwise the
        // PhotoView keeps what the layout defines. Each page's own path is then trimmed and must
        // also be over six characters, or else the loading drawable is shown.
        if (!TextUtils.isEmpty(images[0]) && images[0].length() > 6) {
            String photo = images[position].trim();
            if (!TextUtils.isEmpty(photo) && photo.length() > 6) {
                // Spaces are encoded, so "a b.png" becomes "a%20b.png".
                String imageUrl = photo.replaceAll(" ", "%20").trim();
                Picasso.with(mContext).load(imageUrl)
                        .placeholder(R.drawable.product_loading)
                        .error(R.drawable.product_loading)
                        .into(photoView);
            } else {
                Picasso.with(mContext).load(R.drawable.product_loading)
                        .placeholder(R.drawable.product_loading)
                        .error(R.drawable.product_loading)
                        .into(photoView);
            }
        }

        // The page must be added to the container before it is returned, because the pager
        // measures and shows only children it holds.
        container.addView(itemView, 0);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches its key only when both are the same view object returned by
        // instantiateItem.
        return view == ((View) object);
    }

    /**
     * Removes the exact view returned as this page's key, which assumes the container is a
     * ViewPager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
