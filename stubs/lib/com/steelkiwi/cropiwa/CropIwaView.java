// Stand-in for the CropIwa library's CropIwaView: a small cropping view. It shows the image fitted
// to the view, dims all but a crop rectangle (the largest centred square, which the user drags to
// move), and crop() writes that region, scaled to the configured size, to the configured Uri.
package com.steelkiwi.cropiwa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropIwaView extends View {

    public interface CropSaveCompleteListener {
        void onCroppedRegionSaved(Uri bitmapUri);
    }

    public interface ErrorListener {
        void onError(Throwable e);
    }

    private static final int MAX_SIDE = 2048;

    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint();
    private final Matrix imageToView = new Matrix();
    private Bitmap image;
    /** The crop region, in image pixels. */
    private final RectF cropRect = new RectF();
    private float lastX;
    private float lastY;
    private CropSaveCompleteListener saveListener;
    private ErrorListener errorListener;

    public CropIwaView(Context context) {
        this(context, null);
    }

    public CropIwaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(Color.argb(0x99, 0, 0, 0));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setCropSaveCompleteListener(CropSaveCompleteListener listener) {
        saveListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public void setImageUri(Uri uri) {
        try {
            image = decode(uri);
        } catch (IOException | RuntimeException e) {
            image = null;
            // Told later, as the library loads images in the background: callers set the error
            // listener after the Uri.
            new Handler(Looper.getMainLooper()).post(() -> fail(e));
            return;
        }
        // CropIwa lets the user resize the crop area and zoom the image, but this stub keeps a
        // fixed square whose side is the decoded image's shorter side, which the user can only
        // drag. For a decoded 1500×1000 image the square runs from x 250 to 1250 and y 0 to 1000.
        float side = Math.min(image.getWidth(), image.getHeight());
        cropRect.set((image.getWidth() - side) / 2f, (image.getHeight() - side) / 2f,
                (image.getWidth() + side) / 2f, (image.getHeight() + side) / 2f);
        requestLayout();
        invalidate();
    }

    /**
     * This stub crops, scales, writes and calls the listener or error listener on the caller's
     * thread before returning, while CropIwa does the crop and save in the background.
     */
    public void crop(CropIwaSaveConfig config) {
        if (image == null) {
            fail(new IllegalStateException("no image to crop"));
            return;
        }
        Rect region = new Rect();
        cropRect.round(region);
        region.intersect(0, 0, image.getWidth(), image.getHeight());
        Bitmap cropped = Bitmap.createBitmap(image, region.left, region.top, region.width(), region.height());
        if (config.getWidth() > 0 && config.getHeight() > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, config.getWidth(), config.getHeight(), true);
        }
        try (OutputStream out = write(config.getDestination())) {
            if (out == null || !cropped.compress(config.getCompressFormat(), config.getQuality(), out)) {
                throw new IOException("could not write " + config.getDestination());
            }
        } catch (IOException | RuntimeException e) {
            fail(e);
            return;
        }
        if (saveListener != null) {
            saveListener.onCroppedRegionSaved(config.getDestination());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null) {
            return;
        }
        updateMatrix();
        canvas.drawBitmap(image, imageToView, null);
        RectF frame = new RectF();
        imageToView.mapRect(frame, cropRect);
        RectF shown = new RectF(0, 0, image.getWidth(), image.getHeight());
        imageToView.mapRect(shown);
        canvas.drawRect(shown.left, shown.top, shown.right, frame.top, dimPaint);
        canvas.drawRect(shown.left, frame.bottom, shown.right, shown.bottom, dimPaint);
        canvas.drawRect(shown.left, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, shown.right, frame.bottom, dimPaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastX = event.getX();
            lastY = event.getY();
            return true;
        case MotionEvent.ACTION_MOVE:
            updateMatrix();
            float scale = imageToView.mapRadius(1f);
            float dx = (event.getX() - lastX) / scale;
            float dy = (event.getY() - lastY) / scale;
            lastX = event.getX();
            lastY = event.getY();
            dx = Math.max(-cropRect.left, Math.min(dx, image.getWidth() - cropRect.right));
            dy = Math.max(-cropRect.top, Math.min(dy, image.getHeight() - cropRect.bottom));
            cropRect.offset(dx, dy);
            invalidate();
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }

    private void updateMatrix() {
        imageToView.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
    }

    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = open(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("not an image: " + uri);
        }
        return bitmap;
    }

    private InputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    private OutputStream write(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileOutputStream(uri.getPath());
        }
        return getContext().getContentResolver().openOutputStream(uri);
    }

    private void fail(Throwable e) {
        if (errorListener != null) {
            errorListener.onError(e);
        }
    }
}
