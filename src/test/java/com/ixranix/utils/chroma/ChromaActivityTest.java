/*
 * Robolectric tests of the chroma key screen, started directly with an intent that carries a
 * source image path and an output Uri. A generated 60x40 PNG gives columns of known colours. tap
 * maps a picture pixel to view coordinates through the image matrix, and alpha reads pixels back
 * from the bitmap the view shows. The first test covers adjacent and global clearing, the
 * tolerance slider, the bounded undo history and the PNG written on OK. The second covers cancel
 * and an image path with no file behind it.
 */
package com.ixranix.utils.chroma;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The chroma key screen on its own intent. */
@RunWith(RobolectricTestRunner.class)
public class ChromaActivityTest {
    /**
     * The picture and the keyed result both live in the application's cache directory; output is
     * the file the screen is asked to write on OK.
     */
    private final File cache = RuntimeEnvironment.getApplication().getCacheDir();
    private final File output = new File(cache, "keyed.png");

    /**
     * A 60x40 PNG: white left part (x < 20), red band, then white (x < 50), near white (x < 55)
     * and light grey.
     */
    private File picture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        int[] columns = {Color.WHITE, Color.RED, Color.WHITE, Color.rgb(240, 240, 240), Color.rgb(200, 200, 200)};
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                // The column is chosen by x alone: 0 to 19 white, 20 to 39 red, 40 to 49 white, 50
                // to 54 rgb 240, 55 to 59 rgb 200, the same in every row.
                bitmap.setPixel(x, y, columns[x < 20 ? 0 : x < 40 ? 1 : x < 50 ? 2 : x < 55 ? 3 : 4]);
            }
        }
        File file = new File(cache, "picture.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless and ignores the quality argument, so the exact column colours survive
        // the round trip.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private ChromaActivity start(File image) {
        // Stores tutorialEnabled as false before the activity is created; commit writes it
        // synchronously, so the setting is in place when the activity starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tutorialEnabled", false).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChromaActivity.class)
                .putExtra("image", image.getPath())
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        ChromaActivity activity = Robolectric.buildActivity(ChromaActivity.class, intent).setup().get();
        // Idles the main looper so work posted during setup has run before the test touches the
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the image on the given pixel of the picture. */
    private static void tap(ChromaActivity activity, int x, int y) {
        ImageView image = activity.findViewById(R.id.image_main);
        float[] point = {x, y};
        // The image matrix maps bitmap pixels to view coordinates, so the touch lands on exactly
        // the given pixel whatever the scaling.
        image.getImageMatrix().mapPoints(point);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and place make a single tap.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point[0], point[1], 0));
    }

    private static int alpha(ChromaActivity activity, int x, int y) {
        ImageView image = activity.findViewById(R.id.image_main);
        // Reads alpha from the bitmap the view currently shows, which is the working copy the taps
        // change.
        return Color.alpha(((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(x, y));
    }

    @Test
    public void tapsClearColourUndoKeepsTwentyStepsAndOkWritesPng() throws Exception {
        ChromaActivity activity = start(picture());
        View undo = activity.findViewById(R.id.bUndo);

        // Adjacent (the default): only the white region joined to the tapped pixel goes.
        tap(activity, 10, 20);
        assertEquals(0, alpha(activity, 10, 20));
        assertEquals(255, alpha(activity, 45, 20));
        assertEquals(255, alpha(activity, 30, 20));
        assertEquals(View.VISIBLE, undo.getVisibility());

        // Every matching pixel within the tolerance goes, wherever it is.
        activity.findViewById(R.id.cbAdjacent).performClick();
        ((SeekBar) activity.findViewById(R.id.seekBarTolerance)).setProgress(20);
        // With tolerance 20, the tap on white at x=45 also takes the rgb 240 column at x=52 but
        // not the rgb 200 column at x=57 or the red.
        tap(activity, 45, 20);
        assertEquals(0, alpha(activity, 45, 20));
        assertEquals(0, alpha(activity, 52, 20));
        assertEquals(255, alpha(activity, 57, 20));
        assertEquals(255, alpha(activity, 30, 20));
        // Undo reverts only the last tap: x=45 comes back while the first tap's clearing at x=10
        // stays.
        undo.performClick();
        assertEquals(255, alpha(activity, 45, 20));
        assertEquals(0, alpha(activity, 10, 20));

        // Only the last 20 steps are kept: the first one can no longer be undone.
        for (int i = 0; i < 20; i++) {
            tap(activity, 57, 20);
        }
        for (int i = 0; i < 20; i++) {
            undo.performClick();
        }
        assertEquals(View.INVISIBLE, undo.getVisibility());
        assertEquals(0, alpha(activity, 10, 20));
        assertEquals(255, alpha(activity, 57, 20));

        // OK finishes with RESULT_OK and returns the output Uri. It writes a PNG at the picture's
        // full 60-pixel width, whose cleared pixels keep alpha 0 while untouched ones stay opaque
        // white.
        activity.findViewById(R.id.bOK).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(output), shadowOf(activity).getResultIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Bitmap written = BitmapFactory.decodeFile(output.getPath());
        assertEquals(60, written.getWidth());
        assertEquals(0, Color.alpha(written.getPixel(10, 20)));
        assertEquals(Color.WHITE, written.getPixel(45, 20));
    }

    @Test
    public void cancelAndMissingImageReturnCanceled() throws Exception {
        ChromaActivity activity = start(picture());
        // A tap before cancel shows that even an edited image is not written when the user
        // cancels.
        tap(activity, 10, 20);
        activity.findViewById(R.id.bCancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(output.exists());

        // A path with no file behind it finishes the screen as soon as it starts, also with
        // RESULT_CANCELED.
        ChromaActivity missing = start(new File(cache, "missing.png"));
        assertTrue(missing.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(missing).getResultCode());
    }
}
