package in.co.gallenix.moryatools.photoview;

/**
 * Notified of drag deltas while the photo is being moved.
 */
public interface OnViewDragListener {

    /**
     * Callback for when the photo is experiencing a drag event.
     *
     * @param dx The change in the x position of the drag.
     * @param dy The change in the y position of the drag.
     */
    void onDrag(float dx, float dy);
}
