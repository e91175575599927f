/*
 * Robolectric tests of the GPUImage effect screen, each opened from the intent that the Share
 * step's effect button starts on the picture it saved. The first test clicks every filter button
 * and checks the filter class it sets and whether the slider is enabled. It then checks the hue
 * slider's mapping and what happens when the picture file is gone. The second tracks the pictures
 * folder across save, send and wallpaper, ending with a save that fails because a plain file has
 * replaced the folder. pictures snapshots the folder as a set, so the files an action wrote come
 * out by set difference.
 */
package com.ixranix.utils.imageeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.SeekBar;

import com.ixranix.frames.MainActivity;
import com.ixranix.frames.ShareStepTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/** Image effects on the picture saved from the Share step. */
@RunWith(RobolectricTestRunner.class)
public class ImageEffectActivityTest {

    /** The intent the Share step's effect button starts, on the picture it saved. */
    private static Intent effectsIntent() {
        MainActivity share = ShareStepTest.shareStep();
        share.findViewById(com.ixranix.frames.R.id.bImageEffect).performClick();
        Intent intent = shadowOf(share).getNextStartedActivity();
        assertEquals(ImageEffectActivity.class.getName(), intent.getComponent().getClassName());
        // The image extra must be the path of the picture the Share step saved.
        assertEquals(ShareStepTest.savedPicture().getPath(), intent.getStringExtra("image"));
        return intent;
    }

    private static Set<File> pictures() {
        // A set, so a snapshot taken before an action can be subtracted from one taken after it.
        return new HashSet<>(Arrays.asList(ShareStepTest.picturesFolder().listFiles()));
    }

    @Test
    public void everyFilterButtonSetsItsFilterTheSliderOnlyWhereItAdjustsAndAnUnreadablePictureCloses() {
        Intent intent = effectsIntent();
        ImageEffectActivity activity = Robolectric.buildActivity(ImageEffectActivity.class, intent).setup().get();
        GPUImageView image = activity.findViewById(R.id.gpuimage);
        SeekBar slider = activity.findViewById(R.id.seekBar);
        // Before any filter is chosen, save is hidden and the slider is disabled.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bSave).getVisibility());
        assertFalse(slider.isEnabled());

        // Each button, the GPUImage filter it sets, and "+" where the slider can adjust it.
        String[] buttons = {
            "fHue HueFilter+", "fSepia SepiaFilter+", "fGrayscale GrayscaleFilter",
            "fContrast ContrastFilter+", "fInvert ColorInvertFilter", "fPixelation PixelationFilter+",
            "fSketch SketchFilter", "fToon ToonFilter", "fSmoothToon SmoothToonFilter",
            "fGroupedFilters FilterGroup", "fVignette VignetteFilter+", "fLookupAmatorka LookupFilter",
            "fCGA CGAColorspaceFilter", "fEmboss EmbossFilter+", "fPosterize PosterizeFilter+",
            "fSwirl SwirlFilter+", "fKuhawara KuwaharaFilter", "fSobelEdge SobelEdgeDetectionFilter+",
            "f3x3 3x3ConvolutionFilter", "fLaplacian LaplacianFilter", "fGamma GammaFilter+",
            "fBrightness BrightnessFilter+", "fSharpness SharpenFilter+",
            "fSaturation SaturationFilter+", "fExposure ExposureFilter+",
            "fHightlightShadow HighlightShadowFilter+", "fMonochrome MonochromeFilter+",
            "fWhiteBalance WhiteBalanceFilter+", "fGaussianBlur GaussianBlurFilter+",
            "fBulgeDistortion BulgeDistortionFilter+", "fGlassSphere GlassSphereFilter+",
            "fSphereRefraction SphereRefractionFilter+", "fFalseColor FalseColorFilter",
            "fColorBalance ColorBalanceFilter+", "fLevels LevelsFilter+",
        };
        // Each entry splits at the space into a button id name and a filter name. The id is looked
        // up by name, and the filter's class must be GPUImage plus the name without the plus sign;
        // for example, fHue expects GPUImageHueFilter with the slider enabled.
        for (String button : buttons) {
            String[] parts = button.split(" ");
            activity.findViewById(activity.getResources().getIdentifier(parts[0], "id",
                    activity.getPackageName())).performClick();
            assertEquals("GPUImage" + parts[1].replace("+", ""), image.getFilter().getClass().getSimpleName());
            // The entry itself is the assertion message, so a failure names the button.
            assertEquals(button, parts[1].endsWith("+"), slider.isEnabled());
        }
        // Once a filter has been applied, save becomes visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bSave).getVisibility());

        // The slider sets the value of the filter shown: half way round the hue circle.
        activity.findViewById(R.id.fHue).performClick();
        // Progress 50 must give a hue of 180 within 0.01.
        slider.setProgress(50);
        assertEquals(180f, ((GPUImageHueFilter) image.getFilter()).getHue(), 0.01f);

        // A picture that can no longer be read closes the screen.
        assertTrue(new File(intent.getStringExtra("image")).delete());
        ImageEffectActivity unreadable = Robolectric.buildActivity(ImageEffectActivity.class, intent).setup().get();
        // The screen finishes at once and shows the eMemoria text as a toast.
        assertTrue(unreadable.isFinishing());
        assertEquals(activity.getString(R.string.eMemoria), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesAJpegOnlyAfterAChangeAndSendAndWallpaperSaveFirstWhenNeeded() throws IOException {
        ImageEffectActivity activity = Robolectric.buildActivity(ImageEffectActivity.class, effectsIntent()).setup().get();
        Set<File> before = pictures();

        // Sepia changes the picture, so save writes exactly one new file and toasts tGuardar.
        activity.findViewById(R.id.fSepia).performClick();
        activity.findViewById(R.id.bSave).performClick();
        Set<File> saved = pictures();
        assertEquals(before.size() + 1, saved.size());
        assertEquals(activity.getString(R.string.tGuardar), ShadowToast.getTextOfLatestToast());
        saved.removeAll(before);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the header, enough to learn the MIME type without decoding
        // the pixels.
        BitmapFactory.decodeFile(saved.iterator().next().getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);

        // Nothing changed since: no second file.
        activity.findViewById(R.id.bSave).performClick();
        assertEquals(before.size() + 1, pictures().size());

        // A slider move, then send: saved first, and the new file is what is sent.
        before = pictures();
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(30);
        // Send after a slider move saves first: exactly one new file appears, and the chooser's
        // stream extra offers that file.
        activity.findViewById(R.id.bSend).performClick();
        Set<File> sent = pictures();
        sent.removeAll(before);
        assertEquals(1, sent.size());
        Intent send = ShareStepTest.chosen(activity);
        ShareStepTest.assertOffers(sent.iterator().next(), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Wallpaper with nothing new to save writes nothing and sets the last saved picture.
        before = pictures();
        ShareStepTest.clickWallpaperDialog(activity, AlertDialog.BUTTON_POSITIVE);
        assertEquals(before, pictures());
        // A wallpaper bitmap is set even though no file was written.
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // A change whose save fails (the folder is gone) is neither sent nor set: the user is told.
        File folder = ShareStepTest.picturesFolder();
        // Renaming the folder away and creating a plain file at its path makes the next save fail.
        assertTrue(folder.renameTo(new File(folder.getPath() + "_old")));
        assertTrue(folder.createNewFile());
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(60);
        // Clears earlier starts, so the null check below sees only what this send started.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.bSend).performClick();
        assertEquals(activity.getString(R.string.eMemoria), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After the wallpaper click, the latest dialog is still the one from before, so no new
        // wallpaper dialog was shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.bWallpaper).performClick();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
