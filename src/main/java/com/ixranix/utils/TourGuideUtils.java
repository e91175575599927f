/*
 * Shows one-time tooltips over views with the TourGuide library, either singly or as a chained
 * sequence. Whether a tip is still due is stored in the activity's package-named private
 * preferences, keyed by the view's tag and set to false once the tip is attempted. The tourGuide
 * and chainTourGuide fields record what is on screen: while either is set, new tips are refused,
 * and hideTooltip cleans up both and drops any queued entries. A sequence is built by calling
 * addTooltipToSequence for each step and then playTooltipSequence. All public methods do nothing
 * when the initialHelp boolean resource is false.
 */
package com.ixranix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.ArrayList;

import tourguide.tourguide.ChainTourGuide;
import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.Sequence;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

public class TourGuideUtils
{
  private final String logTag = "TourGuideUtils";

  private Activity activity;
  private SharedPreferences preferences;
  private TourGuide tourGuide;
  private ChainTourGuide chainTourGuide;
  private boolean helpEnabled = false;

  /**
   * One queued step of a sequence, held until playTooltipSequence turns it into a ChainTourGuide.
   */
  class TooltipEntry
  {
    View view;
    String title;
    String description;
    int gravity;
  }

  /**
   * Filled by addTooltipToSequence and emptied by playTooltipSequence and hideTooltip. The
   * exception is when playTooltipSequence returns early because a tour is active; then the entries
   * stay queued for a later call.
   */
  private ArrayList<TooltipEntry> pendingTooltips = new ArrayList<>();

  public TourGuideUtils(Activity activity)
  {
    this.activity = activity;
    // Tip flags live in a preferences file named after the package, separate from the default
    // preferences that ThemeUtils and TutorialActivity use.
    this.preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

    helpEnabled = activity.getResources().getBoolean(R.bool.initialHelp);
  }

  public void showTooltip(View view, String title, String description, int gravity)
  {
    if (!helpEnabled)
      return;

    Crashlytics.log(Log.DEBUG, logTag, "showTooltip");

    // Below Honeycomb nothing is shown and the flag is left untouched, so the tip stays pending.
    if (ApiUtils.isCompatWith(Build.VERSION_CODES.HONEYCOMB))
    {
      if (!isTourActive())
      {
        boolean showTip = false;
        // A view without a tag never shows a tip, because there is no key to record it under.
        if (view.getTag() != null)
          showTip = preferences.getBoolean(view.getTag().toString(), true);

        if (showTip)
        {
          Answers.getInstance().logCustom(new CustomEvent("TourGuide").putCustomAttribute("View", view.getTag() + ""));

          // An alpha animation from 1 to 1 over 1 ms shows the tooltip at once with no visible
          // fade; fillAfter keeps that end state.
          Animation enterAnimation = new AlphaAnimation(1f, 1f);
          enterAnimation.setDuration(1);
          enterAnimation.setFillAfter(true);

          try
          {
            ToolTip toolTip = new ToolTip()
                .setTitle(title)
                .setDescription(description)
                .setShadow(true)
                .setEnterAnimation(enterAnimation)
                .setGravity(gravity);

            Overlay overlay = new Overlay()
                .setOnClickListener(new View.OnClickListener()
                {
                  @Override public void onClick(View v)
                  {
                    // tourGuide is set to null here, so isTourActive turns false and later tips
                    // can show.
                    if (null != tourGuide)
                    {
                      try
                      {
                        tourGuide.cleanUp();
                      }
                      catch (Exception e)
                      {
                        Crashlytics.log(Log.DEBUG, logTag, "showTooltip: exception: " + e.getMessage());
                        Crashlytics.logException(e);
                      }
                      tourGuide = null;
                    }
                  }
                });

            // Technique.Click with a Pointer highlights the view. The returned TourGuide is kept
            // so that the overlay click or hideTooltip can clean it up.
            tourGuide = TourGuide.init(activity)
                .with(TourGuide.Technique.Click)
                .setPointer(new Pointer())
                .setToolTip(toolTip)
                .setOverlay(overlay)
                .playOn(view);
          }
          catch (Throwable e)
          {
            Crashlytics.log(Log.DEBUG, logTag, "showTooltip: exception: " + e.getMessage());
            Crashlytics.logException(e);
          }

          // This runs even when building the tooltip threw above, so each tagged view's tip is
          // attempted at most once.
          SharedPreferences.Editor editor = preferences.edit();
          editor.putBoolean(view.getTag().toString(), false);
          editor.apply();
        }
      }
    }
  }

