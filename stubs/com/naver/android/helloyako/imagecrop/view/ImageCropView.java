// Stand-in for naver's helloyako imagecrop ImageCropView: shows an image file with the crop frame of
// the set aspect ratio centred on it; getCroppedImage returns that centre crop of the loaded bitmap.
package com.naver.android.helloyako.imagecrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageCropView extends ImageView {
    private Bitmap bitmap;
    private int aspectRatioWidth = 1;
    private int aspectRatioHeight = 1;
    private final Paint framePaint = new Paint();

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setImageFilePath(String imageFilePath) {
        bitmap = BitmapFactory.decodeFile(imageFilePath);
        setImageBitmap(bitmap);
    }

    /** Sets the crop frame's width to height ratio, e.g. 1, 1 for a square. */
    public void setAspectRatio(int aspectRatioWidth, int aspectRatioHeight) {
        this.aspectRatioWidth = aspectRatioWidth;
        this.aspectRatioHeight = aspectRatioHeight;
        invalidate();
    }

    /** The largest centred part of the loaded bitmap with the set aspect ratio. */
    public Bitmap getCroppedImage() {
        Rect crop = getCropRect();
        return Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
    }

    private Rect getCropRect() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = Math.min(width, height * aspectRatioWidth / aspectRatioHeight);
        int cropHeight = cropWidth * aspectRatioHeight / aspectRatioWidth;
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    /** Draws the crop frame over the image, mapped from bitmap pixels through the image matrix. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null)
            return;
        RectF frame = new RectF(getCropRect());
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(frame, framePaint);
    }
}
