/*
 * Maps the option-menu item ids of a host FragmentActivity to actions: the settings screen, the
 * ShareUtils helpers for sharing, rating and more apps, an about or tutorial activity that the
 * caller supplies, and a multi-step exit. On exit a review dialog is shown first, with this object
 * as its listener. Whichever way the review ends, any button other than positive leads to
 * showPromotedOrExit, which either shows the promoted-apps dialog or finishes the activity.
 */
package com.ixranix.utils;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ixranix.utils.review.NegativeReviewListener;
import com.ixranix.utils.review.ReviewDialog;
import com.ixranix.utils.review.ReviewListener;
import com.ixranix.utils.review.SimpleReviewDialog;

// Clase para procesar las opciones del menu: reutilizable
public class MenuOpciones implements NegativeReviewListener, ReviewListener {
    private final FragmentActivity activity;        // Actividad padre
    /**
     * Null until setAboutActivity is called; while it is null, the about item is still reported as
     * handled but opens nothing.
     */
    private Class aboutActivity = null;             // Clase mostrar info de la actividad
    /**
     * Same rule as aboutActivity, for the help item.
     */
    private Class tutorialActivity = null;          // Clase tutorial

    public MenuOpciones(FragmentActivity cont) {activity = cont;}
    // Definir la actividad info

    public void setAboutActivity(Class cls) {
        aboutActivity = cls;
    }
    // Definir la actividad tutorial
    public void setTutorialActivity(Class cls) {tutorialActivity = cls;}

    // Procesar las opciones del menu del micromenu o menu principal de la actividad
    public boolean procesaOpcion(MenuItem item) {
        Crashlytics.log(Log.DEBUG, "MenuOpciones", "procesaOpcion");
        // Each branch compares the item id. An unmatched id returns false so the caller can pass
        // the item on, while every matched id returns true, even one that did nothing.
        if (item.getItemId()==R.id.menu_config) {
            Crashlytics.log(Log.DEBUG, "MenuOpciones", "procesaOpcion: menu_config");
            Answers.getInstance().logCustom(new CustomEvent("Settings"));
            Intent intent = new Intent(activity, SimpleSettingsActivity.class);
            activity.startActivity(intent);
        } else if (item.getItemId()==R.id.menu_recomendar) {
            Crashlytics.log(Log.DEBUG, "MenuOpciones", "procesaOpcion: menu_recomendar");
            ShareUtils.recommend(activity);
        } else if (item.getItemId()==R.id.menu_votar) {
            Crashlytics.log(Log.DEBUG, "MenuOpciones", "procesaOpcion: menu_votar");
            ShareUtils.vote(activity);
        } else if (item.getItemId()==R.id.menu_masapp) {
            Crashlytics.log(Log.DEBUG, "MenuOpciones", "procesaOpcion: menu_masapp");
            ShareUtils.moreApp(activity);
        } else if (item.getItemId()==R.id.menu_about) {
            if (aboutActivity != null) {
                Crashlytics.log(Log.DEBUG, "MenuOpciones", "procesaOpcion: menu_about");
                Answers.getInstance().logCustom(new CustomEvent("About"));
                Intent intent = new Intent(activity, aboutActivity);
                activity.startActivity(intent);
            }
        } else if (item.getItemId()==R.id.menu_ayuda) {
            if (tutorialActivity != null) {
                Crashlytics.log(Log.DEBUG, "MenuOpciones", "procesaOpcion: menu_ayuda");
                Answers.getInstance().logCustom(new CustomEvent("Help").putCustomAttribute("Type", "General"));
                Intent intent = new Intent(activity, tutorialActivity);
                activity.startActivity(intent);
            }
        } else if (item.getItemId()==R.id.menu_salir) {
            Crashlytics.log(Log.DEBUG, "MenuOpciones", "procesaOpcion: menu_salir");
            Answers.getInstance().logCustom(new CustomEvent("Exit"));
            // A boolean resource picks the dialog: the full ReviewDialog, which also reports a
            // negative review to this object, or SimpleReviewDialog, which only reports the review
            // result.
            if (activity.getResources().getBoolean(R.bool.advancedReviewDialog)) {
                ReviewDialog review = new ReviewDialog(activity, "reviews@mail.example");
                review.setReviewListener(this);
                review.setNegativeReviewListener(this);
                // When show() returns false, no dialog appeared and no callback will come, so the
                // exit path runs at once instead of waiting for onReview.
                if (!review.show())
                    showPromotedOrExit();
            } else {
                SimpleReviewDialog review = new SimpleReviewDialog(activity);
                review.setReviewListener(this);
                if (!review.show())
                    showPromotedOrExit();
            }
        } else
            return false;
        return true;
    }

    // Mostrar las aplicaciones promocionadas o terminar la actividad
    private void showPromotedOrExit() {
        // When promoted apps are enabled, the host activity itself must implement
        // PromotedAppDialogListener, because it is cast to it here and receives the dialog's
        // clicks; otherwise the activity just finishes.
        if (activity.getResources().getBoolean(R.bool.promotedapp)) {
            PromotedAppDialog dialog = new PromotedAppDialog(activity);
            dialog.setListener((PromotedAppDialog.PromotedAppDialogListener) activity);
            dialog.show();
        } else
            activity.finish();
    }

    /**
     * The positive button ends the activity directly and skips the promoted-apps step; any other
     * button value goes through showPromotedOrExit.
     */
    @Override
    public void onReview(int iButton) {
        if (iButton==AlertDialog.BUTTON_POSITIVE)
            activity.finish();
        else
            showPromotedOrExit();
    }

    /**
     * Same outcome as onReview, for the negative-review path of ReviewDialog.
     */
    @Override
    public void onNegativeReview(int iButton) {
        if (iButton==AlertDialog.BUTTON_POSITIVE)
            activity.finish();
        else
            showPromotedOrExit();
    }
}
