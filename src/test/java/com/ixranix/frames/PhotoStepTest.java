/*
 * Drives MainActivity's Photo step under Robolectric for the three ways of getting a picture: the
 * gallery, an outside camera app and the built-in camera. Each test reaches the step through
 * startOnPhotoStep, then plays each outside screen by hand. It takes the next started intent,
 * writes the image file that screen would have written, and hands back a result with
 * receiveResult. Gallery and camera-app pictures then pass through the crop and chroma screens in
 * cropThenChroma. The built-in camera runs on the ShootingCamera shadow, whose static fields the
 * test sets beforehand and reads afterwards. Test pictures are red and blue halves, so single
 * pixels reveal position, mirroring and rotation.
 */
package com.ixranix.frames;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ZoomableImageView;

import com.ixranix.camera.CameraPreview;
import com.ixranix.utils.chroma.ChromaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** From the launcher: gallery, camera app and built-in camera on the Photo step. */
@RunWith(RobolectricTestRunner.class)
public class PhotoStepTest {
    /**
     * Kept so a test can pause and resume the same activity.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Turns off the tutorial and first-run handling so their intents and dialogs stay out of the
     * queue, presses bOK1 to move from the Frame step to the Photo step, and drains the main
     * looper.
     */
    private MainActivity startOnPhotoStep() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tutorialEnabled", false).putBoolean("isFirstRun", false).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.bOK1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A picture with a red left half and a blue right half. */
    private static Bitmap halves(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // For a width of 80, columns 40 to 79 are blue and 0 to 39 red.
        canvas.drawRect(width / 2f, 0, width, height, blue);
        return bitmap;
    }

