/*
 * Package-private callbacks for drag deltas, fling start and velocity, and scale with a focal
 * point.
 */
package in.co.gallenix.moryatools.photoview;

interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
