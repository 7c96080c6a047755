package in.co.gallenix.moryatools.photoview;

import android.view.MotionEvent;

/**
 * Return value reports whether the listener consumed the fling.
 */
public interface OnSingleFlingListener {

    /**
     * A callback to receive a notification when a single fling has occurred
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
