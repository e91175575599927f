/*
 * Robolectric tests of the accessory picker. One test drives the picker from the main screen's
 * Accessories step, brings two picked images back into the preview and undoes them; the other
 * walks every category button and checks the drawable ids each grid lists. The pick helper clicks
 * the Accessories button and builds the picker from the intent the main activity tried to start.
 * It can switch category, then taps a grid cell and hands the picker's result code and intent back
 * to the main activity by hand. Idling the main looper after each step lets posted work run before
 * the assertions.
 */
package com.ixranix.utils.accessories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixranix.frames.AppStart;
import com.ixranix.frames.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AccessoriesActivityTest {

    /**
     * Runs every task queued on the paused main looper, so posted view updates and loader
     * callbacks have landed before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the picker from the Accessories step, picks a category (0: the first shown), taps an item, returns the result. */
    private static AccessoriesActivity pick(MainActivity main, int category, int position) {
        main.findViewById(R.id.bAccessories).performClick();
        // getNextStartedActivity pops the intent the click tried to start; the same intent later
        // serves as the request when the result is delivered back.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AccessoriesActivity.class.getName(), intent.getComponent().getClassName());
        AccessoriesActivity picker = Robolectric.buildActivity(AccessoriesActivity.class, intent).setup().get();
        // Zero keeps the category the picker opens with; any other value is taken as the view id
        // of a category button to click.
        if (category != 0) {
            picker.findViewById(category).performClick();
        }
        // Idle so the grid is laid out with the chosen category's items before a child view is
        // fetched by position.
        idle();
        GridView grid = picker.findViewById(R.id.gridview);
        // performItemClick needs the child view, the position and the item id; the position must
        // be a laid-out child, or getChildAt gives null.
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        assertTrue(picker.isFinishing());
        // Delivers the picker's result to the main activity as Android would when the picker
        // returns.
        shadowOf(main).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        return picker;
    }

    /**
     * Colour of the middle pixel, used as a cheap fingerprint of which image a bitmap holds.
     */
    private static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void pickedAccessoryIsAddedAtQuarterZoomAndUndoRemovesTheLast() throws Exception {
        MainActivity main = AppStart.accessoriesStep();

        // First pick: the eyes category, position 2, which the check below matches against
        // a_eyes03.
        pick(main, R.id.bEyes, 2);
        // The picker opens on hair, its grid cells loaded through the image loader.
        AccessoriesActivity picker = pick(main, 0, 0);
        Bitmap eyes = BitmapFactory.decodeResource(main.getResources(), R.drawable.a_eyes03);
        Bitmap hair = BitmapFactory.decodeResource(main.getResources(), R.drawable.a_hair01);
        ImageView cell = ((GridView) picker.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.image);
        // The cell shows the image once the loader has read it (RGB_565: compare roughly).
        int shown = 0;
        // Polls up to 50 times at 100 ms, about 5 seconds, because the loader fills the cell
        // later; masking with 0xf0f0f0 drops alpha and keeps the top four bits of each channel, so
        // an RGB_565 copy of the same colour still matches.
        for (int i = 0; i < 50 && (shown & 0xf0f0f0) != (centre(hair) & 0xf0f0f0); i++) {
            Thread.sleep(100);
            idle();
            if (cell.getDrawable() instanceof BitmapDrawable) {
                shown = centre(((BitmapDrawable) cell.getDrawable()).getBitmap());
            }
        }
        assertEquals(centre(hair) & 0xf0f0f0, shown & 0xf0f0f0);

        ViewGroup preview = main.findViewById(R.id.accessory_preview);
        // Two picks give two preview children, the earlier eyes image at index 0.
        assertEquals(2, preview.getChildCount());
        ImageView added = (ImageView) preview.getChildAt(0);
        Bitmap bitmap = ((BitmapDrawable) added.getDrawable()).getBitmap();
        assertEquals(centre(eyes) & 0xf0f0f0, centre(bitmap) & 0xf0f0f0);
        // Maps the bitmap's own bounds through the view's image matrix to get its on-screen width;
        // that width over the view width must be 0.25 within 0.01.
        RectF drawn = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        added.getImageMatrix().mapRect(drawn);
        assertEquals(0.25f, drawn.width() / added.getWidth(), 0.01f);

        // Undo takes off the latest child, the hair, leaves the very same eyes view in place and
        // keeps the button shown while something is left.
        main.findViewById(R.id.bUndo).performClick();
        assertEquals(1, preview.getChildCount());
        assertEquals(added, preview.getChildAt(0));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bUndo).getVisibility());
        // The second undo empties the preview and hides the undo button.
        main.findViewById(R.id.bUndo).performClick();
        assertEquals(0, preview.getChildCount());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.bUndo).getVisibility());
    }

    @Test
    public void eachCategoryButtonListsItsOwnImagesOnceInOrder() {
        // Built with no intent, since only the grid's contents are checked.
        AccessoriesActivity picker = Robolectric.buildActivity(AccessoriesActivity.class).setup().get();
        int[] buttons = {R.id.bAnimal, R.id.bBalloon, R.id.bBeard, R.id.bButterfly, R.id.bCandle,
                R.id.bChristmas, R.id.bClothes, R.id.bEars, R.id.bEmoticon, R.id.bEyes, R.id.bFinger,
                R.id.bFlower, R.id.bGift, R.id.bGlasses, R.id.bHair, R.id.bHat, R.id.bHelmet,
                R.id.bHeart, R.id.bLoop, R.id.bLove, R.id.bMouth, R.id.bNose, R.id.bRing, R.id.bStar,
                R.id.bTatoo, R.id.bWeather};
        // Parallel to buttons: names[b] is the resource name stem of the images that buttons[b]
        // lists.
        String[] names = {"animal", "balloon", "beard", "butterfly", "candle", "christmas", "clothes",
                "ears", "e", "eyes", "finger", "flower", "gift", "glasses", "hair", "hat", "helmet",
                "heart", "loop", "love", "mouth", "nose", "ring", "star", "tatoo", "w"};
        GridView grid = picker.findViewById(R.id.gridview);
        // Before any click the grid shows hair, starting at a_hair01.
        assertEquals(R.drawable.a_hair01, grid.getItemAtPosition(0));
        Set<Integer> seen = new HashSet<>();
        for (int b = 0; b < buttons.length; b++) {
            picker.findViewById(buttons[b]).performClick();
            for (int i = 0; i < grid.getCount(); i++) {
                int id = (Integer) grid.getItemAtPosition(i);
                // Item i is image i+1 of this category: a slip that lists one image twice skips another.
                assertEquals(String.format("a_%s%02d", names[b], i + 1), picker.getResources().getResourceEntryName(id));
                // seen spans all categories, so an id listed twice in one grid or shared by two
                // grids fails here.
                assertTrue(seen.add(id));
            }
        }
    }
}
