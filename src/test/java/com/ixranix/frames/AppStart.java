package com.ixranix.frames;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app from its launcher for the tests that share that path.
 */
public final class AppStart {

    private AppStart() {
    }

    /** Marks the tutorial and the cookies notice as seen, as after a first run. */
    public static void skipFirstRun() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tutorialEnabled", false).putBoolean("isFirstRun", false).commit();
    }

    /** Starts the launcher and lets its start-up messages run. */
    public static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The launcher after a first run, taken through the Frame and Photo steps to Accessories. */
    public static MainActivity accessoriesStep() {
        skipFirstRun();
        MainActivity main = launch();
        main.findViewById(R.id.bOK1).performClick();
        main.findViewById(R.id.bOK2).performClick();
        return main;
    }
}
