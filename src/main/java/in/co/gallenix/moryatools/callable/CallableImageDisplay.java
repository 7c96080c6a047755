/*
 * Callback contract whose one method hands an implementer an array of image strings.
 */
package in.co.gallenix.moryatools.callable;

public interface CallableImageDisplay {

    void displayImage(String[] sImage);
}
