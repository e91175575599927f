/*
 * Robolectric tests of the gallery screen, which shows the grid of saved pictures and, started
 * again from a grid tap, a pager over them. savePictures writes a red and a blue JPEG into the
 * Share step's pictures folder. openPager goes from the main activity's gallery button to the
 * grid, then from a grid tap to a second GalleryActivity showing the pager; it keeps the grid's
 * controller in a field so a test can bring the grid back later. The tests then use the pager's
 * send, wallpaper, effect and delete buttons, with MediaStoreProvider registered under the media
 * store authority for deletes.
 */
package com.ixranix.utils.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.ixranix.frames.MainActivity;
import com.ixranix.frames.ShareStepTest;
import com.ixranix.utils.imageeffect.ImageEffectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The gallery of saved pictures, opened from the launcher's gallery button. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * Controller of the grid activity set by openPager; kept so the delete test can restart and
     * resume the grid after the pager finishes.
     */
    private ActivityController<GalleryActivity> grid;

    /** Two saved pictures, red and blue; returns them in the order the folder lists them. */
    private static File[] savePictures() throws IOException {
        File folder = ShareStepTest.picturesFolder();
        // mkdirs returns false when the folder already exists, so the test fails if pictures are
        // left over from an earlier run.
        assertTrue(folder.mkdirs());
        for (int color : new int[] {Color.RED, Color.BLUE}) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            // The file name carries the colour's int value, which the wallpaper check uses to tell
            // the two files apart.
            FileOutputStream out = new FileOutputStream(new File(folder, "IMG_" + color + ".jpg"));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
        }
        // listFiles order is whatever the file system gives, so tests index this array rather than
        // assume red comes first.
        return folder.listFiles();
    }

    /** Launcher, gallery button, grid; then a tap on the picture at position opens the pager. */
    private GalleryActivity openPager(int position) {
        // Preferences written before the main activity is created: tutorial off, not a first run,
        // and bImageSaved set to true.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tutorialEnabled", false).putBoolean("isFirstRun", false)
                .putBoolean("bImageSaved", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.ixranix.frames.R.id.bShowGallery).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        grid = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // In grid mode the send button is gone; the pager must show it, as checked below.
        assertEquals(View.GONE, grid.get().findViewById(R.id.bSend).getVisibility());
        GridView gridView = grid.get().findViewById(R.id.grid);
        assertEquals(2, gridView.getAdapter().getCount());

        // The click goes in with a null view, and the id passed equals the position.
        gridView.performItemClick(null, position, position);
        intent = shadowOf(grid.get()).getNextStartedActivity();
        // Moves the grid through pause and stop, as when another activity covers it, so it can
        // later be restarted.
        grid.pause().stop();
        GalleryActivity pager = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The pager opens on the picture that was tapped.
        assertEquals(position, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.VISIBLE, pager.findViewById(R.id.bSend).getVisibility());
        return pager;
    }

    @Test
    public void gridListsTheSavedPicturesAndThePagerSendsSetsAsWallpaperAndEditsTheOneShown() throws IOException {
        File[] pictures = savePictures();
        GalleryActivity pager = openPager(1);

        pager.findViewById(R.id.bSend).performClick();
        Intent send = ShareStepTest.chosen(pager);
        // Sending offers the file shown, pictures[1].
        ShareStepTest.assertOffers(pictures[1], send.getParcelableExtra(Intent.EXTRA_STREAM));

        ShareStepTest.clickWallpaperDialog(pager, AlertDialog.BUTTON_POSITIVE);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(pager)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        int centre = wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2);
        // The expected colour comes from the file's name, since the listing order is unknown; JPEG
        // loses a little, so each channel may differ by 12.
        int expected = pictures[1].getName().equals("IMG_" + Color.RED + ".jpg") ? Color.RED : Color.BLUE;
        assertEquals(Color.red(expected), Color.red(centre), 12);
        assertEquals(Color.blue(expected), Color.blue(centre), 12);

        pager.findViewById(R.id.bImageEffect).performClick();
        Intent effect = shadowOf(pager).getNextStartedActivity();
        assertEquals(ImageEffectActivity.class.getName(), effect.getComponent().getClassName());
        // The effect screen receives the shown picture's path in its image extra.
        assertEquals(pictures[1].getPath(), effect.getStringExtra("image"));
    }

    /** Stands in for the device's media store: deleting the row of a picture deletes its file. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override public int delete(Uri uri, String where, String[] args) {
            // Returns 1 only for a delete on the external images Uri with a DATA=? selection whose
            // file really got deleted, else 0; the && chain stops at the first failing check, so a
            // mismatched call touches no file.
            return uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    && where.equals(MediaStore.Images.ImageColumns.DATA + "=?")
                    && new File(args[0]).delete() ? 1 : 0;
        }
        /**
         * The remaining overrides do nothing beyond what registering the provider needs.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void delete(GalleryActivity pager, int button) {
        pager.findViewById(R.id.bDelete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation is taken as the latest alert dialog and identified by its title before
        // one of its buttons is clicked.
        assertEquals(pager.getString(R.string.tDeleteImageT), shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteAsksRemovesThePictureThroughTheMediaStoreAndClosesWhenNoneIsLeft() throws IOException {
        // Registers the provider under MediaStore.AUTHORITY so the gallery's delete request
        // reaches it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File[] pictures = savePictures();
        GalleryActivity pager = openPager(1);

        // The negative button leaves the file in place.
        delete(pager, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(pictures[1].exists());

        // The positive button deletes the file through the provider and shows a tDeletedFile
        // toast. The pager drops to one page and stays open.
        delete(pager, AlertDialog.BUTTON_POSITIVE);
        assertFalse(pictures[1].exists());
        assertEquals(pager.getString(R.string.tDeletedFile), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());
        assertFalse(pager.isFinishing());

        // Deleting the last picture finishes the pager.
        delete(pager, AlertDialog.BUTTON_POSITIVE);
        assertFalse(pictures[0].exists());
        assertTrue(pager.isFinishing());
        // Back on the grid, the empty folder closes the gallery too.
        grid.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(grid.get().isFinishing());
    }
}
