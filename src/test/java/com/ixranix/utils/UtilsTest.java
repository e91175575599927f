/*
 * Exercises ImageUtils, ViewUtils, SerialBitmap and MemUtils under Robolectric on real bitmaps.
 * sample builds a 6x3 bitmap. alphas draws any bitmap as one string, with '.' for fully
 * transparent pixels and '#' for all others, each row closed by '/', so each transparency result
 * is compared as a single string. The other tests check scaling and sampled decoding by output
 * size, button bar toggling by visibility and icon, id wrap-around through the private nextViewId
 * counter, and a serialization round trip.
 */
package com.ixranix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SerialBitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/** ImageUtils, ViewUtils, SerialBitmap and MemUtils helpers, on real pixels. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Each channel is within 10 of pure red (differences of 5, 8 and 5), so it counts as red only
     * under a tolerance.
     */
    private static final int NEAR_RED = Color.rgb(250, 8, 5);

    /**
     * Columns 0-1 red with a near-red pixel at (1,1), column 2 blue; red at (3,0), (4,1), (5,2),
     * joined only diagonally; the rest white.
     */
    private static Bitmap sample() {
        // The rows read R R B R W W, R N B W R W and R R B W W R, where N is the near-red pixel.
        Bitmap bitmap = Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < 3; y++) {
            bitmap.setPixel(0, y, Color.RED);
            bitmap.setPixel(1, y, Color.RED);
            bitmap.setPixel(2, y, Color.BLUE);
            bitmap.setPixel(3 + y, y, Color.RED);
        }
        bitmap.setPixel(1, 1, NEAR_RED);
        return bitmap;
    }

    private static String alphas(Bitmap bitmap) {
        StringBuilder out = new StringBuilder();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Only alpha 0 counts as transparent; any partial alpha shows as '#'.
                out.append(Color.alpha(bitmap.getPixel(x, y)) == 0 ? '.' : '#');
            }
            out.append('/');
        }
        return out.toString();
    }

    @Test
    public void transparencyByColourToleranceAndFloodFill() {
        Bitmap src = sample();
        // Exact colour only.
        assertEquals("..#.##/.###.#/..###./", alphas(ImageUtils.makeTransparent(src, Color.RED)));
        // Red, blue, green order, each within the tolerance; seeded from a point, the same.
        assertEquals("..#.##/..##.#/..###./", alphas(ImageUtils.makeTransparent(src, 255, 0, 0, 10)));
        // Seeded at (0,0), the target colour is that pixel's red.
        assertEquals("..#.##/..##.#/..###./", alphas(ImageUtils.makeTransparent(src, 0, 0, 10)));
        // Flood fill: only what joins the seed (diagonals count), across the near-red pixel.
        assertEquals("..####/..####/..####/", alphas(ImageUtils.makeContiguousTransparent(src, 0, 0, 10)));
        // From (3,0) with tolerance 0, only the three diagonal reds go, because the blue of column
        // 2 cuts them off from columns 0 and 1.
        assertEquals("###.##/####.#/#####./", alphas(ImageUtils.makeContiguousTransparent(src, 3, 0, 0)));
    }

    @Test
    public void resizeAndSampledDecoding() throws Exception {
        Bitmap wide = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        // The longer side becomes 200 and the other side keeps the ratio: 800x400 gives 200x100,
        // and 300x600 gives 100x200.
        Bitmap resized = ImageUtils.getResizedBitmap(wide, 200);
        assertEquals(200, resized.getWidth());
        assertEquals(100, resized.getHeight());
        resized = ImageUtils.getResizedBitmap(Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888), 200);
        assertEquals(100, resized.getWidth());
        assertEquals(200, resized.getHeight());

        // The 480x640 frame for 120x100: ratios 4 and 6, the smaller one (4) is the sample size.
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        Bitmap decoded = ImageUtils.decodeSampledBitmapFromResource(res, R.drawable.foto1, 120, 100);
        assertEquals(120, decoded.getWidth());
        // With a sample size of 4, the 480x640 image decodes to 120x160.
        assertEquals(160, decoded.getHeight());
        // An image within the bounds is decoded whole.
        assertEquals(480, ImageUtils.decodeSampledBitmapFromResource(res, R.drawable.foto1, 1000, 1000).getWidth());
        // From a file: 800x400 for 100x100 gives ratios 4 and 8, so 4.
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.png");
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Closed before decoding so every byte is on disk.
        out.close();
        assertEquals(200, ImageUtils.decodeSampledBitmapFromFile(file, 100, 100).getWidth());
    }

    @Test
    public void buttonBarsAndViewIds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout bar = new LinearLayout(context);
        ImageView chevron = new ImageView(context);
        // Each call toggles: the first hides the bar and shows the right chevron, the second shows
        // the bar and the left chevron.
        ViewUtils.hideButtonBar(context, bar, chevron, ViewUtils.HideDirection.Left);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertTrue(shows(chevron, R.drawable.ic_chevron_right_black_24dp));
        ViewUtils.hideButtonBar(context, bar, chevron, ViewUtils.HideDirection.Left);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(shows(chevron, R.drawable.ic_chevron_left_black_24dp));

        LinearLayout next = new LinearLayout(context);
        next.setVisibility(View.INVISIBLE);
        // The visible bar hides, and the hidden one appears with an animation set on it.
        ViewUtils.changeButtonBar(context, bar, next, ViewUtils.HideDirection.LeftRight);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        assertNotNull(next.getAnimation());

        java.lang.reflect.Field counter = ViewUtils.class.getDeclaredField("nextViewId");
        counter.setAccessible(true);
        ((AtomicInteger) counter.get(null)).set(0x00FFFFFF);
        assertEquals(0x00FFFFFF, ViewUtils.generateViewId());
        assertEquals(1, ViewUtils.generateViewId());
    }

    private static boolean shows(ImageView view, int drawable) {
        // Decodes the expected icon the same way and compares its pixels with the view's bitmap
        // drawable.
        Bitmap expected = ImageUtils.decodeSampledBitmapFromResource(view.getResources(), drawable, 512, 512);
        return expected.sameAs(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void serialBitmapRoundTripAndMemory() throws Exception {
        Bitmap bitmap = sample();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(new SerialBitmap(bitmap));
        Object back = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The bitmap field of the read-back object matches the original pixel for pixel.
        assertTrue(bitmap.sameAs(((SerialBitmap) back).bitmap));

        long used = MemUtils.getUsedMemorySize();
        assertTrue(used > 0 && used <= MemUtils.getTotalMemorySize());
        // Only checked to run without throwing.
        MemUtils.printAvailableMem(RuntimeEnvironment.getApplication());
    }
}
