/*
 * Drives MainActivity under Robolectric from its launcher and checks the Frame step and the step
 * handling around it. Covered here: the first-run tutorial and cookies notice, browsing frames
 * with wrap-around, favourites mode, tour tooltips, the frame colour picker, starting over and
 * surviving recreation. All tests share the app's default preferences, which skipIntro primes
 * before each test; a test clears or overrides keys first when it needs another start. Activities
 * are started through launch(), which drains the main looper so posted startup work has run. The
 * frame shown is read back from pixels: frameShown matches the frame view's corner against each
 * foto drawable, and shows compares button icons bitmap by bitmap.
 */
package com.ixranix.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.ixranix.utils.SerializeObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Frame step started from the launcher, and the step handling around it.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameStepTest {

    /**
     * MainActivity reads its settings from this application's default preferences, so what prefs()
     * writes takes effect on the next launch.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test and turns off the tutorial and first-run handling; commit() writes
     * synchronously, so the keys are in place before the activity is built.
     */
    @Before
    public void skipIntro() {
        prefs().edit().putBoolean("tutorialEnabled", false).putBoolean("isFirstRun", false).commit();
    }

    @Test
    public void firstRunOpensTutorialAndCookiesNoticeOnce() {
        // With every key removed, the launch behaves as a first run and the tutorial is on.
        prefs().edit().clear().commit();
        // A network country for which the cookies notice is expected to appear, as the dialog
        // assertions below require.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("es");
        ActivityController<MainActivity> run = launch();
        // nextStarted skips the location permission request, which has no component, so the first
        // named activity must be the tutorial.
        assertEquals(TutorialActivity.class.getName(), nextStarted(run.get()).getComponent().getClassName());
        Dialog cookies = ShadowDialog.getLatestDialog();
        assertTrue(cookies.isShowing());
        assertEquals(app.getString(R.string.tTextCookies),
                ((TextView) cookies.findViewById(android.R.id.message)).getText().toString());
        // The launch clears the first-run flag itself, which is what limits the notice to a single
        // start.
        assertFalse(prefs().getBoolean("isFirstRun", true));

        // Leaving the tutorial turns it off; the next start shows neither.
        ActivityController<TutorialActivity> tutorial = Robolectric.buildActivity(TutorialActivity.class).setup();
        // Backing out of the tutorial has to switch it off; the second launch below depends on
        // that.
        tutorial.get().onBackPressed();
        run.pause().stop().destroy();
        // Forgets earlier dialogs, so getLatestDialog can only report one from the next launch.
        ShadowDialog.reset();
        MainActivity again = launch().get();
        assertNull(nextStarted(again));
        assertNull(ShadowDialog.getLatestDialog());
    }

    // The network country decides; without one, the locale's country does.
    @Test
    public void cookiesNoticeFollowsNetworkCountryThenLocale() {
        // Only the first-run flag is set again; tutorialEnabled stays false from skipIntro, so the
        // country alone decides the notice.
        prefs().edit().putBoolean("isFirstRun", true).commit();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkCountryIso("us");
        // French locale with a US network: no notice appears, which shows the network country is
        // checked before the locale.
        RuntimeEnvironment.setQualifiers("fr-rFR");
        launch().pause().stop().destroy();
        assertNull(ShadowDialog.getLatestDialog());
        // The first-run flag is consumed even when no notice is shown.
        assertFalse(prefs().getBoolean("isFirstRun", true));

        prefs().edit().putBoolean("isFirstRun", true).commit();
        // With an empty network country the locale's country, FR from the qualifiers above, is
        // used instead, and it gets the notice.
        shadowOf(phone).setNetworkCountryIso("");
        launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void browsingWrapsAndTheFrameIsKept() {
        ActivityController<MainActivity> run = launch();
        MainActivity a = run.get();
        // With no kept index, the launch shows frame 1.
        assertEquals(1, frameShown(a));
        a.findViewById(R.id.bBack).performClick();
        // Going back from the first frame wraps to the last one, frame 6.
        assertEquals(6, frameShown(a));
        a.findViewById(R.id.bForward).performClick();
        assertEquals(1, frameShown(a));
        a.findViewById(R.id.bForward).performClick();
        assertEquals(2, frameShown(a));
        // The shown frame is kept in the preferences across destroy and relaunch, so the next
        // launch shows frame 2 again.
        run.pause().stop().destroy();
        run = launch();
        assertEquals(2, frameShown(run.get()));
        // A kept index beyond num_fotos falls back to the first frame.
        run.pause().stop().destroy();
        // 7 is past the six frames, so this launch shows frame 1.
        prefs().edit().putInt("cuentaImagen", 7).commit();
        assertEquals(1, frameShown(launch().get()));
    }

    @Test
    public void favouritesModeVisitsFavouritesOnlyAndIsKept() {
        ActivityController<MainActivity> run = launch();
        MainActivity a = run.get();
        View fav = a.findViewById(R.id.bFav);
        View favs = a.findViewById(R.id.bFavFolder);
        favs.performClick();
        assertEquals(app.getString(R.string.eFavorites), ShadowToast.getTextOfLatestToast());
        // With no favourites marked, entering the mode is refused with a toast, and the current
        // frame's bookmark icon is the unmarked one.
        assertTrue(shows(a, R.id.bFav, R.drawable.bookmarkbw));

        a.forward(null);
        // Marks frame 2 and switches its icon to the marked one.
        fav.performClick();
        assertTrue(shows(a, R.id.bFav, R.drawable.bookmark));
        a.forward(null);
        a.forward(null);
        // Marks frame 4, so the favourites are now 2 and 4.
        fav.performClick();
        a.back(null);
        a.back(null);
        a.back(null);
        // Three steps back from frame 4 reach frame 1.
        assertEquals(1, frameShown(a));
        favs.performClick();
        assertTrue(shows(a, R.id.bFavFolder, R.drawable.folderbookmark));
        // Entering the mode from frame 1, which is not a favourite, moves to favourite frame 2.
        assertEquals(2, frameShown(a));
        a.forward(null);
        assertEquals(4, frameShown(a));
        a.forward(null);
        // Only favourites are visited: forward from 4 wraps to 2, and back from 2 wraps to 4.
        assertEquals(2, frameShown(a));
        a.back(null);
        assertEquals(4, frameShown(a));

        run.pause().stop().destroy();
        a = launch().get();
        // After relaunch, frame 4 and its mark come back from storage.
        assertEquals(4, frameShown(a));
        assertTrue(shows(a, R.id.bFav, R.drawable.bookmark));
        a.favorites(null);
        assertTrue(shows(a, R.id.bFavFolder, R.drawable.folderbookmark));
        a.back(null);
        // Frame 2 is still a favourite after the relaunch: back from 4 reaches it.
        assertEquals(2, frameShown(a));

        // Removing the last favourites leaves favourites mode.
        a.markFavorite(null);
        // Frame 2 has just been unmarked, so forward in favourites mode reaches frame 4, the only
        // favourite left.
        a.forward(null);
        assertEquals(4, frameShown(a));
        a.markFavorite(null);
        // Unmarking frame 4 empties the set, and the folder icon switches to its off state.
        assertTrue(shows(a, R.id.bFavFolder, R.drawable.folderbookmarkbw));
        a.forward(null);
        // Ordinary browsing resumes, going from frame 4 to frame 5.
        assertEquals(5, frameShown(a));
    }

    @Test
    public void unreadableFavouritesStartEmptyAndOnesSavedWithFewerFramesAreCompleted() {
        // The file holds text that does not deserialise to a boolean array; with iFavorites set to
        // 1, the launch must still start with no favourites, so entering the mode gives the same
        // toast.
        SerializeObject.WriteSettings(app, "no flags here", "savedata.dat");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("iFavorites", 1).commit();
        launch().get().favorites(null);
        assertEquals(app.getString(R.string.eFavorites), ShadowToast.getTextOfLatestToast());

        // Saved when there were two frames, with the second marked; the last frame is shown.
        SerializeObject.WriteSettings(app, SerializeObject.objectToString(new boolean[] {false, true}), "savedata.dat");
        // Kept index 6 lies past the two saved flags, so the loaded array must be extended to
        // cover all six frames.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("iFavorites", 1).putInt("cuentaImagen", 6).commit();
        MainActivity a = launch().get();
        assertEquals(6, frameShown(a));
        // Marks frame 6, which only works if the array has been extended.
        a.markFavorite(null);
        a.favorites(null);
        a.forward(null);
        // Favourites are 2 (from the saved array) and 6: forward from 6 wraps to 2, then returns
        // to 6.
        assertEquals(2, frameShown(a));
        a.forward(null);
        assertEquals(6, frameShown(a));
    }

    @Test
    public void startOverReturnsToFrameStep() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity a = launch().get();
        // Refused on the Frame step, and the step's buttons still answer.
        a.start((View) null);
        // Goes to step 1, whose bar b1 becomes visible.
        a.findViewById(R.id.bOK1).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.b1).getVisibility());
        a.ok2(null);
        a.ok3(null);
        // After steps 2 and 3, rotating turns the composed frame into landscape, wider than high.
        a.rotateLeft(null);
        assertTrue(bitmap(a, R.id.imagen).getWidth() > bitmap(a, R.id.imagen).getHeight());
        // Starting over shows the Frame step's bar b0 again and hides step 3's bar b3.
        a.findViewById(R.id.bStart3).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.b0).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.b3).getVisibility());
        // The upright frame is shown again.
        assertTrue(bitmap(a, R.id.imagen).getWidth() < bitmap(a, R.id.imagen).getHeight());
        // The colour behind the photo is reset to transparent.
        assertEquals(Color.TRANSPARENT, background(a, R.id.gallery_layout_2));
        // The ad stand-in never loads one, so none is shown.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialAd")) {
            // A message under this tag that begins with "show" would mean an ad was displayed.
            assertFalse(item.msg, item.msg.startsWith("show"));
        }
    }

    @Test
    public void frameColourPaintsBehindThePhotoAndCancelClears() {
        MainActivity a = launch().get();
        // The frame colour button belongs to step 1.
        a.findViewById(R.id.bOK1).performClick();
        a.findViewById(R.id.bFrameColor).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ColorPickerView view = find(picker.getWindow().getDecorView(), ColorPickerView.class);
        // The picker has no size until it is laid out; a 120 by 200 box puts the touch at (50,
        // 100) inside the view.
        view.layout(0, 0, 120, 200);
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 50, 100, 0));
        int chosen = view.getSelectedColor();
        // A selection other than white shows that the touch picked a colour.
        assertNotEquals(Color.WHITE, chosen);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog buttons before the background is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen colour is painted on gallery_layout_2, behind the photo.
        assertEquals(chosen, background(a, R.id.gallery_layout_2));

        a.findViewById(R.id.bFrameColor).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the picker puts the background back to transparent.
        assertEquals(Color.TRANSPARENT, background(a, R.id.gallery_layout_2));
    }

    @Test
    public void eachTourShowsOnceAndHidesOnTheNextStep() {
        ActivityController<MainActivity> run = launch();
        MainActivity a = run.get();
        // The Frame step's tour opens at launch with the tooltip titled frameContentTitle2.
        assertTrue(tipShown(a, R.string.frameContentTitle2));
        ((View) tip(a, R.string.frameContentTitle2).getParent()).performClick();
        // Tapping the tooltip's container moves the tour on to the next tooltip.
        assertTrue(tipShown(a, R.string.frameContentTitle4));
        a.findViewById(R.id.bOK1).performClick();
        // Leaving the step hides the step's tour.
        assertFalse(tipShown(a, R.string.frameContentTitle4));
        // Step 1 has its own tour, which hides when the step is left.
        assertTrue(tipShown(a, R.string.frameContentTitle12));
        a.findViewById(R.id.bStart1).performClick();
        assertFalse(tipShown(a, R.string.frameContentTitle12));
        // Returning to the Frame step does not bring back its tour, which has already been seen.
        assertFalse(tipShown(a, R.string.frameContentTitle2));

        // A single tip (the saved pictures button) shows once too.
        prefs().edit().putBoolean("bImageSaved", true).commit();
        run.pause().stop().destroy();
        run = launch();
        // With bImageSaved set, the saved pictures tip appears at launch, and the Frame tour,
        // already seen, stays hidden.
        assertTrue(tipShown(run.get(), R.string.frameContentTitle3));
        assertFalse(tipShown(run.get(), R.string.frameContentTitle2));
        run.pause().stop().destroy();
        // A third launch no longer shows the tip.
        assertFalse(tipShown(launch().get(), R.string.frameContentTitle3));
    }

    @Test
    public void eachStepSurvivesRecreation() {
        // Granted at once so the save step can write its picture.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> run = launch();
        run.get().ok1(null);
        // Recreation goes through the full destroy and create cycle; the step, its bar and its
        // images must come back.
        run.recreate();
        MainActivity a = run.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.b1).getVisibility());
        Bitmap photo = bitmap(a, R.id.imagenGalleries);
        // The colour behind the photo equals the colour at the centre of the photo view's bitmap,
        // within assertNear's tolerance.
        assertNear(background(a, R.id.gallery_layout_2), photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));

        a.ok2(null);
        run.recreate();
        a = run.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.b2).getVisibility());
        Bitmap composed = bitmap(a, R.id.imagenAccesories);
        // The composed picture's corner carries frame 1's border colour, and the picture stays
        // portrait.
        assertNear(BitmapFactory.decodeResource(a.getResources(), R.drawable.foto1).getPixel(5, 5), composed.getPixel(2, 2));
        assertTrue(composed.getWidth() < composed.getHeight());

        a.ok3(null);
        a.rotateLeft(null);
        run.recreate();
        a = run.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.b3).getVisibility());
        Bitmap rotated = bitmap(a, R.id.imagenAccesories);
        // The left rotation survives recreation.
        assertTrue(rotated.getWidth() > rotated.getHeight());

        a.save(null);
        run.recreate();
        a = run.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.b4).getVisibility());
        // The saved picture keeps the rotated width.
        assertEquals(rotated.getWidth(), bitmap(a, R.id.imagenAccesories).getWidth());
    }

    /**
     * Compares the blue, green and red bytes (shifts 0, 8 and 16) and ignores alpha; each must
     * differ by under 12. For example, 0x80 against 0x8B passes (11), but 0x80 against 0x8C fails
     * (12). The failure message is the actual colour in hex.
     */
    private static void assertNear(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 255) - (actual >> shift & 255)) < 12);
        }
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * setup() creates, starts, resumes and shows the activity; idling the main looper then runs
     * the work posted during startup, such as dialogs and tooltips, before the caller asserts.
     */
    private static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return run;
    }

    /** The next activity started with a component (the location permission request has none). */
    private static Intent nextStarted(Activity a) {
        Intent started;
        // Discards started intents that have no component; it returns null once the queue is
        // empty.
        do {
            started = shadowOf(a).getNextStartedActivity();
        } while (started != null && started.getComponent() == null);
        return started;
    }

    private static Bitmap bitmap(Activity a, int id) {
        // A null drawable gives null; a drawable that is not a BitmapDrawable fails the cast.
        BitmapDrawable d = (BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable();
        return d == null ? null : d.getBitmap();
    }

    /** Which frame (1..num_fotos) the frame view shows, by the colour of its border. */
    private static int frameShown(Activity a) {
        // The pixel at (5, 5) lies in the frame's border, which has a different colour in each
        // foto drawable.
        int shown = bitmap(a, R.id.imagen).getPixel(5, 5);
        for (int k = 1; k <= a.getResources().getInteger(R.integer.num_fotos); k++) {
            int id = a.getResources().getIdentifier("foto" + k, "drawable", a.getPackageName());
            // Returns the first drawable whose corner pixel matches exactly.
            if (BitmapFactory.decodeResource(a.getResources(), id).getPixel(5, 5) == shown) {
                return k;
            }
        }
        // 0 means no frame matched; every assertion that expects a frame from 1 to 6 then fails.
        return 0;
    }

    private static boolean shows(Activity a, int view, int drawable) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = Bitmap.Config.RGB_565;
        // sameAs holds only when size, config and pixels are all equal, so the resource is decoded
        // as RGB_565 to match the displayed icon's config.
        return bitmap(a, view).sameAs(BitmapFactory.decodeResource(a.getResources(), drawable, o));
    }

    private static int background(Activity a, int id) {
        // Fails with a cast error unless the view's background is a ColorDrawable.
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    /**
     * Depth-first search that returns the first view of the type, checking the root first, or
     * null.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The tour's tooltip text view whose text starts with the title, or null. */
    private static TextView tip(Activity a, int title) {
        return tip(a.getWindow().getDecorView(), a.getString(title));
    }

    private static TextView tip(View v, String title) {
        // The title must be followed by a newline, so it has to be the tooltip's first line;
        // isShown() leaves out dismissed or hidden tooltips.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().startsWith(title + "\n")) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = tip(((ViewGroup) v).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean tipShown(Activity a, int title) {
        return tip(a, title) != null;
    }
}
