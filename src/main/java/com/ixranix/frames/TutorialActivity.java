/*
 * Fills the AppIntro pager with four slides, each with a title, a detail text and an image, all on
 * the theme's primary colour. The parent is the project's own utils TutorialActivity, which shares
 * this class's simple name, so it is written out in full.
 */
package com.ixranix.frames;

import android.os.Bundle;

import com.github.paolorotolo.appintro.AppIntroFragment;
import com.ixranix.utils.ColorUtils;

/**
 * The app's tutorial: one slide for each step, with the texts of the step's tour.
 */
public class TutorialActivity extends com.ixranix.utils.TutorialActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent is set up first, so that the slides are added to a ready pager.
        super.onCreate(savedInstanceState);
        // Read once and shared by every slide; ColorUtils gives 0 when the theme lacks the
        // attribute.
        int color = ColorUtils.fetchColor(this, R.attr.colorPrimary);
        // AppIntro shows slides in the order addSlide is called, so this one comes first.
        addSlide(AppIntroFragment.newInstance(getString(R.string.frameContentTitle4),
                getString(R.string.frameContentDetail4), R.drawable.foto1, color));
        addSlide(AppIntroFragment.newInstance(getString(R.string.frameContentTitle13),
                getString(R.string.frameContentDetail13), R.drawable.ic_stub, color));
        addSlide(AppIntroFragment.newInstance(getString(R.string.frameContentTitle22),
                getString(R.string.frameContentDetail22), R.drawable.a_hair01, color));
        addSlide(AppIntroFragment.newInstance(getString(R.string.frameContentTitle33),
                getString(R.string.frameContentDetail33), R.drawable.company_icon, color));
    }
}
