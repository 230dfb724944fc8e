package com.mivorio.dev497520.app454834;

import android.graphics.BitmapFactory;

final class TextureSizeUtil {
    /** The largest bitmap a canvas can draw; 0 while not measured. */
    static int maxWidth;
    static int maxHeight;

    /**
     * The largest power of two that keeps the decoded image at least reqWidth x reqHeight.
     */
    static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
