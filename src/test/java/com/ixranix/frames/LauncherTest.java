package com.ixranix.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app from its launcher, as the README's start command does: checks the Frame step,
 * saves a picture of the screen to target/screen.png and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void startsOnFrameStepShowingFrameOne() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.b0).getVisibility());
        for (int bar : new int[] {R.id.b1, R.id.b2, R.id.b3, R.id.b4}) {
            assertEquals(View.INVISIBLE, activity.findViewById(bar).getVisibility());
        }
        // The frame shown is foto1: its border colour is in the image's corner.
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imagen)).getDrawable()).getBitmap();
        Bitmap frame = android.graphics.BitmapFactory.decodeResource(activity.getResources(), R.drawable.foto1);
        assertEquals(frame.getPixel(5, 5), shown.getPixel(5, 5));
        // First run: the tutorial opens over the main screen (after the location permission request).
        Intent started;
        do {
            started = shadowOf(activity).getNextStartedActivity();
        } while (started.getComponent() == null);
        assertEquals(TutorialActivity.class.getName(), started.getComponent().getClassName());

        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File png = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(png);
        assertTrue(screen.compress(Bitmap.CompressFormat.PNG, 100, out));
        out.close();
        System.out.println("Screen saved to " + png.getAbsolutePath());
        print(root);
    }

    /** Prints the visible texts and buttons, one a line. */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        String name = view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + " " + name + ": " + ((TextView) view).getText());
        } else if (view.isClickable() && !(view instanceof ViewGroup)) {
            System.out.println("button " + name + ": " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
