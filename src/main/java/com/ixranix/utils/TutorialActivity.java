/*
 * Runs the AppIntro tutorial and records that it has been seen. Skip, done and back each set
 * "tutorialEnabled" to false in the default shared preferences and log an Answers event naming how
 * the user left. Each then calls the AppIntro handler and finishes the activity.
 */
package com.ixranix.utils;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.github.paolorotolo.appintro.AppIntro;

public class TutorialActivity extends AppIntro {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onSkipPressed(Fragment currentFragment) {
    // apply updates the in-memory preferences at once and writes to disk in the background, so
    // readers in the app see the flag as soon as this returns.
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
    editor.putBoolean("tutorialEnabled", false);
    editor.apply();

    Answers.getInstance().logCustom(new CustomEvent("MaterialTutorial").putCustomAttribute("Exit", "Skip"));
    super.onSkipPressed(currentFragment);
    finish();
  }

  @Override
  public void onDonePressed(Fragment currentFragment) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
    editor.putBoolean("tutorialEnabled", false);
    editor.apply();

    Answers.getInstance().logCustom(new CustomEvent("MaterialTutorial").putCustomAttribute("Exit", "Done"));
    super.onDonePressed(currentFragment);
    finish();
  }

  /**
   * Leaving with back is logged with the same "Skip" attribute as onSkipPressed, so the two exits
   * cannot be told apart in the event.
   */
  @Override
  public void onBackPressed() {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
    editor.putBoolean("tutorialEnabled", false);
    editor.apply();

    Answers.getInstance().logCustom(new CustomEvent("MaterialTutorial").putCustomAttribute("Exit", "Skip"));
    super.onBackPressed();
    finish();
  }

  @Override
  public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
    super.onSlideChanged(oldFragment, newFragment);
  }
}
