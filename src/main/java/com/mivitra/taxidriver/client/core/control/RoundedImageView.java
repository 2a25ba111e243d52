/*
 * Draws the drawable as a centre-cropped circle. The three image setters drop the cached bitmap,
 * and onDraw rebuilds it lazily through toBitmap, then maps it onto the circle with a shader
 * matrix.
 */
package com.mivitra.taxidriver.client.core.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image cropped to a circle. The image is scaled to fill the circle
 * (centre crop), so a bitmap of any shape fills the round frame without stretching.
 */
public class RoundedImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private Bitmap bitmap;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Dropping the cache makes the next onDraw rebuild the bitmap from the new drawable, so a
        // stale image is not drawn.
        bitmap = null;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = null;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        // The bitmap is built at most once per image and is kept across redraws until one of the
        // setters clears it.
        if (bitmap == null) {
            bitmap = toBitmap(drawable);
            if (bitmap == null) {
                return;
            }
        }
        float diameter = Math.min(width, height);
        // The larger ratio makes the short side of the bitmap fill the circle. For content of
        // 100x80, the diameter is 80; a 200x100 bitmap gives max(0.4, 0.8) = 0.8, so it is scaled
        // to 160x80 and covers the circle.
        float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        shaderMatrix.setScale(scale, scale);
        // This centres the scaled bitmap on (cx, cy). In the example it shifts left by 80 and up
        // by 40 from the centre, so the excess width is cropped equally on both sides.
        shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        paint.setShader(shader);
        canvas.drawCircle(cx, cy, diameter / 2f, paint);
    }

    /**
     * A bitmap drawable gives its own bitmap; any other drawable is drawn into a new one at its
     * intrinsic size, or at the view's size when it has none.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        // With no intrinsic size and a view that is not yet laid out, nothing can be rendered;
        // onDraw then skips drawing and tries again next time.
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return result;
    }
}
