/*
 * Drives ZoomableImageView, ZoomableRoundImageView and ZoomableImageViewOld with hand-built touch
 * events delivered through dispatchTouchEvent, then checks the image matrix for scale, translation
 * and skew, or the drawn pixels for the corners. Each view is first laid out with a 100x100 red
 * bitmap in a 400x400 box, so every expected number starts from a fitted scale of 4. The touch
 * helper gives each finger a pointer id equal to its index. A finger therefore keeps its id from
 * one event to the next, and a sequence of calls reads as one continuous gesture.
 */
package android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Zoomable views driven by touch events as Android would deliver them. */
@RunWith(RobolectricTestRunner.class)
public class ZoomableViewsTest {

    /**
     * ACTION_POINTER_DOWN with pointer index 1 in the index bits, meaning the second finger went
     * down; UP2 below is the same for the second finger lifting.
     */
    private static final int DOWN2 = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int UP2 = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /** A 100x100 red image in a 400x400 view: fitted at scale 4. */
    private static <T extends ImageView> T laidOut(T view) {
        // 400 / 100 gives the fitted scale of 4 that the tests assert before any gesture.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        view.setImageBitmap(bitmap);
        // EXACTLY makes the measured size 400 whatever the content, and layout then fixes the
        // bounds the matrix is computed against.
        int spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, 400, 400);
        return view;
    }

    /** Sends one event with a pointer at each (x, y) pair. */
    private static void touch(View view, int action, float... xy) {
        // Coordinates come in x, y pairs, so a trailing odd value is dropped.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Down and event times, meta and button state, device, edge flags, source and flags are
        // all 0, and both precisions are 1; only the action and the pointers carry meaning.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * getValues copies the 3x3 matrix row by row, so the Matrix.MSCALE_X and similar constants
     * index straight into this array.
     */
    private static float[] matrix(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    /** A horizontal two-finger pinch about (200, 200) through the given spans. */
    private static void pinch(View view, float... spans) {
        // The first finger goes down at the left end of the first span, then the second at the
        // right end. The centre stays at (200, 200) throughout, so only the span changes. For
        // example pinch(400, 440, 880) puts the fingers at 0/400, then 20/420, then -240/640.
        touch(view, MotionEvent.ACTION_DOWN, 200 - spans[0] / 2, 200);
        touch(view, DOWN2, 200 - spans[0] / 2, 200, 200 + spans[0] / 2, 200);
        for (float s : spans) {
            touch(view, MotionEvent.ACTION_MOVE, 200 - s / 2, 200, 200 + s / 2, 200);
        }
        float last = spans[spans.length - 1];
        touch(view, UP2, 200 - last / 2, 200, 200 + last / 2, 200);
        touch(view, MotionEvent.ACTION_UP, 200 - last / 2, 200);
    }

    @Test
    public void zoomableImageViewPansPinchesWithinLimitsRotatesTapsAndFreezes() {
        ZoomableImageView view = laidOut(new ZoomableImageView(RuntimeEnvironment.getApplication()));
        assertEquals(4f, matrix(view)[Matrix.MSCALE_X], 0.001f);
        boolean[] clicked = {false};
        view.setOnClickListener(v -> clicked[0] = true);

        // One finger pans by its movement, and a move is no tap.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 40, 30);
        touch(view, MotionEvent.ACTION_UP, 40, 30);
        // The pan equals the finger's movement, (40 - 10, 30 - 10), from a starting translation of
        // 0 because the fitted image fills the view.
        assertEquals(30f, matrix(view)[Matrix.MTRANS_X], 0.001f);
        assertEquals(20f, matrix(view)[Matrix.MTRANS_Y], 0.001f);
        assertFalse(clicked[0]);
        // A release within 3 pixels is a tap.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        // A movement of 2 pixels on each axis stays inside the 3-pixel tap limit.
        touch(view, MotionEvent.ACTION_UP, 12, 12);
        assertTrue(clicked[0]);

        // Pinching in far stops at minZoom 0.12, then out far stops at maxZoom 8 (of the fitted size).
        touch(view, MotionEvent.ACTION_DOWN, 0, 200);
        // The span shrinks from 8400 to 420, which is 20 times smaller and far below the minimum.
        // The scale stops at 4 x 0.12 = 0.48. Growing from 420 to 42000 (100 times) then stops at
        // 4 x 8 = 32.
        touch(view, DOWN2, 0, 200, 8000, 200);
        touch(view, MotionEvent.ACTION_MOVE, 0, 200, 8400, 200);
        touch(view, MotionEvent.ACTION_MOVE, 0, 200, 420, 200);
        assertEquals(4f * 0.12f, matrix(view)[Matrix.MSCALE_X], 0.001f);
        touch(view, MotionEvent.ACTION_MOVE, 0, 200, 42000, 200);
        assertEquals(4f * 8f, matrix(view)[Matrix.MSCALE_X], 0.01f);
        touch(view, UP2, 0, 200, 42000, 200);
        touch(view, MotionEvent.ACTION_UP, 0, 200);

        // Turning the line between two fingers by 90 degrees rotates the image by 90 degrees.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        // The second finger swings from right of the first to below it, at the same distance of
        // 100. The scale stays at 32 while the matrix turns a quarter: MSCALE_X = 32 cos 90 = 0
        // and MSKEW_Y = 32 sin 90 = 32.
        touch(view, DOWN2, 100, 100, 200, 100);
        touch(view, MotionEvent.ACTION_MOVE, 100, 100, 100, 200);
        touch(view, UP2, 100, 100, 100, 200);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(0f, matrix(view)[Matrix.MSCALE_X], 0.01f);
        assertEquals(32f, matrix(view)[Matrix.MSKEW_Y], 0.01f);

        // Frozen, it neither moves nor takes taps.
        float[] before = matrix(view);
        clicked[0] = false;
        view.freeze();
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 90, 90);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
        // Comparing the printed arrays requires all nine values to be exactly unchanged.
        assertEquals(java.util.Arrays.toString(before), java.util.Arrays.toString(matrix(view)));
        assertFalse(clicked[0]);
    }

    @Test
    public void zoomableRoundImageViewCutsItsCorners() {
        ZoomableRoundImageView view = laidOut(new ZoomableRoundImageView(RuntimeEnvironment.getApplication()));
        // With a radius of 40, pixels 2 or 3 in from a corner lie outside the rounded outline and
        // stay transparent. A pixel 5 down at the middle of the top edge lies between the corners
        // and stays red.
        view.setBorderRadius(40);
        Bitmap drawn = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        assertEquals(0, Color.alpha(drawn.getPixel(2, 2)));
        assertEquals(0, Color.alpha(drawn.getPixel(397, 397)));
        assertEquals(Color.RED, drawn.getPixel(200, 200));
        assertEquals(Color.RED, drawn.getPixel(200, 5));
    }

    @Test
    public void zoomableImageViewOldKeepsThePanWithinBounds() {
        ZoomableImageViewOld view = laidOut(new ZoomableImageViewOld(RuntimeEnvironment.getApplication(), null));
        // At the fitted size the image fills the view and cannot move.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        // At scale 4 the 400 px image exactly covers the view, so the allowed translation range is
        // [0, 0] and any drag is clamped away.
        touch(view, MotionEvent.ACTION_MOVE, 300, 250);
        touch(view, MotionEvent.ACTION_UP, 300, 250);
        assertEquals(0f, matrix(view)[Matrix.MTRANS_X], 0.001f);
        assertEquals(0f, matrix(view)[Matrix.MTRANS_Y], 0.001f);

        // Zoomed twice (an 800 px image), a pan stops at the image's edges: translation in [-400, 0].
        pinch(view, 400, 440, 880);
        assertEquals(8f, matrix(view)[Matrix.MSCALE_X], 0.01f);
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        // This move and the next belong to one gesture. Dragging right and down by 800 pins the
        // translation at 0. Dragging to -900 pins it at -400.
        touch(view, MotionEvent.ACTION_MOVE, 900, 900);
        assertEquals(0f, matrix(view)[Matrix.MTRANS_X], 0.01f);
        assertEquals(0f, matrix(view)[Matrix.MTRANS_Y], 0.01f);
        touch(view, MotionEvent.ACTION_MOVE, -900, -900);
        touch(view, MotionEvent.ACTION_UP, -900, -900);
        assertEquals(-400f, matrix(view)[Matrix.MTRANS_X], 0.01f);
        assertEquals(-400f, matrix(view)[Matrix.MTRANS_Y], 0.01f);

        // An image set as a drawable, not through setImageBitmap, is fitted and centred the same way.
        ZoomableImageViewOld drawable = new ZoomableImageViewOld(RuntimeEnvironment.getApplication(), null);
        // Laid out by hand, because laidOut would replace the drawable through setImageBitmap. The
        // 100x50 image fits at scale 4 into 400x200 and is centred vertically: (400 - 200) / 2 =
        // 100.
        drawable.setImageDrawable(new BitmapDrawable(drawable.getResources(), Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
        int spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        drawable.measure(spec, spec);
        drawable.layout(0, 0, 400, 400);
        assertEquals(4f, matrix(drawable)[Matrix.MSCALE_X], 0.001f);
        assertEquals(100f, matrix(drawable)[Matrix.MTRANS_Y], 0.001f);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void densityAwareZoomableImageViewCentresTheEnlargedImage() {
        ZoomableImageView view = new ZoomableImageView(RuntimeEnvironment.getApplication());
        // Set before layout, so the fitted matrix already includes the density. At xhdpi (density
        // 2) the scale is 4 x 2 = 8 and the image is 800 px. Centring gives (400 - 800) / 2 = -200
        // on both axes.
        view.setDensityAware(true);
        laidOut(view);
        // Fitted at scale 4 and doubled for the density: an 800 px image centred on the 400 px view.
        assertEquals(8f, matrix(view)[Matrix.MSCALE_X], 0.001f);
        assertEquals(-200f, matrix(view)[Matrix.MTRANS_X], 0.001f);
        assertEquals(-200f, matrix(view)[Matrix.MTRANS_Y], 0.001f);
    }
}
