/*
 * Runs library activities, dialogs and the application's trackers under Robolectric. help builds
 * HelpActivity with an "imageResource" extra. The review test uses one help activity to host both
 * review dialogs, and their counters and never-flag carry over between calls. click presses a
 * button of the latest support-library dialog and drains the looper. The settings test switches to
 * the xlarge qualifier partway through, so only activities built after that point see the large
 * screen.
 */
package com.ixranix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.ixranix.base.BaseApplication;
import com.ixranix.base.BaseApplication.TrackerName;
import com.ixranix.utils.review.ReviewDialog;
import com.ixranix.utils.review.SimpleReviewDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Library screens and calls the app itself does not reach: help, settings, review prompts, trackers. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

    private static ActivityController<HelpActivity> help(int image) {
        // The drawable to show travels as the "imageResource" extra; setup runs the activity from
        // create through resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class).putExtra("imageResource", image);
        return Robolectric.buildActivity(HelpActivity.class, intent).setup();
    }

    @Test
    public void helpShowsTheGivenImageAndExitCloses() {
        ActivityController<HelpActivity> controller = help(R.drawable.foto2);
        HelpActivity activity = controller.get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap();
        Bitmap expected = BitmapFactory.decodeResource(activity.getResources(), R.drawable.foto2);
        // sameAs compares pixels with a fresh decode of the same resource.
        assertTrue(expected.sameAs(shown));

        activity.findViewById(R.id.bExit).performClick();
        assertTrue(activity.isFinishing());
        // Runs the rest of the lifecycle to destroy once the exit button has finished the
        // activity.
        controller.pause().stop().destroy();
    }

    @Test
    public void settingsSinglePaneOnNormalScreenHeadersOnXlarge() {
        SettingsActivity single = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With the default qualifiers the screen is single pane and shows pref_theme directly.
        assertFalse(single.onIsMultiPane());
        assertNotNull(single.getPreferenceScreen().findPreference("pref_theme"));

        // Adds the xlarge size qualifier; only activities built from here on see it.
        RuntimeEnvironment.setQualifiers("+xlarge");
        SettingsActivity multi = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling lets the fragment for the first header attach before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(multi.onIsMultiPane());
        PreferenceActivity.Header header = (PreferenceActivity.Header) multi.getListAdapter().getItem(0);
        assertEquals(SettingsActivity.GeneralPreferenceFragment.class.getName(), header.fragment);
        // The header's fragment is opened beside the list and shows the general preferences.
        Fragment shown = multi.getFragmentManager().getFragments().get(0);
        assertTrue(shown instanceof SettingsActivity.GeneralPreferenceFragment);
        assertNotNull(((SettingsActivity.GeneralPreferenceFragment) shown).findPreference("pref_theme"));
    }

    @Test
    public void reviewDialogsShowAfterCountEntries() {
        HelpActivity activity = help(R.drawable.foto1).get();
        ReviewDialog review = new ReviewDialog(activity, "support@example.com");
        // Calls one and two return false; from the third on every call shows.
        assertFalse(review.showAfter(3));
        assertFalse(review.showAfter(3));
        // The counter reaches 3 on the third call, and the dialog keeps showing after that because
        // it does not reset itself on showing.
        assertTrue(review.showAfter(3));
        assertTrue(review.showAfter(3));
        // "Yes" then "later" resets the counter.
        click(DialogInterface.BUTTON_POSITIVE);
        click(DialogInterface.BUTTON_NEGATIVE);
        // After the reset the count starts again, so the first call returns false.
        assertFalse(review.showAfter(3));

        // The simple dialog resets its own counter on showing: the third, sixth... call shows.
        SimpleReviewDialog simple = new SimpleReviewDialog(activity);
        boolean[] shown = new boolean[6];
        for (int i = 0; i < 6; i++) {
            shown[i] = simple.showAfter(3);
        }
        // The counts run 1, 2, 3 (shows and resets), then 1, 2, 3 (shows).
        assertEquals("[false, false, true, false, false, true]", java.util.Arrays.toString(shown));

        // "Never" in the review dialog silences both.
        review.show();
        click(DialogInterface.BUTTON_POSITIVE);
        click(DialogInterface.BUTTON_NEUTRAL);
        // Even a threshold of 1, which would show on the first call, stays silent.
        assertFalse(review.showAfter(1));
        assertFalse(simple.showAfter(1));
    }

    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void applicationGivesOneTrackerPerName() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Repeated calls for one name return the same instance, and different names give different
        // trackers.
        assertSame(app.getTracker(TrackerName.APP_TRACKER), app.getTracker(TrackerName.APP_TRACKER));
        assertNotSame(app.getTracker(TrackerName.APP_TRACKER), app.getTracker(TrackerName.GLOBAL_TRACKER));
        assertNotNull(app.getTracker(TrackerName.ECOMMERCE_TRACKER));
    }
}
