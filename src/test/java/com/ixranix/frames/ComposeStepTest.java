/*
 * Takes the launcher to the Accessories step with the a_hair01 accessory picked, then checks three
 * things. OK flattens the frame, photo area and accessory into one picture; the rotate buttons
 * turn that picture; and save writes it as a JPEG under Pictures/PhotoFrames. Each step is read
 * back through visibility of the step panels (b2, b3, b4), toasts, the bitmap in the imagen view,
 * and the saved file decoded again. Most tests keep the ActivityController so they can run pause,
 * save-state, stop and restart, or rebuild the activity from saved state. Pixel checks allow for
 * JPEG error through assertNear.
 */
package com.ixranix.frames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixranix.utils.ColorUtils;
import com.ixranix.utils.accessories.AccessoriesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * From the launcher: OK on the Accessories step flattens the composition, the Rotate
 * step turns it, and save writes it to the pictures folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeStepTest {

    /**
     * Permission that save asks for, under request code 2.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private static File folder() {
        // The app's PhotoFrames folder under the public Pictures directory; the tests read every
        // saved file from here.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoFrames");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The launcher taken to the Accessories step with the hair accessory picked. */
    private static ActivityController<MainActivity> accessoriesStep() {
        // Tutorial and first-run off, so the launch lands on the Frame step that bOK1 and bOK2
        // step past.
        prefs().edit().putBoolean("tutorialEnabled", false).putBoolean("isFirstRun", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle();
        main.findViewById(R.id.bOK1).performClick();
        main.findViewById(R.id.bOK2).performClick();
        main.findViewById(R.id.bAccessories).performClick();
        // The picker's answer is delivered to the intent the launcher started: RESULT_OK, with the
        // drawable id under EDITOR_SER_KEY.
        Intent picker = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(picker, MainActivity.RESULT_OK,
                new Intent().putExtra(AccessoriesActivity.EDITOR_SER_KEY, R.drawable.a_hair01));
        idle();
        return controller;
    }

    private static Bitmap shown(MainActivity main) {
        // Assumes imagen holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.imagen)).getDrawable()).getBitmap();
    }

    /** Colours within JPEG's error of each other. */
    private static void assertNear(int expected, int actual) {
        // Each of red, green and blue must differ by less than 16; alpha is not compared. A
        // failure message shows the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    /** Centre of the accessory as drawn on the screen, in the composition's coordinates. */
    private static RectF accessoryOnScreen(MainActivity main) {
        // The accessory's bitmap bounds, mapped through its image matrix, give where the picture
        // is drawn inside the view; callers take its centre.
        ImageView accessory = (ImageView) ((ViewGroup) main.findViewById(R.id.accessory_preview)).getChildAt(0);
        Bitmap bitmap = ((BitmapDrawable) accessory.getDrawable()).getBitmap();
        RectF drawn = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        accessory.getImageMatrix().mapRect(drawn);
        return drawn;
    }

    @Test
    public void okFlattensTheCompositionToTheFrameShape() {
        MainActivity main = accessoriesStep().get();
        View layout = main.findViewById(R.id.gallery_layout);
        ViewGroup.LayoutParams size = layout.getLayoutParams();
        // Before it has a size, the composition cannot be drawn: the step stays.
        layout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        idle();
        main.findViewById(R.id.bOK3).performClick();
        assertEquals(main.getString(R.string.eErrorFichero), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.b2).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.b3).getVisibility());

        layout.setLayoutParams(size);
        // The original size is restored and laid out before the accessory position is read.
        idle();
        RectF accessory = accessoryOnScreen(main);
        main.findViewById(R.id.bOK3).performClick();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.b2).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.b3).getVisibility());

        // The flattened picture, as save writes it: frame-shaped, with the frame, the photo
        // area's colour and the accessory where they were on the screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        main.findViewById(R.id.bSave).performClick();
        // The first file listed; only one save has run, so only one file is written.
        Bitmap picture = BitmapFactory.decodeFile(folder().listFiles()[0].getPath());
        Bitmap frame = BitmapFactory.decodeResource(main.getResources(), R.drawable.foto1);
        // The height follows the frame's aspect within 1 px. For example, a 300x400 frame and a
        // 600 px wide picture give 800.
        assertEquals(picture.getWidth() * frame.getHeight() / (float) frame.getWidth(), picture.getHeight(), 1f);
        assertNear(frame.getPixel(frame.getWidth() / 2, 10), picture.getPixel(picture.getWidth() / 2, 4));
        assertNear(ColorUtils.fetchColor(main, R.attr.colorPrimaryMedium), picture.getPixel(picture.getWidth() / 2, 30));
        Bitmap hair = BitmapFactory.decodeResource(main.getResources(), R.drawable.a_hair01);
        assertNear(hair.getPixel(48, 48), picture.getPixel((int) accessory.centerX(), (int) accessory.centerY()));
    }

    @Test
    public void rotateLeftAndRightTurnTheComposedPicture() {
        // The display reports a quarter turn (landscape).
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        ActivityController<MainActivity> controller = accessoriesStep();
        MainActivity main = controller.get();
        // Drag the accessory up and left, so the picture has a top-left to tell turns apart.
        View accessory = ((ViewGroup) main.findViewById(R.id.accessory_preview)).getChildAt(0);
        // Single-pointer events. Moving from (100, 100) to (60, 40) drags the accessory 40 px left
        // and 60 px up.
        long t = SystemClock.uptimeMillis();
        accessory.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        accessory.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 40, 0));
        accessory.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 60, 40, 0));
        RectF spot = accessoryOnScreen(main);
        int x = (int) spot.centerX();
        int y = (int) spot.centerY();
        // Size of the composition before flattening. The turned picture must swap these two
        // values.
        int w = main.findViewById(R.id.gallery_layout).getWidth();
        int h = main.findViewById(R.id.gallery_layout).getHeight();
        int orange = BitmapFactory.decodeResource(main.getResources(), R.drawable.a_hair01).getPixel(48, 48);
        main.findViewById(R.id.bOK3).performClick();

        main.findViewById(R.id.bRotateLeft).performClick();
        Bitmap left = shown(main);
        assertEquals(h, left.getWidth());
        assertEquals(w, left.getHeight());
        // A quarter turn anticlockwise: the top-left corner goes to the bottom-left.
        assertNear(orange, left.getPixel(y, w - 1 - x));
        // On screen the turned picture keeps its proportions.
        ImageView imagen = main.findViewById(R.id.imagen);
        // Drawable bounds mapped through the image matrix give the on-screen rectangle, whose
        // ratio must stay h / w within 0.02.
        RectF drawn = new RectF(imagen.getDrawable().getBounds());
        imagen.getImageMatrix().mapRect(drawn);
        assertEquals(h / (float) w, drawn.width() / drawn.height(), 0.02f);

        // Turning right after left brings back the original size, and the accessory returns to (x,
        // y).
        main.findViewById(R.id.bRotateRight).performClick();
        Bitmap right = shown(main);
        assertEquals(w, right.getWidth());
        assertEquals(h, right.getHeight());
        assertNear(orange, right.getPixel(x, y));

        // After a trip to the background (state saved, the screen kept) the picture saved is
        // still the one shown, not the copy turned for the state.
        controller.pause().saveInstanceState(new Bundle()).stop().restart().resume();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        main.findViewById(R.id.bSave).performClick();
        Bitmap saved = BitmapFactory.decodeFile(folder().listFiles()[0].getPath());
        assertEquals(w, saved.getWidth());
        assertNear(orange, saved.getPixel(x, y));
    }

    @Test
    public void saveAsksForStorageThenWritesAJpegAndTheGalleryButtonAppears() {
        MainActivity main = accessoriesStep().get();
        main.findViewById(R.id.bOK3).performClick();
        // Without the permission, save only asks (code 2, WRITE): no folder is created and the
        // Rotate step stays.
        main.findViewById(R.id.bSave).performClick();
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {WRITE}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertFalse(folder().exists());
        assertEquals(View.VISIBLE, main.findViewById(R.id.b3).getVisibility());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // The granted answer, delivered with the same code, performs the save that was waiting.
        main.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
        File[] files = folder().listFiles();
        assertEquals(1, files.length);
        BitmapFactory.Options jpeg = new BitmapFactory.Options();
        // Bounds-only decoding reads just the header, which is enough to report the MIME type.
        jpeg.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(files[0].getPath(), jpeg);
        assertEquals("image/jpeg", jpeg.outMimeType);
        // The first broadcast asks the media scanner to index the new file by its file URI.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(files[0]), scan.getData());
        assertEquals(main.getString(R.string.tGuardar), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("bImageSaved", false));
        assertEquals(View.VISIBLE, main.findViewById(R.id.b4).getVisibility());

        // With bImageSaved set, starting over shows the gallery button.
        main.findViewById(R.id.bStart4).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bShowGallery).getVisibility());
    }

    @Test
    public void refusedOrFailedSaveWritesNothingAndStaysOnRotate() {
        ActivityController<MainActivity> controller = accessoriesStep();
        MainActivity main = controller.get();
        main.findViewById(R.id.bOK3).performClick();
        main.findViewById(R.id.bSave).performClick();
        // A denied answer gives the eErrorFichero toast and leaves the Rotate step showing.
        main.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.eErrorFichero), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.b3).getVisibility());

        // The app goes to the background on the Rotate step, is killed, and the system clears
        // its cache (the kept picture) before the user comes back and saves.
        Bundle state = new Bundle();
        // The saved state is kept for the rebuild. tmpfile in the cache directory must exist, or
        // delete would return false.
        controller.pause().saveInstanceState(state).stop().destroy();
        assertTrue(new File(main.getCacheDir(), "tmpfile").delete());
        main = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // Cleared so the assertion below can only match a toast raised by this save.
        ShadowToast.reset();
        main.findViewById(R.id.bSave).performClick();
        assertEquals(main.getString(R.string.eErrorFichero), ShadowToast.getTextOfLatestToast());
        // The file begun for it is removed again.
        assertEquals(0, folder().list().length);
        assertFalse(prefs().getBoolean("bImageSaved", false));
        assertEquals(View.VISIBLE, main.findViewById(R.id.b3).getVisibility());
    }
}