    private static void assertRed(int pixel) {
        // JPEG compression shifts colours, hence the wide thresholds: red above 200 with blue
        // below 50 counts as red.
        assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 50);
    }

    private static void assertBlue(int pixel) {
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
    }

    private static File write(Bitmap bitmap, File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // Lossy JPEG at quality 95, which is why colours are checked with thresholds rather than
        // exact values.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file;
    }

    /** The next activity started for a result, skipping permission requests. */
    private static ShadowActivity.IntentForResult next(MainActivity activity) {
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started.intent.getComponent() == null && started.intent.getAction().contains("PERMISSIONS"));
        return started;
    }

    /** Plays the crop screen (writes the cropped picture), then runs the chroma screen and hands its result back. */
    private static void cropThenChroma(MainActivity activity, ShadowActivity.IntentForResult crop) throws Exception {
        // The crop intent names its output file in EXTRA_OUTPUT; a 60 by 40 picture is written
        // there, as the crop screen would write it.
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(halves(60, 40), new File(cropped.getPath()));
        shadowOf(activity).receiveResult(crop.intent, RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        ShadowActivity.IntentForResult chroma = next(activity);
        // 300 is the request code of the chroma screen.
        assertEquals(300, chroma.requestCode);
        ChromaActivity screen = Robolectric.buildActivity(ChromaActivity.class, chroma.intent).setup().get();
        // Pressing OK finishes the chroma screen with its result set.
        screen.findViewById(com.ixranix.utils.chroma.R.id.bOK).performClick();
        assertTrue(screen.isFinishing());
        Uri keyed = shadowOf(screen).getResultIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The keyed file keeps the cropped picture's width of 60.
        assertEquals(60, BitmapFactory.decodeFile(keyed.getPath()).getWidth());
        // Hands back the result code and intent exactly as the chroma screen set them, then drains
        // the looper so the preview is built.
        shadowOf(activity).receiveResult(chroma.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void galleryPictureIsCroppedChromaKeyedPreviewedAndUndone() throws Exception {
        MainActivity activity = startOnPhotoStep();
        activity.findViewById(R.id.bSelectGallery).performClick();
        ShadowActivity.IntentForResult picker = next(activity);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // The gallery picker is a GET_CONTENT request with code 101.
        assertEquals(101, picker.requestCode);
        // An 80 by 60 picture in the cache directory, passed back as a file uri.
        Uri picked = Uri.fromFile(write(halves(80, 60), new File(activity.getCacheDir(), "picked.jpg")));
        shadowOf(activity).receiveResult(picker.intent, RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = next(activity);
        // The crop screen is started on the picked uri.
        assertEquals(picked, crop.intent.getData());
        cropThenChroma(activity, crop);

        ViewGroup previews = activity.findViewById(R.id.gallery_preview);
        assertEquals(1, previews.getChildCount());
        assertTrue(previews.getChildAt(0) instanceof ZoomableImageView);
        // The picked picture itself is shown: red on the left, blue on the right.
        Bitmap photo = ((BitmapDrawable) ((ImageView) previews.getChildAt(0)).getDrawable()).getBitmap();
        // The width is the cropped 60, not the picked 80.
        assertEquals(60, photo.getWidth());
        assertRed(photo.getPixel(10, 20));
        // In a picture 60 wide, column 10 lies in the red half and column 50 in the blue half.
        assertBlue(photo.getPixel(50, 20));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bUndoGallery).getVisibility());
        // While a gallery picture is in place, the built-in camera button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.bSelectCamera).getVisibility());

        activity.findViewById(R.id.bUndoGallery).performClick();
        // Undo removes the preview and brings back the camera button.
        assertEquals(0, previews.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.bUndoGallery).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bSelectCamera).getVisibility());
    }

    @Test
    public void cameraAppAsksPermissionsShootsIntoFileAndIsCropped() throws Exception {
        MainActivity activity = startOnPhotoStep();
        activity.findViewById(R.id.bSelectExternalCamera).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 3 asks for storage and camera together.
        assertEquals(3, request.requestCode);
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE, CAMERA}, request.requestedPermissions);
        // Camera refused: the user is told, and nothing is asked again.
        activity.onRequestPermissionsResult(3, request.requestedPermissions, new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
        // Any refused permission ends in the eErrorFichero toast.
        assertEquals(activity.getString(R.string.eErrorFichero), ShadowToast.getTextOfLatestToast());
        // The same request object shows that no new request was made.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        // The grant is recorded at application level first, so the activity's own permission
        // checks agree with the granted result passed next.
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, CAMERA);
        activity.onRequestPermissionsResult(3, request.requestedPermissions, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});

        ShadowActivity.IntentForResult capture = next(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera app is started with code 100.
        assertEquals(100, capture.requestCode);
        // The camera app writes through the app's content uri of a new file in Pictures/Original
        // (Android 7 and later refuse file uris in intents).
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(ContentResolver.SCHEME_CONTENT, output.getScheme());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Original");
        // The target file exists before the camera app runs; it is the only file in the folder at
        // this point.
        File shot = folder.listFiles()[0];
        // Writes the shot through the content uri, as a camera app would.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            halves(80, 60).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // No result data: the activity already knows which file it handed out.
        shadowOf(activity).receiveResult(capture.intent, RESULT_OK, null);
        ShadowActivity.IntentForResult crop = next(activity);
        // The crop screen is given the file uri of that shot.
        assertEquals(Uri.fromFile(shot), crop.intent.getData());
        cropThenChroma(activity, crop);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.gallery_preview)).getChildCount());

        // No camera app: the new empty file is deleted again and the user is told.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.bSelectExternalCamera).performClick();
        assertEquals(activity.getString(R.string.eExtCamara), ShadowToast.getTextOfLatestToast());
        // Only the first shot remains; the empty file made for this attempt has been removed.
        assertArrayEquals(new String[] {shot.getName()}, folder.list());
    }

    /**
     * The camera device: delivers the test's JPEG when a picture is taken and records each opened
     * camera; once opened, a broken one cannot give its settings.
     */
    @Implements(Camera.class)
    public static class ShootingCamera extends ShadowCamera {
        /**
         * Cameras in the order their display orientation was set; static so the test can read them
         * after the activity has used them.
         */
        static final List<Camera> opened = new ArrayList<>();
        /**
         * Bytes handed to the picture callback when a shot is taken.
         */
        static byte[] jpeg;
        /**
         * When true, reading parameters fails for every camera already recorded in opened.
         */
        static boolean broken;
        @RealObject Camera real;

        @Implementation
        protected Camera.Parameters getParameters() {
            // Parameters read before setDisplayOrientation still succeed; only a recorded camera
            // fails.
            if (broken && opened.contains(real)) {
                throw new RuntimeException("camera settings cannot be read");
            }
            return super.getParameters();
        }

        @Implementation
        protected void setDisplayOrientation(int degrees) {
            // A camera is recorded only once the activity sets its orientation.
            opened.add(real);
            super.setDisplayOrientation(degrees);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback picture) {
            // Calls the shutter callback, then the JPEG callback at once with the test's bytes;
            // the raw callback is never called.
            shutter.onShutter();
            picture.onPictureTaken(jpeg, real);
        }
    }

    @Test
    @Config(shadows = ShootingCamera.class, qualifiers = "w480dp-h800dp")
    public void builtInCameraOpensSwitchesShootsAndReopensAfterPause() throws Exception {
        // Camera 0 faces back with its sensor at 90 degrees; camera 1 faces front at 270.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        halves(40, 20).compress(Bitmap.CompressFormat.JPEG, 95, bytes);
        // A 40 by 20 red and blue picture becomes the shot.
        ShootingCamera.jpeg = bytes.toByteArray();
        // Clears the static list so the indexes below count only this test's cameras.
        ShootingCamera.opened.clear();

        MainActivity activity = startOnPhotoStep();
        activity.findViewById(R.id.bSelectCamera).performClick();
        // The built-in camera asks for the camera permission with code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // A camera whose settings cannot be read is released, and the user is told.
        ShootingCamera.broken = true;
        // With broken set, reading parameters fails after the orientation has been set; the
        // activity must release that camera and show the eCamara toast.
        activity.onRequestPermissionsResult(1, new String[] {CAMERA}, new int[] {PERMISSION_GRANTED});
        assertEquals(activity.getString(R.string.eCamara), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(ShootingCamera.opened.get(0)).isReleased());
        ShootingCamera.broken = false;
        ShootingCamera.opened.clear();
        activity.findViewById(R.id.bSelectCamera).performClick();
        // A fresh try opens the back camera, id 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // The camera shows upright in the preview, at the largest picture size of the frame's
        // shape and the largest preview size that fits the frame.
        Camera camera = ShootingCamera.opened.get(0);
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        assertEquals("800x600", camera.getParameters().get("picture-size"));
        assertEquals("320x240", camera.getParameters().get("preview-size"));
        CameraPreview preview = (CameraPreview) ((ViewGroup) activity.findViewById(R.id.camera_preview)).getChildAt(0);
        // The preview's surface is created by hand; this starts the camera preview.
        preview.surfaceCreated(preview.getHolder());
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bRotateCamera).getVisibility());

        activity.findViewById(R.id.bRotateCamera).performClick();
        // Rotating opens the front camera, id 1, and releases the back one.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isReleased());
        camera = ShootingCamera.opened.get(1);
        // Both sensors, 90 for the back camera and 270 for the front, end up at a display
        // orientation of 90.
        assertEquals(90, shadowOf(camera).getDisplayOrientation());

        controller.pause();
        // Pausing releases the camera; resuming opens the same front camera again, as a third
        // entry.
        assertTrue(shadowOf(camera).isReleased());
        controller.resume();
        assertEquals(3, ShootingCamera.opened.size());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        camera = ShootingCamera.opened.get(2);

        // A failed focus takes no picture; the user tries again.
        activity.findViewById(R.id.bPhoto).performClick();
        // Focus fails: no picture is taken, the step 2 bar stays hidden and the photo button is
        // enabled again.
        shadowOf(camera).invokeAutoFocusCallback(false, camera);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.b2).getVisibility());
        assertTrue(activity.findViewById(R.id.bPhoto).isEnabled());
        activity.findViewById(R.id.bPhoto).performClick();
        // A successful focus takes the picture through the shadow; draining the looper lets the
        // result be shown.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        shadowOf(Looper.getMainLooper()).idle();

        // The front shot is mirrored, then turned a quarter: blue (right half) ends up on top.
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imagenCamera)).getDrawable()).getBitmap();
        // The 40 by 20 shot is shown 20 by 40 after the quarter turn.
        assertEquals(20, shown.getWidth());
        assertEquals(40, shown.getHeight());
        // Point (10, 5) near the top is blue and (10, 35) near the bottom is red.
        assertBlue(shown.getPixel(10, 5));
        assertRed(shown.getPixel(10, 35));
        // The camera is released after the shot, and the step 2 bar appears.
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.b2).getVisibility());
    }
}
