/*
 * Maps the "pref_theme" string in the default shared preferences to style and color resources.
 * getThemeStyle picks an activity style (type 0) or an alert dialog style (any other type) from a
 * fixed list of names, falling back to the unsuffixed AppTheme and AlertDialogCustom styles;
 * onActivityCreateSetTheme and getAlertDialogTheme are thin wrappers over it. getColorFromName
 * builds a color resource name by prefixing the theme name, and setStatusBarColor uses it for the
 * status bar. checkTheme reads the theme an activity currently uses by reflection, compares it
 * with the preferred one and restarts the activity when they differ.
 */
package com.ixranix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ThemeUtils
{
  private static String themeName = "default";

  /**
   * Style attributes only affect views inflated after setTheme, so this belongs before the
   * activity sets its content view.
   */
  public static void onActivityCreateSetTheme(Activity activity)
  {
    activity.setTheme(getThemeStyle(activity, 0));
  }

  public static void setStatusBarColor(Activity activity)
  {
    // The system-bar flag and setStatusBarColor exist only from Lollipop, so older devices keep
    // their default status bar.
    if (ApiUtils.isCompatWith(Build.VERSION_CODES.LOLLIPOP))
    {
      Window window = activity.getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(ThemeUtils.getColorFromName(activity, "primary_dark"));
    }
  }

  public static void checkTheme(Activity activity)
  {
    int resid = getActivityThemeResId(activity);
    // A resid of 0 means the reflective lookup produced nothing, and then the activity is left
    // alone. Otherwise finish followed by startActivity on the same class recreates it with a
    // fresh onCreate.
    if ((resid != 0) && (getThemeStyle(activity, 0) != resid))
    {
      activity.finish();
      activity.startActivity(new Intent(activity, activity.getClass()));
    }
  }

  public static int getAlertDialogTheme(Context context)
  {
    return getThemeStyle(context, 1);
  }

  /**
   * For theme "green" and name "primary_dark" the lookup is the color resource
   * "green_primary_dark"; for "default" it is plain "primary_dark".
   */
  public static int getColorFromName(Context context, String name)
  {
    String themeName = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_theme", "default");
    if (!themeName.equals("default"))
      return ContextCompat.getColor(context, context.getResources().getIdentifier(themeName + "_" + name, "color", context.getPackageName()));
    else
      return ContextCompat.getColor(context, context.getResources().getIdentifier(name, "color", context.getPackageName()));
  }

  /**
   * A type of 0 selects the AppTheme_* activity style, and any other value selects the
   * AlertDialogCustom_* dialog style. An unknown name, or "default", falls through to the
   * unsuffixed pair. Example: "teal" with type 1 gives R.style.AlertDialogCustom_teal.
   */
  private static int getThemeStyle(Context context, int type)
  {
    int theme;
    String themeName = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_theme", "default");
    if (themeName.equals("blue"))
      theme = (type == 0) ? R.style.AppTheme_blue : R.style.AlertDialogCustom_blue;
    else if (themeName.equals("grey"))
      theme = (type == 0) ? R.style.AppTheme_grey : R.style.AlertDialogCustom_grey;
    else if (themeName.equals("dark_grey"))
      theme = (type == 0) ? R.style.AppTheme_dark_grey : R.style.AlertDialogCustom_dark_grey;
    else if (themeName.equals("green"))
      theme = (type == 0) ? R.style.AppTheme_green : R.style.AlertDialogCustom_green;
    else if (themeName.equals("brown"))
      theme = (type == 0) ? R.style.AppTheme_brown : R.style.AlertDialogCustom_brown;
    else if (themeName.equals("blue_gray"))
      theme = (type == 0) ? R.style.AppTheme_blue_gray : R.style.AlertDialogCustom_blue_gray;
    else if (themeName.equals("orange"))
      theme = (type == 0) ? R.style.AppTheme_orange : R.style.AlertDialogCustom_orange;
    else if (themeName.equals("lime"))
      theme = (type == 0) ? R.style.AppTheme_lime : R.style.AlertDialogCustom_lime;
    else if (themeName.equals("light_blue"))
      theme = (type == 0) ? R.style.AppTheme_light_blue : R.style.AlertDialogCustom_light_blue;
    else if (themeName.equals("red"))
      theme = (type == 0) ? R.style.AppTheme_red : R.style.AlertDialogCustom_red;
    else if (themeName.equals("teal"))
      theme = (type == 0) ? R.style.AppTheme_teal : R.style.AlertDialogCustom_teal;
    else
      theme = (type == 0) ? R.style.AppTheme : R.style.AlertDialogCustom;
    return theme;
  }

  /**
   * Calls Context.getThemeResId by reflection; getMethod finds only public methods. Any failure,
   * including a null result whose unboxing throws, leaves the result at 0, which checkTheme treats
   * as unknown.
   */
  private static int getActivityThemeResId(Activity activity)
  {
    int themeid = 0;
    try
    {
      Method method = Context.class.getMethod("getThemeResId");
      method.setAccessible(true);
      themeid = ((Integer) method.invoke(activity));
    }
    catch (NoSuchMethodException e)
    {
    }
    catch (IllegalAccessException e)
    {
    }
    catch (IllegalArgumentException e)
    {
    }
    catch (InvocationTargetException e)
    {
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    return themeid;
  }
}
