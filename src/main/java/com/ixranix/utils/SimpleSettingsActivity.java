/*
 * Shows the general preference screen, tinted with the current theme's colors, and closes itself
 * when the theme preference changes. onCreate loads the preferences and registers this activity as
 * a listener on the default shared preferences, and onDestroy unregisters it. The change callback
 * logs the chosen theme to Answers before finishing.
 */
package com.ixranix.utils;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class SimpleSettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
  @Override protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    addPreferencesFromResource(R.xml.pref_general);
    // This registration pairs with the unregister in onDestroy; it watches the same store from
    // which ThemeUtils reads "pref_theme".
    PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

    getListView().setBackgroundColor(ThemeUtils.getColorFromName(this, "primary_medium"));
    ThemeUtils.setStatusBarColor(this);
  }

  @Override protected void onDestroy()
  {
    PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    super.onDestroy();
  }

  @SuppressWarnings("deprecation")
  @Override protected boolean isValidFragment(String fragmentName)
  {
    return true;
  }

  @Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
  {
    if (key.equals("pref_theme"))
    {
      // Only the theme key reaches here; an absent value is reported as "default", the same
      // fallback ThemeUtils uses.
      Answers.getInstance().logCustom(new CustomEvent("Theme").putCustomAttribute("Theme", sharedPreferences.getString(key, "default")));
      finish();
    }
  }
}
