// Stand-in for Yandex MapKit (not served by any registry): only the members the app calls, plain,
// enough to let the code run. Nothing is drawn.
package com.yandex.runtime.image;

import android.graphics.Bitmap;

public class ImageProvider {
    private final Bitmap bitmap;

    private ImageProvider(Bitmap bitmap) { this.bitmap = bitmap; }

    public static ImageProvider fromBitmap(Bitmap bitmap) { return new ImageProvider(bitmap); }

    public Bitmap getImage() { return bitmap; }
}
