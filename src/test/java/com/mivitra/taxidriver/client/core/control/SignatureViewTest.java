/*
 * Draws one horizontal stroke on a SignatureView with three touch events, renders the laid-out
 * view into a bitmap and looks for non-white pixels along its middle row; the same render-and-scan
 * check is then repeated after clear() and after setBitmap() hands back the first rendering.
 * NATIVE graphics mode makes the canvas really rasterize what is drawn, so the pixel reads reflect
 * the strokes.
 */
package com.mivitra.taxidriver.client.core.control;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** What the driver's customer draws is what SignatureActivity renders and sends; Clear empties it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureViewTest {

    @Test
    public void strokesAreRenderedAndClearEmptiesThePad() {
        SignatureView view = new SignatureView(RuntimeEnvironment.getApplication());
        // Measuring and laying out at 200 by 100 gives the view a real size; without it getWidth
        // and getHeight stay 0 and render could not create a bitmap.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);
        long t = SystemClock.uptimeMillis();
        // All three points lie on y = 50, the only row hasInk scans, so the stroke from x 20 to
        // 180 crosses it.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 50, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 50, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 180, 50, 0));
        Bitmap signed = render(view);
        assertTrue(hasInk(signed));

        view.clear();
        assertFalse(hasInk(render(view)));

        // A saved signature put back is drawn again.
        view.setBitmap(signed);
        assertTrue(hasInk(render(view)));
    }

    private static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean hasInk(Bitmap bitmap) {
        // Only row 50 is scanned; any pixel not exactly opaque white counts as ink, so the check
        // after clear needs the empty pad to render white along it.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            if (bitmap.getPixel(x, 50) != Color.WHITE) {
                return true;
            }
        }
        return false;
    }
}