  /**
   * Each active guide is cleaned up in its own try block, so an exception from one does not stop
   * the other. Both fields are then nulled, which lets showTooltip and playTooltipSequence run
   * again.
   */
  public void hideTooltip()
  {
    if (!helpEnabled)
      return;

    Crashlytics.log(Log.DEBUG, logTag, "hideTooltip");

    if (null != tourGuide)
    {
      try
      {
        tourGuide.cleanUp();
      }
      catch (Exception e)
      {
        Crashlytics.log(Log.DEBUG, logTag, "hideTooltip: exception: " + e.getMessage());
        Crashlytics.logException(e);
      }
      tourGuide = null;
    }

    if (null != chainTourGuide)
    {
      try
      {
        chainTourGuide.cleanUp();
      }
      catch (Exception e)
      {
        Crashlytics.log(Log.DEBUG, logTag, "hideTooltip: exception: " + e.getMessage());
        Crashlytics.logException(e);
      }
      chainTourGuide = null;
    }

    pendingTooltips.clear();
  }

  private boolean isTourActive()
  {
    return ((null != tourGuide) || (null != chainTourGuide));
  }

  public void addTooltipToSequence(View view, String title, String description, int gravity)
  {
    if (!helpEnabled)
      return;

    TooltipEntry entry = new TooltipEntry();
    entry.view = view;
    entry.title = title;
    entry.description = description;
    entry.gravity = gravity;

    pendingTooltips.add(entry);
  }

  public void playTooltipSequence()
  {
    if (!helpEnabled)
      return;

    Crashlytics.log(Log.DEBUG, logTag, "playTooltipSequence");

    // A sequence needs at least two steps; with zero or one queued entry the queue is dropped and
    // nothing is shown.
    if (pendingTooltips.size() < 2)
    {
      pendingTooltips.clear();
      return;
    }

    if (!ApiUtils.isCompatWith(Build.VERSION_CODES.HONEYCOMB))
    {
      pendingTooltips.clear();
      return;
    }

    if ((isTourActive()))
      return;

    // Only the first entry's tag decides whether the whole sequence plays, and only that tag is
    // marked as shown. The later views' tags are never read.
    boolean showTip = false;
    if (pendingTooltips.get(0).view.getTag() != null)
      showTip = preferences.getBoolean(pendingTooltips.get(0).view.getTag().toString(), true);

    if (showTip)
    {
      Answers.getInstance().logCustom(new CustomEvent("TourGuide").putCustomAttribute("View", pendingTooltips.get(0).view.getTag() + ""));

      Animation enterAnimation = new AlphaAnimation(1f, 1f);
      enterAnimation.setDuration(1);
      enterAnimation.setFillAfter(true);

      try
      {
        // Each entry becomes a ChainTourGuide that waits through playLater until the Sequence
        // reaches it; all steps share the same instant enter animation.
        ChainTourGuide[] chainTourGuides = new ChainTourGuide[pendingTooltips.size()];
        for (int chain = 0; chain < pendingTooltips.size(); chain++)
        {
          chainTourGuides[chain] = ChainTourGuide.init(activity)
              .setToolTip(
                  new ToolTip()
                      .setTitle(pendingTooltips.get(chain).title)
                      .setDescription(pendingTooltips.get(chain).description)
                      .setShadow(true)
                      .setEnterAnimation(enterAnimation)
                      .setGravity(pendingTooltips.get(chain).gravity))
              .playLater(pendingTooltips.get(chain).view);
        }

        // With ContinueMethod.OverlayListener, steps advance only through this overlay's click
        // handler, which calls next on chainTourGuide. No pointer is drawn for any step.
        Sequence sequence = new Sequence.SequenceBuilder()
            .add(chainTourGuides)
            .setDefaultOverlay(new Overlay()
                .setOnClickListener(new View.OnClickListener()
                {
                  @Override public void onClick(View v)
                  {
                    if (null != chainTourGuide)
                    {
                      try
                      {
                        chainTourGuide.next();
                      }
                      catch (Exception e)
                      {
                        Crashlytics.log(Log.DEBUG, logTag, "playTooltipSequence: exception: " + e.getMessage());
                        Crashlytics.logException(e);
                      }
                    }
                  }
                }))
            .setDefaultPointer(null)
            .setContinueMethod(Sequence.ContinueMethod.OverlayListener)
            .build();

        // Assigning chainTourGuide makes isTourActive true until hideTooltip clears it, and the
        // overlay listener above reads this field on each click.
        chainTourGuide = ChainTourGuide.init(activity)
            .playInSequence(sequence);
      }
      catch (Exception e)
      {
        Crashlytics.log(Log.DEBUG, logTag, "playTooltipSequence: exception: " + e.getMessage());
        Crashlytics.logException(e);
      }

      SharedPreferences.Editor editor = preferences.edit();
      editor.putBoolean(pendingTooltips.get(0).view.getTag().toString(), false);
      editor.apply();
    }

    // The queue is cleared whether or not the sequence was shown, so on this path entries never
    // carry over to the next call.
    pendingTooltips.clear();
  }
}
