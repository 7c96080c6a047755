package in.co.gallenix.moryatools.photoview;

import android.widget.ImageView;

/**
 * Fires when a tap lands on the view but outside the photo.
 */
public interface OnOutsidePhotoTapListener {

    /**
     * The outside of the photo has been tapped
     */
    void onOutsidePhotoTap(ImageView imageView);
}
