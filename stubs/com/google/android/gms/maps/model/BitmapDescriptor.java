// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor: a marker image, the
// default pin of a hue (made by BitmapDescriptorFactory).
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public final class BitmapDescriptor {
    private final float hue;
    private Bitmap bitmap;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /**
     * The image to draw, made on first use (for the map renderer): a round pin of the hue with its
     * point at the middle of the bottom edge.
     */
    public Bitmap getBitmap(Context context) {
        if (bitmap != null)
            return bitmap;
        float density = context.getResources().getDisplayMetrics().density;
        float width = 22 * density;
        float height = 36 * density;
        float radius = width / 2;
        bitmap = Bitmap.createBitmap(Math.round(width), Math.round(height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Path path = new Path();
        path.addCircle(radius, radius, radius - density, Path.Direction.CW);
        path.moveTo(2 * density, radius + 5 * density);
        path.lineTo(width - 2 * density, radius + 5 * density);
        path.lineTo(radius, height);
        path.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.HSVToColor(new float[]{hue, 0.85f, 0.9f}));
        canvas.drawPath(path, paint);
        paint.setColor(Color.HSVToColor(new float[]{hue, 1f, 0.4f}));
        canvas.drawCircle(radius, radius, radius / 3, paint);
        return bitmap;
    }
}
