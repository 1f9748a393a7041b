package com.dalratro.x_igent_app.util.picasso_transformation;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;
import com.dalratro.x_igent_app.util.ImageUtil;

/**
 * Picasso transformation: images wider than maxWidth are scaled down keeping aspect ratio, then
 * compressed with maxSize 100.
 */
public class TimelineSizeTransform implements Transformation {
    private int maxWidth, maxSize = 100;

    public TimelineSizeTransform(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = null;
        if (source != null) {
            if (source.getWidth() > this.maxWidth) {
                int targetWidth = this.maxWidth;
                double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                // Example: a 1000x500 source with maxWidth 400 gives ratio 0.5 and height 200.
                // A very wide, short image keeps at least one pixel of height, since a height of 0
                // would make createScaledBitmap throw.
                int targetHeight = Math.max(1, (int) (targetWidth * aspectRatio));
                if (targetWidth != 0 && targetHeight != 0) {
                    Bitmap scaled = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                    result = ImageUtil.compressBitmap(scaled, maxSize);
                    // Picasso expects the source to be recycled when a different bitmap is
                    // returned.
                    if (result != source) source.recycle();
                }

            } else {
                result = ImageUtil.compressBitmap(source, maxSize);
                if (result != source) source.recycle();
            }
        }
        return result;
    }

    @Override
    public String key() {
        // The cache key depends only on maxWidth.
        return this.maxWidth + "x" + this.maxWidth;
    }
}
