/*
 * Robolectric tests of the rich-text editor started from the main screen's text editor button. The
 * first test types text, applies the monospace font from the toolbar and confirms. It waits for
 * the editor to finish, passes its result through a Parcel into the main activity and checks the
 * image that lands in the accessory preview. The second cancels and checks that nothing is added
 * and that the button still starts the editor. openEditor returns the intent the click tried to
 * start, which also serves as the request when a result is delivered.
 */
package com.ixranix.utils.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixranix.frames.AppStart;
import com.ixranix.frames.MainActivity;
import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.effects.TypefaceEffectSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent openEditor(MainActivity main) {
        main.findViewById(R.id.bTextEditor).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void typedTextComesBackAsAnImageAddedAtZoomOne() throws Exception {
        MainActivity main = AppStart.accessoriesStep();
        Intent intent = openEditor(main);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        RTEditText text = editor.findViewById(R.id.rtEditText);
        text.append("Hola mundo");
        // The toolbar button is found by its tag; the asserts below require exactly one monospace
        // span, running the whole length of the typed text.
        editor.findViewById(R.id.rte_toolbar).findViewWithTag("monospace").performClick();
        TypefaceEffectSpan[] fonts = text.getText().getSpans(0, text.length(), TypefaceEffectSpan.class);
        assertEquals(1, fonts.length);
        assertEquals(Typeface.MONOSPACE, fonts[0].getRTTypeface().getTypeface());
        assertEquals(text.length(), text.getText().getSpanEnd(fonts[0]) - text.getText().getSpanStart(fonts[0]));

        editor.findViewById(R.id.bOK).performClick();
        // OK need not finish at once, so the loop polls up to 100 times at 50 ms, about 5 seconds,
        // idling the looper each round.
        for (int i = 0; i < 100 && !editor.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The result crosses to the caller in a parcel, as Android hands it on.
        Parcel parcel = Parcel.obtain();
        // Writes the intent into the parcel and rewinds to position 0 so createFromParcel reads it
        // from the start; an extra that cannot be parcelled fails here.
        shadowOf(editor).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, Intent.CREATOR.createFromParcel(parcel));
        idle();

        ViewGroup preview = main.findViewById(R.id.accessory_preview);
        assertEquals(1, preview.getChildCount());
        ImageView added = (ImageView) preview.getChildAt(0);
        Bitmap bitmap = ((BitmapDrawable) added.getDrawable()).getBitmap();
        // The editor's drawing, widened to 512: black letters on a clear background.
        assertEquals(512, bitmap.getWidth());
        int black = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Counts pixels that are exactly opaque black; more than 500 shows letters were
                // drawn, and the corner pixel must be fully transparent.
                black += bitmap.getPixel(x, y) == Color.BLACK ? 1 : 0;
            }
        }
        assertTrue(black > 500);
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(0, 0));
        // The drawn width must equal the view width within one pixel, so text arrives at zoom one,
        // unlike the quarter zoom of picked accessories.
        RectF drawn = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        added.getImageMatrix().mapRect(drawn);
        assertEquals(added.getWidth(), drawn.width(), 1f);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bUndo).getVisibility());
    }

    @Test
    public void cancelReturnsNothingAndTheEditorOpensAgain() {
        MainActivity main = AppStart.accessoriesStep();
        Intent intent = openEditor(main);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        ((RTEditText) editor.findViewById(R.id.rtEditText)).append("No");
        // Cancel finishes with RESULT_CANCELED and no result intent, which then reaches the main
        // activity as null data.
        editor.findViewById(R.id.bCancel).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertEquals(null, shadowOf(editor).getResultIntent());
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
        idle();

        assertEquals(0, ((ViewGroup) main.findViewById(R.id.accessory_preview)).getChildCount());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.bUndo).getVisibility());
        // openEditor asserts that the click starts the editor again after a cancelled run.
        openEditor(main);
    }
}
