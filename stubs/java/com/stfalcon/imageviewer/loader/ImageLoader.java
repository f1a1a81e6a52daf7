// Stand-in for the unserved Stfalcon image viewer (com.stfalcon.imageviewer): loads one image into the viewer.
package com.stfalcon.imageviewer.loader;

import android.widget.ImageView;

/** Puts the image of one item into the viewer's image view; the caller picks the image library. */
public interface ImageLoader<T> {
    void loadImage(ImageView imageView, T image);
}
