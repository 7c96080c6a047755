package in.co.gallenix.moryatools.photoview;

import android.view.View;

/**
 * Tap position on the whole view, passed as x and y.
 */
public interface OnViewTapListener {

    /**
     * A callback to receive where the user taps on a ImageView.
     */
    void onViewTap(View view, float x, float y);
}
