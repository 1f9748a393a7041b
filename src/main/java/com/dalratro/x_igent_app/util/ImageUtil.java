package com.dalratro.x_igent_app.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap sizing and compression, and the markers of the important places map.
 */
public class ImageUtil {

    /**
     * Quality steps used while compressing toward a size limit.
     */
    private static final int QUALITY_START = 100;
    private static final int QUALITY_STEP = 10;
    private static final int QUALITY_MIN = 10;

    /**
     * Compresses as JPEG into outputStream, lowering the quality until the data is at most maxSize
     * kilobytes (or the lowest quality is reached). Returns the quality used.
     */
    private static int compressToSize(Bitmap bitmap, int maxSize, ByteArrayOutputStream outputStream) {
        int quality = QUALITY_START;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        while (outputStream.size() / 1024 > maxSize && quality > QUALITY_MIN) {
            quality -= QUALITY_STEP;
            outputStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        }
        return quality;
    }

    /**
     * Returns the bitmap itself when it already fits in maxSize kilobytes as JPEG, otherwise a new
     * bitmap decoded from the compressed data.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int maxSize) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        if (compressToSize(bitmap, maxSize, outputStream) == QUALITY_START) return bitmap;
        byte[] data = outputStream.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Writes the bitmap as JPEG of at most maxSize kilobytes to the file at path, replacing it.
     * A failed write throws, so the caller does not take the file as saved.
     */
    public static void compressBitmap(Bitmap bitmap, int maxSize, String path) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        compressToSize(bitmap, maxSize, outputStream);
        FileOutputStream fileOutputStream = new FileOutputStream(path);
        try {
            outputStream.writeTo(fileOutputStream);
        } finally {
            fileOutputStream.close();
        }
    }

    /**
     * Scales the bitmap down, keeping its aspect ratio, so that neither side is longer than maxDim.
     * A bitmap that already fits is returned as it is.
     */
    public static Bitmap setMaxDimWithBounds(Bitmap bitmap, int maxDim) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxDim && height <= maxDim) return bitmap;
        float scale = (float) maxDim / Math.max(width, height);
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Decodes a drawable resource subsampled by a power of two, so that it is still at least
     * reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Largest power of two that keeps both sides at least as large as requested.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Marker of a place: titled with the place name (the map looks places up by marker title),
     * the address as snippet and a pin colour per category (1-9).
     */
    public static MarkerOptions getPlacesMarker(int placeSelected, LatLng latLng, String name, String address) {
        float hue;
        switch (placeSelected) {
            case 1:
                hue = BitmapDescriptorFactory.HUE_BLUE;
                break;
            case 2:
                hue = BitmapDescriptorFactory.HUE_RED;
                break;
            case 3:
                hue = BitmapDescriptorFactory.HUE_ORANGE;
                break;
            case 4:
                hue = BitmapDescriptorFactory.HUE_YELLOW;
                break;
            case 5:
                hue = BitmapDescriptorFactory.HUE_VIOLET;
                break;
            case 6:
                hue = BitmapDescriptorFactory.HUE_GREEN;
                break;
            case 7:
                hue = BitmapDescriptorFactory.HUE_AZURE;
                break;
            case 8:
                hue = BitmapDescriptorFactory.HUE_CYAN;
                break;
            case 9:
                hue = BitmapDescriptorFactory.HUE_MAGENTA;
                break;
            default:
                hue = BitmapDescriptorFactory.HUE_ROSE;
                break;
        }
        return new MarkerOptions()
                .position(latLng)
                .title(name)
                .snippet(address)
                .icon(BitmapDescriptorFactory.defaultMarker(hue));
    }
}
