/*
 * Animates bars of buttons in and out, reports the display's rotation and orientation, and hands
 * out view ids. hideButtonBar toggles one bar between visible and invisible with a slide that
 * matches the HideDirection, and changeButtonBar swaps two bars. getOrientation derives portrait
 * or landscape from getRotation. generateViewId counts up a shared atomic counter.
 */
package com.ixranix.utils;

import android.content.Context;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils
{
  public static final int ORIENTATION_PORTRAIT = 0;
  public static final int ORIENTATION_LANDSCAPE = 1;

  /**
   * The first four values move a bar one way, and each paired value names the exit direction and
   * then the entry direction. Only changeButtonBar gives the paired values their own animations;
   * hideButtonBar treats them like Down.
   */
  public enum HideDirection
  {
    Left,
    Right,
    Up,
    Down,
    LeftRight,
    RightLeft,
    UpDown,
    DownUp
  }

  public static void hideButtonBar(Context context, LinearLayout lButtons, ImageView bHideBar, HideDirection hd)
  {
    Crashlytics.log(Log.DEBUG, "ViewUtils", "hideButtonBar");

    // The bar's current visibility decides the direction of the toggle. A visible bar slides out
    // and becomes INVISIBLE, so it keeps its space in the layout; any other state slides it in.
    if (lButtons.getVisibility() == View.VISIBLE)
    {
      // Any value other than Left, Right or Up, including the paired ones, uses the downward
      // slide.
      lButtons.startAnimation((hd == HideDirection.Left) ? AnimationUtils.loadAnimation(context, R.anim.slide_out_left)
          : ((hd == HideDirection.Right) ? AnimationUtils.loadAnimation(context, R.anim.slide_out_right)
          : ((hd == HideDirection.Up) ? AnimationUtils.loadAnimation(context, R.anim.slide_out_up)
          : AnimationUtils.loadAnimation(context, R.anim.slide_out_down))));
      lButtons.setVisibility(View.INVISIBLE);
      // After hiding to the left the chevron shows the right-pointing icon, and for every other
      // direction it shows the left-pointing one. The icons swap when the bar is shown again.
      if (bHideBar != null)
        if (hd == HideDirection.Left)
          ImageUtils.applySampledResourceToImageView(context.getResources(), R.drawable.ic_chevron_right_black_24dp, bHideBar, false);
        else
          ImageUtils.applySampledResourceToImageView(context.getResources(), R.drawable.ic_chevron_left_black_24dp, bHideBar, false);
    }
    else
    {
      lButtons.startAnimation((hd == HideDirection.Left) ? AnimationUtils.loadAnimation(context, R.anim.slide_in_left)
          : ((hd == HideDirection.Right) ? AnimationUtils.loadAnimation(context, R.anim.slide_in_right)
          : ((hd == HideDirection.Up) ? AnimationUtils.loadAnimation(context, R.anim.slide_in_up)
          : AnimationUtils.loadAnimation(context, R.anim.slide_in_down))));
      lButtons.setVisibility(View.VISIBLE);
      if (bHideBar != null)
        if (hd == HideDirection.Left)
          ImageUtils.applySampledResourceToImageView(context.getResources(), R.drawable.ic_chevron_left_black_24dp, bHideBar, false);
        else
          ImageUtils.applySampledResourceToImageView(context.getResources(), R.drawable.ic_chevron_right_black_24dp, bHideBar, false);
    }
  }

  public static void changeButtonBar(Context context, LinearLayout lButtonsOut, LinearLayout lButtonsIn, HideDirection hd)
  {
    Crashlytics.log(Log.DEBUG, "ViewUtils", "changeButtonBar");

    Animation outAnimation;
    Animation inAnimation;

    // For example, LeftRight slides the old bar out to the left and the new one in from the right.
    // Down, and any value not listed, uses the downward pair.
    if (hd == HideDirection.Left)
    {
      outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);
      inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
    }
    else if (hd == HideDirection.Right)
    {
      outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
      inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
    }
    else if (hd == HideDirection.Up)
    {
      outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_up);
      inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_up);
    }
    else if (hd == HideDirection.LeftRight)
    {
      outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);
      inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
    }
    else if (hd == HideDirection.RightLeft)
    {
      outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
      inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
    }
    else if (hd == HideDirection.UpDown)
    {
      outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_up);
      inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_down);
    }
    else if (hd == HideDirection.DownUp)
    {
      outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_down);
      inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_up);
    }
    else
    {
      outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_down);
      inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_down);
    }

    // Each bar's visibility is set right after its animation starts, so the final state does not
    // wait for the animation to end.
    lButtonsOut.startAnimation(outAnimation);
    lButtonsOut.setVisibility(View.INVISIBLE);
    lButtonsIn.startAnimation(inAnimation);
    lButtonsIn.setVisibility(View.VISIBLE);
  }

  /**
   * Converts the Surface.ROTATION_* constant of the default display to degrees; any unrecognised
   * value yields 0.
   */
  public static int getRotation(Context context)
  {
    final int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
        .getRotation();
    switch (rotation)
    {
      case Surface.ROTATION_0:
        return 0;

      case Surface.ROTATION_90:
        return 90;

      case Surface.ROTATION_180:
        return 180;

      case Surface.ROTATION_270:
        return 270;
    }

    return 0;
  }

  public static int getOrientation(Context context)
  {
    // A rotation of 0 or 180 degrees counts as portrait, and 90 or 270 as landscape. This is
    // judged from rotation, not screen size, so a device whose natural orientation is landscape
    // reports ORIENTATION_PORTRAIT at rotation 0.
    return ((ViewUtils.getRotation(context) == 0) || (ViewUtils.getRotation(context) == 180))
        ? ORIENTATION_PORTRAIT : ORIENTATION_LANDSCAPE;
  }

  /**
   * Shared by all callers. The counter starts at 1 and rolls back to 1, so returned ids always
   * stay between 1 and 0x00FFFFFF and are never 0.
   */
  private static final AtomicInteger nextViewId = new AtomicInteger(1);

  /**
   * Generate a value suitable for use in {@link View#setId(int)}.
   * This value will not collide with ID values generated at build time by aapt for R.id.
   *
   * @return a generated ID value
   */
  public static int generateViewId()
  {
    // The loop retries until compareAndSet succeeds, so concurrent callers never receive the same
    // value from one step. The old value is returned and the stored one moves past it; for
    // example, a stored 0x00FFFFFF is returned and 1 is stored.
    for (; ; )
    {
      int result = ViewUtils.nextViewId.get();
      // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
      int newValue = result + 1;
      if (newValue > 0x00FFFFFF)
        newValue = 1; // Roll over to 1, not 0.
      if (ViewUtils.nextViewId.compareAndSet(result, newValue))
        return result;
    }
  }
}
