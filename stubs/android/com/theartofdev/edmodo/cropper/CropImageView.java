/*
 * Stand-in for the Android-Image-Cropper library's CropImageView (not served by a registry):
 * only the guideline setting that callers pass.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
