/*
 * Drives MainActivity under Robolectric from launch to its Share step and checks what the Share
 * buttons do. shareStep switches the tutorial and first-run flags off, grants write storage,
 * builds the activity, clicks the four step buttons with the main looper drained before each
 * click, and empties the queue of started activities. savedPicture then requires the single file
 * the save wrote. Each test starts from that state and reads results through Robolectric shadows:
 * the wallpaper manager, the started-activities queue and the latest toast. The helpers are public
 * and static so other tests can reach the same step.
 */
package com.ixranix.frames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/** The Share step, reached from the launcher: wallpaper, send, Facebook and the like view. */
@RunWith(RobolectricTestRunner.class)
public class ShareStepTest {

    /** The app's pictures folder. */
    public static File picturesFolder() {
        // The public Pictures directory plus a subfolder named by the tRoute string; savedPicture
        // counts the files here, so this must be the folder the save writes to.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                RuntimeEnvironment.getApplication().getString(R.string.tRoute));
    }

    /** Starts the launcher and goes Frame, Photo, Accessories, Rotate, then saves into Share. */
    public static MainActivity shareStep() {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so both flags are stored before the activity below is
        // built and reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("tutorialEnabled", false).putBoolean("isFirstRun", false).commit();
        // Granted before the activity exists, so a check for writing external storage passes
        // without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int button : new int[] {R.id.bOK1, R.id.bOK2, R.id.bOK3, R.id.bSave}) {
            // Draining the looper first lets work posted by the previous step finish before the
            // next button is clicked.
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(button).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // b4 being visible shows that the Share step was reached.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.b4).getVisibility());
        // Empties the queue, so later getNextStartedActivity calls, as in chosen, return only what
        // the Share buttons start.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // Forgets what the start asked for (the location permission).
        }
        return activity;
    }

    /** The one picture the save wrote. */
    public static File savedPicture() {
        File[] files = picturesFolder().listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void wallpaperOkScalesThePictureOntoTheScreenCancelDoesNothingUnreadableFileFails() {
        MainActivity activity = shareStep();
        File picture = savedPicture();
        WallpaperManager wallpapers = WallpaperManager.getInstance(activity);

        // Cancel comes first: no system wallpaper has been set yet, so getBitmap stays null.
        clickWallpaperDialog(activity, AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));

        clickWallpaperDialog(activity, AlertDialog.BUTTON_POSITIVE);
        Bitmap wallpaper = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // The wallpaper bitmap takes exactly the screen's size, whatever the picture's size.
        assertEquals(screen.widthPixels, wallpaper.getWidth());
        assertEquals(screen.heightPixels, wallpaper.getHeight());
        // The picture is centred on it: the centres match in colour.
        Bitmap shown = BitmapFactory.decodeFile(picture.getPath());
        int expected = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        int actual = wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2);
        // Each channel may differ by up to 12, so resampling the picture onto the screen does not
        // break the match.
        assertEquals(Color.red(expected), Color.red(actual), 12);
        assertEquals(Color.green(expected), Color.green(actual), 12);
        assertEquals(Color.blue(expected), Color.blue(actual), 12);

        // With the file gone, the next OK cannot read the picture.
        assertTrue(picture.delete());
        clickWallpaperDialog(activity, AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.eWallpaper), ShadowToast.getTextOfLatestToast());
        // assertSame shows that the failed attempt left the earlier wallpaper bitmap in place.
        assertSame(wallpaper, shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    /** Taps the wallpaper button, then one button of the dialog it opens. */
    public static void clickWallpaperDialog(Activity activity, int button) {
        activity.findViewById(R.id.bWallpaper).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the title makes sure the dialog is the wallpaper dialog and not an earlier one.
        assertEquals(activity.getString(R.string.tWallpaperT), shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        // Idling runs the work the dialog button posts before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sendOffersThePictureInAChooserAndToastsWhenNoAppTakesIt() throws IOException {
        MainActivity activity = shareStep();
        File picture = savedPicture();

        activity.findViewById(R.id.bSend).performClick();
        // The send goes through a chooser, and chosen unwraps the inner intent.
        Intent send = chosen(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The picture travels as a uri in EXTRA_STREAM; assertOffers checks its scheme and bytes.
        assertOffers(picture, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(activity.getString(R.string.tEnviaImagenT), send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The body opens with tEnviaImagenD1, a space and the app name, and it ends with the
        // package name.
        assertTrue(text, text.startsWith(activity.getString(R.string.tEnviaImagenD1) + " "
                + activity.getString(R.string.app_name)));
        assertTrue(text, text.endsWith(activity.getPackageName()));

        // With checkActivities on, Robolectric throws ActivityNotFoundException for intents
        // nothing resolves. The second send therefore starts nothing, and the eErrorCorreo toast
        // appears instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.bSend).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.eErrorCorreo), ShadowToast.getTextOfLatestToast());
    }

    /** A content uri that reads as the picture: Android 7 and later refuse file uris in intents. */
    public static void assertOffers(File picture, Uri uri) throws IOException {
        assertEquals(ContentResolver.SCHEME_CONTENT, uri.getScheme());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            // The bytes must equal the file on disk byte for byte, read through the app's own
            // content resolver; try-with-resources closes the stream.
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }
    }

    /** The intent inside the chooser the activity started last. */
    public static Intent chosen(Activity activity) {
        // Takes the next queued started intent and requires it to be a chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareStepShowsTheLikeViewOnThePageAndFacebookSharesTheAppLink() {
        MainActivity activity = shareStep();
        View like = activity.findViewById(R.id.likeView);
        // The like view is shown on the Share step, and its content description is "Like PAGE "
        // followed by the tFacebook string.
        assertEquals(View.VISIBLE, like.getVisibility());
        assertEquals("Like PAGE " + activity.getString(R.string.tFacebook), like.getContentDescription());

        activity.findViewById(R.id.bFacebook).performClick();
        // The bFacebook button also goes through a chooser. Its send intent carries tAppWeb
        // followed by the package name as its text.
        Intent share = chosen(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.tAppWeb) + activity.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Back on the Frame step the like view goes away.
        activity.findViewById(R.id.bStart4).performClick();
        // Idling lets the step change finish; the view then becomes INVISIBLE, not GONE.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, like.getVisibility());
    }
}
