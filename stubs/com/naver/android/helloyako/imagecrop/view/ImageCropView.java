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
    /** Longest side a loaded image is sampled down to. */
    private static final int MAX_LOAD_SIZE = 2048;

    private Bitmap bitmap;
    private int aspectRatioWidth = 1;
    private int aspectRatioHeight = 1;
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint();

    public ImageCropView(Context context) {
        this(context, null);
    }

    public ImageCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_CENTER);
        dimPaint.setColor(0x99000000);
        dimPaint.setStyle(Paint.Style.FILL);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Loads the image file (sampled down so its longest side is at most 2048 px) and shows it.
     */
    public void setImageFilePath(String imageFilePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFilePath, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_LOAD_SIZE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        bitmap = BitmapFactory.decodeFile(imageFilePath, options);
        setImageBitmap(bitmap);
    }

    /**
     * Sets the crop frame's width to height ratio, e.g. 1, 1 for a square.
     */
    public void setAspectRatio(int aspectRatioWidth, int aspectRatioHeight) {
        this.aspectRatioWidth = aspectRatioWidth;
        this.aspectRatioHeight = aspectRatioHeight;
        invalidate();
    }

    /**
     * The largest centred part of the loaded bitmap with the set aspect ratio, or null when no image
     * is loaded.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null)
            return null;
        Rect crop = getCropRect(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
    }

    /** Centre crop of the given size at the aspect ratio. */
    private Rect getCropRect(int width, int height) {
        int cropWidth = width;
        int cropHeight = height;
        if ((long) width * aspectRatioHeight > (long) height * aspectRatioWidth) {
            cropWidth = (int) ((long) height * aspectRatioWidth / aspectRatioHeight);
        } else {
            cropHeight = (int) ((long) width * aspectRatioHeight / aspectRatioWidth);
        }
        cropWidth = Math.max(cropWidth, 1);
        cropHeight = Math.max(cropHeight, 1);
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null)
            return;
        // Maps the crop rectangle from bitmap pixels to the view through the image matrix.
        RectF frame = new RectF(getCropRect(bitmap.getWidth(), bitmap.getHeight()));
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageMatrix().mapRect(frame);
        getImageMatrix().mapRect(image);
        frame.offset(getPaddingLeft(), getPaddingTop());
        image.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(image.left, image.top, image.right, frame.top, dimPaint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, dimPaint);
        canvas.drawRect(frame, framePaint);
    }
}
