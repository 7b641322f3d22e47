// Local replacement of mtools' ImageUtils: only the member this app calls, passed on to BitmapFactory.
package com.muzhi.mtools.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class ImageUtils {
    private ImageUtils() {
    }

    /** Decodes the image file at this path; null when it is missing or not an image. */
    public static Bitmap getBitmap(String filePath) {
        return filePath == null ? null : BitmapFactory.decodeFile(filePath);
    }
}
