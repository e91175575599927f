/*
 * Checks theme handling across the main, settings and about screens under Robolectric, through the
 * pref_theme value in the default shared preferences. The first test opens settings from the main
 * menu and picks the second theme entry. It then restarts the stopped main activity, which
 * finishes and launches itself again, and builds that new intent to see the blue toolbar. The
 * second test walks every theme value, building an about screen for each. It checks that both the
 * activity theme and the alert dialog theme resolve primary, dark and accent to ThemeUtils'
 * colours, and that settings colours its status bar.
 */
package com.ixranix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import com.ixranix.frames.AboutActivity;
import com.ixranix.frames.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Settings: the theme chosen in pref_general comes back on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsThemeTest {

    /**
     * The application's default preferences, the same store the activities read pref_theme from.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void chosenThemeFinishesSettingsAndRestartsMainInIt() {
        prefs.edit().putBoolean("tutorialEnabled", false).putBoolean("isFirstRun", false).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main.get()).clickMenuItem(R.id.menu_config);
        Intent settingsIntent;
        // Skips started intents that have no component until the explicit settings intent comes
        // up.
        do {
            settingsIntent = shadowOf(main.get()).getNextStartedActivity();
        } while (settingsIntent.getComponent() == null);
        // Pausing and stopping main puts it in the background, so the later restart runs its
        // restart path with the new theme stored.
        main.pause().stop();

        SimpleSettingsActivity settings =
                Robolectric.buildActivity(SimpleSettingsActivity.class, settingsIntent).setup().get();
        // Tap the theme row, then "Blue" in its list, once the list has been drawn.
        settings.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Item 1 of the theme list stores "blue".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("blue", prefs.getString("pref_theme", null));
        assertTrue(settings.isFinishing());

        // On restart main sees the changed theme, finishes, and starts a fresh MainActivity whose
        // intent is built below.
        main.restart();
        assertTrue(main.get().isFinishing());
        Intent again = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        MainActivity blue = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        ColorDrawable toolbar = (ColorDrawable) blue.findViewById(R.id.toolbar).getBackground();
        // The toolbar background is a ColorDrawable painted in blue_primary.
        assertEquals(blue.getResources().getColor(R.color.blue_primary), toolbar.getColor());
    }

    @Test
    public void everyThemeHasItsStylesAndColours() {
        int[] attrs = {R.attr.colorPrimary, R.attr.colorPrimaryDark, R.attr.colorAccent};
        String[] names = {"primary", "primary_dark", "accent"};
        for (String theme : RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.pref_theme_values)) {
            prefs.edit().putString("pref_theme", theme).commit();
            AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
            // Wraps the activity in the theme ThemeUtils gives for alert dialogs, so both themes
            // are checked for each value.
            Context dialog = new ContextThemeWrapper(activity, ThemeUtils.getAlertDialogTheme(activity));
            for (Context context : new Context[] {activity, dialog}) {
                for (int i = 0; i < attrs.length; i++) {
                    TypedValue value = new TypedValue();
                    // With resolveRefs set to true, references are followed, so value.data holds
                    // the colour itself.
                    context.getTheme().resolveAttribute(attrs[i], value, true);
                    assertEquals(theme + " " + names[i], ThemeUtils.getColorFromName(activity, names[i]), value.data);
                }
            }
            // The settings screen paints itself in the theme's medium and dark colours.
            SimpleSettingsActivity settings = Robolectric.buildActivity(SimpleSettingsActivity.class).setup().get();
            assertEquals(ThemeUtils.getColorFromName(settings, "primary_dark"), settings.getWindow().getStatusBarColor());
        }
    }
}
