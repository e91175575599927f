/*
 * Checks, from the launched MainActivity, where each menu entry, drawer item and dialog button
 * leads: the intent started, the toast shown, the dialog that follows, or whether the activity
 * finishes. The helper next returns the next started intent, passing over permission requests. The
 * helper opened reduces that intent to one comparable string. Dialog buttons are pressed on the
 * latest dialog, and then the main looper is idled so the follow-up step appears before the check.
 * Preferences are set before each launch because the app reads them at start-up.
 */
package com.ixranix.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixranix.utils.SimpleSettingsActivity;
import com.ixranix.utils.review.SimpleReviewDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Options menu, navigation drawer, back (review and promoted apps), tutorial and about, from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppMenusTest {

    private SharedPreferences prefs;

    @Before
    public void skipFirstRun() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("tutorialEnabled", false).putBoolean("isFirstRun", false).commit();
    }


    /** The next started activity that is not the permission request. */
    private static Intent next(Activity activity) {
        // Robolectric records a permission request as a started activity, so those intents are
        // skipped. The result is null once nothing else was started.
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    private static String opened(Activity activity) {
        Intent intent = next(activity);
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        return intent.getComponent() != null ? intent.getComponent().getClassName()
                : intent.getData() != null ? Uri.decode(intent.getData().toString()) : intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static AlertDialog dialog() {
        // The cast requires the latest dialog to be a support AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        // Idling after the click runs the posted follow-up, such as the next dialog or an activity
        // start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void optionsMenuOpensEachChoice() {
        MainActivity activity = AppStart.launch();
        // No store app: vote and more apps say so and vote is not recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.menu_votar);
        assertEquals(activity.getString(R.string.eErrorMarket), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("voteDone", false));
        // Cleared, so the next assertion can only match a toast raised by the second click.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.menu_masapp);
        assertEquals(activity.getString(R.string.eErrorMarket), ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        shadowOf(activity).clickMenuItem(R.id.menu_config);
        assertEquals(SimpleSettingsActivity.class.getName(), opened(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_votar);
        // Once the start succeeds, voting opens the store page and records voteDone.
        assertEquals("market://details?id=com.ixranix.frames", opened(activity));
        assertTrue(prefs.getBoolean("voteDone", false));
        shadowOf(activity).clickMenuItem(R.id.menu_masapp);
        assertEquals(activity.getString(R.string.tLinks), opened(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_recomendar);
        assertEquals(activity.getString(R.string.facebook_app_link_url), opened(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_ayuda);
        assertEquals(TutorialActivity.class.getName(), opened(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_about);
        assertEquals(AboutActivity.class.getName(), opened(activity));

        // Exit: the review question, "no", "later", then the promoted apps, whose cancel finishes.
        shadowOf(activity).clickMenuItem(R.id.menu_salir);
        // The first negative answers "no" and the second answers "later". Neither finishes the
        // activity; the promoted-apps dialog appears, and its negative button finishes.
        assertEquals("Do you like Photo Frames?", reviewText());
        press(DialogInterface.BUTTON_NEGATIVE);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        assertTrue(dialog().findViewById(R.id.iPromotedApp1).isShown());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    private static String reviewText() {
        // Message text of the latest dialog, taken from its text_content view.
        return ((TextView) dialog().findViewById(R.id.text_content)).getText().toString();
    }

    @Test
    public void backAsksForReviewThenPromotedAppsThenFinishes() {
        MainActivity activity = AppStart.launch();
        activity.onBackPressed();
        assertEquals("Do you like Photo Frames?", reviewText());
        press(DialogInterface.BUTTON_NEGATIVE);
        // After "no" the dialog switches to the tReviewNoT text. Answering "later" leaves the
        // disabled flag false.
        assertEquals(activity.getString(R.string.tReviewNoT), reviewText());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(reviews().getBoolean("disabled", false));
        dialog().findViewById(R.id.iPromotedApp3).performClick();
        // A promoted app opens its store page with a referrer query, and the activity stays open
        // until the positive button.
        assertTrue(opened(activity).startsWith("market://details?id=com.example.apps.sample3&referrer="));
        assertFalse(activity.isFinishing());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.tLinks), opened(activity));
        assertTrue(activity.isFinishing());
    }

    private static SharedPreferences reviews() {
        // Preferences named after the package, mode 0 (private), where the disabled flag is kept.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.ixranix.frames", 0);
    }

    @Test
    public void reviewAnswersAndTheDisabledFlag() {
        // Yes, then rate: the store opens, reviews stop and the app finishes.
        MainActivity activity = AppStart.launch();
        activity.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        // After "yes", the positive button opens the app's store page, sets disabled and finishes.
        assertEquals(activity.getString(R.string.tReviewYesT), reviewText());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.ixranix.frames", opened(activity));
        assertTrue(reviews().getBoolean("disabled", false));
        assertTrue(activity.isFinishing());
        // Disabled (for the simple dialog too): back goes straight to the promoted apps.
        activity = AppStart.launch();
        // With disabled set, the simple dialog's show returns false, and back goes straight to the
        // promoted apps, whose negative finishes.
        assertFalse(new SimpleReviewDialog(activity).show());
        activity.onBackPressed();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        // No, then write: a mail to the support address, and reviews stop.
        reviews().edit().clear().commit();
        activity = AppStart.launch();
        activity.onBackPressed();
        press(DialogInterface.BUTTON_NEGATIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        // The mail is wrapped in a chooser, so the support address is read from the inner intent.
        Intent mail = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(reviews().getBoolean("disabled", false));
        // Yes, then never: reviews stop and the promoted apps follow.
        reviews().edit().clear().commit();
        activity = AppStart.launch();
        activity.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        // Neutral is "never": disabled is set, the promoted apps follow, and the activity stays
        // open.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(reviews().getBoolean("disabled", false));
        assertTrue(dialog().findViewById(R.id.iPromotedApp1).isShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void drawerItemsByPositionAndHeaderFeedback() {
        MainActivity activity = AppStart.launch();
        RecyclerView list = activity.findViewById(R.id.material_drawer_recycler_view);
        // Header, five items and the divider: the remove-ads item stays removed.
        assertEquals(7, list.getAdapter().getItemCount());
        String[] expected = {activity.getString(R.string.tLinks), "market://details?id=com.ixranix.frames",
                activity.getString(R.string.facebook_app_link_url), SimpleSettingsActivity.class.getName(),
                AboutActivity.class.getName()};
        for (int position = 1; position <= 5; position++) {
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            assertEquals(expected[position - 1], opened(activity));
        }
        // The account header opens a mailto to the support address.
        activity.findViewById(R.id.material_drawer_account_header_current).performClick();
        assertEquals("mailto:support@apps.example", opened(activity));
    }

    @Test
    public void tutorialSkipDoneAndBackTurnItOff() {
        // Removing the key lets the launch fall back to its default, which starts the tutorial.
        // That same intent then builds a TutorialActivity three times.
        prefs.edit().remove("tutorialEnabled").commit();
        Intent tutorial = next(AppStart.launch());
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        // Zero marks the pass that uses back instead of a button. The flag is set true before each
        // pass, so the assertion shows that each exit turned it off.
        for (int exit : new int[] {R.id.skip, R.id.done, 0}) {
            prefs.edit().putBoolean("tutorialEnabled", true).commit();
            TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
            if (exit == 0) {
                activity.onBackPressed();
            } else {
                activity.findViewById(exit).performClick();
            }
            assertFalse(prefs.getBoolean("tutorialEnabled", true));
            assertTrue(activity.isFinishing());
        }
        // Next start: no tutorial.
        assertEquals(null, next(AppStart.launch()));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        MainActivity main = AppStart.launch();
        shadowOf(main).clickMenuItem(R.id.menu_about);
        // The About screen is built from the intent the menu started; its content's first child
        // holds the name and version.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next(main)).setup().get();
        ViewGroup content = about.findViewById(android.R.id.content);
        assertEquals("Photo Frames 1.0", ((TextView) content.getChildAt(0)).getText().toString());
    }
}
