package in.co.gallenix.moryatools.photoview;

import android.widget.ImageView;

/**
 * Tap position on the photo, passed as x and y.
 */
public interface OnPhotoTapListener {

    /**
     * A callback to receive where the user taps on a photo.
     */
    void onPhotoTap(ImageView imageView, float x, float y);
}
