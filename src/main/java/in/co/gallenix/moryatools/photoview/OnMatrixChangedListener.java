/*
 * Callback that receives a RectF each time a matrix change is reported.
 */
package in.co.gallenix.moryatools.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener {

    void onMatrixChanged(RectF rect);
}
