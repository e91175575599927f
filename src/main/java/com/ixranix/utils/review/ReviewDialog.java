/*
 * Runs a two-step review prompt. A first dialog asks whether the user will review the app, and its
 * answer opens a second dialog. From the positive path, that dialog opens the store page; from the
 * negative path, it sends a feedback email. Either second dialog can also postpone the prompt or
 * turn it off. All dialogs route their buttons to this object's onClick, which tells them apart by
 * comparing against the stored dialog fields. show and showAfter gate everything on a persisted
 * "disabled" flag, and showAfter also counts calls in a persisted counter.
 */
package com.ixranix.utils.review;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ixranix.utils.R;
import com.ixranix.utils.ThemeUtils;

public class ReviewDialog implements DialogInterface.OnClickListener {

    /**
     * Preferences file named after the app package; SimpleReviewDialog opens the same file and
     * uses the same "disabled" key, so disabling either dialog also stops the other.
     */
    SharedPreferences prefs;
    private final Context context;
    private TextView messageText;
    /**
     * Overwritten by every build method, so this field and messageText only hold the view of the
     * most recently built dialog.
     */
    private View dialogView;
    private String supportEmail;
    /**
     * These three dialogs are rebuilt right before each is shown, and onClick matches the clicked
     * dialog against them by equals.
     */
    private AlertDialog firstDialog;
    private AlertDialog positiveDialog;
    private AlertDialog negativeDialog;
    private NegativeReviewListener negativeListener;
    private ReviewListener reviewListener;

    /**
     * Only stores its arguments and opens the preferences; no dialog is built until show or
     * showAfter.
     */
    public ReviewDialog(Context context, String supportEmail) {
        this.context = context;
        this.prefs = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        this.supportEmail = supportEmail;
    }

    /**
     * The message is a string resource, a space, the app name and "?"; both buttons send their
     * clicks to onClick.
     */
    private void buildFirstDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, ThemeUtils.getAlertDialogTheme(context));

        dialogView = LayoutInflater.from(context).inflate(R.layout.review_dialog, null);
        String message = context.getResources().getString(R.string.tReviewT) + " " + context.getResources().getString(R.string.app_name)+"?";
        messageText = dialogView.findViewById(R.id.text_content);
        messageText.setText(message);

        firstDialog = dialogBuilder.setView(dialogView)
                .setNegativeButton(context.getResources().getString(R.string.tReviewBNo), this)
                .setPositiveButton(context.getResources().getString(R.string.tReviewBYes), this).create();
    }

    /**
     * Three buttons: in onClick, positive opens the store, negative postpones and neutral
     * disables.
     */
    private void buildYesDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, ThemeUtils.getAlertDialogTheme(context));

        dialogView = LayoutInflater.from(context).inflate(R.layout.review_dialog, null);
        messageText = dialogView.findViewById(R.id.text_content);
        messageText.setText(context.getResources().getString(R.string.tReviewYesT));
        positiveDialog = dialogBuilder
                .setView(dialogView)
                .setNegativeButton(context.getResources().getString(R.string.tReviewYesBNeg), this)
                .setPositiveButton(context.getResources().getString(R.string.tReviewYesBPos), this)
                .setNeutralButton(context.getResources().getString(R.string.tReviewYesBNeu), this).create();
    }

    /**
     * Uses the same button labels as the positive-path dialog, but in onClick its positive button
     * sends the feedback email instead of opening the store.
     */
    private void buildNoDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, ThemeUtils.getAlertDialogTheme(context));

        dialogView = LayoutInflater.from(context).inflate(R.layout.review_dialog, null);
        messageText = dialogView.findViewById(R.id.text_content);
        messageText.setText(context.getResources().getString(R.string.tReviewNoT));
        negativeDialog = dialogBuilder
                .setView(dialogView)
                .setNegativeButton(context.getResources().getString(R.string.tReviewYesBNeg), this)
                .setPositiveButton(context.getResources().getString(R.string.tReviewYesBPos), this)
                .setNeutralButton(context.getResources().getString(R.string.tReviewYesBNeu), this).create();
    }

    /**
     * apply writes asynchronously, and the flag is read by show and showAfter before any dialog is
     * built.
     */
    private void disableReviews() {
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("disabled", true);
        e.apply();
    }

    /**
     * Tries a URI built from the tApp resource plus the package name first. If no activity can
     * handle it, it falls back to the tAppWeb resource plus the package name. If that also fails,
     * the exception is logged and a short toast is shown.
     */
    private void openStore() {
        String referencedPackage = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(context.getResources().getString(R.string.tApp) + referencedPackage
                    )));
        } catch (ActivityNotFoundException anfe) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(context.getResources().getString(R.string.tAppWeb) + referencedPackage
                        )));
            } catch (ActivityNotFoundException anfe2) {
                Crashlytics.logException(anfe2);
                Toast.makeText(context, context.getResources().getString(R.string.eErrorMarket), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Any exception while starting the chooser is caught, logged and reported with a toast, so a
     * device without a mail app does not crash.
     */
    private void sendFeedbackEmail() {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle email messages.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{supportEmail});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App Report (" + context.getPackageName() + ")");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");

            context.startActivity(Intent.createChooser(emailIntent, context.getResources().getString(R.string.tEnviarCorreo)));
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            Toast.makeText(context, context.getResources().getString(R.string.eErrorCorreo), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Muestra la primera pantalla de comentarios
     *
     * @return si se ha mostrado el diálogo
     */
    public boolean show() {
        // Unlike showAfter, this ignores and leaves untouched the access counter.
        if (!prefs.getBoolean("disabled", false)) {
            buildFirstDialog();
            firstDialog.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Muestra la primera pantalla de comentarios tras pasar el número de entradas dado
     *
     * @param acceses número de entradas para mostrar el diálogo
     * @return si se ha mostrado el diálogo
     */
    public boolean showAfter(int acceses) {
        if (!prefs.getBoolean("disabled", false)) {
            SharedPreferences.Editor e = prefs.edit();
            // Example with acceses 3: stored values 0, 1 and 2 become 1, 2 and 3, and only the
            // third call reaches the threshold.
            final int numOfAccess = prefs.getInt("numOfAccess", 0);
            e.putInt("numOfAccess", numOfAccess + 1);
            e.apply();

            // The counter is not reset here, so once it reaches the threshold every later call
            // shows the dialog again, until "Later" resets it to 0 or reviews are disabled. An
            // acceses of 1 or less shows the dialog on the first call.
            if (numOfAccess + 1 >= acceses) {
                buildFirstDialog();
                firstDialog.show();
                return true;
            }
        }
        return false;
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // A button on the first dialog opens the matching second dialog before the first is
        // hidden, so there is no moment with no dialog visible.
        if (dialogInterface.equals(firstDialog)) {
            if (i == DialogInterface.BUTTON_POSITIVE) {
                buildYesDialog();
                positiveDialog.show();
            } else if (i == DialogInterface.BUTTON_NEGATIVE) {
                buildNoDialog();
                negativeDialog.show();
            }
            firstDialog.hide();

        } else if (dialogInterface.equals(positiveDialog)) {
            if (i == DialogInterface.BUTTON_POSITIVE) {
                openStore();
                disableReviews();
                Answers.getInstance().logCustom(new CustomEvent("VoteDialog")
                        .putCustomAttribute("Result", "Good review"));
            } else if (i == DialogInterface.BUTTON_NEGATIVE) {
                // Resetting the counter makes showAfter count from zero again before the next
                // prompt.
                SharedPreferences.Editor e = prefs.edit();
                e.putInt("numOfAccess", 0);
                e.apply();
                Answers.getInstance().logCustom(new CustomEvent("VoteDialog")
                        .putCustomAttribute("Result", "Later"));
            } else if (i == DialogInterface.BUTTON_NEUTRAL) {
                disableReviews();
                Answers.getInstance().logCustom(new CustomEvent("VoteDialog")
                        .putCustomAttribute("Result", "Never"));
            }
            positiveDialog.hide();
            // Called after hiding for every button on this dialog, including ones handled above
            // with side effects.
            if (reviewListener != null) {
                reviewListener.onReview(i);
            }
        } else if (dialogInterface.equals(negativeDialog)) {
            if (i == DialogInterface.BUTTON_POSITIVE) {
                sendFeedbackEmail();
                disableReviews();
                Answers.getInstance().logCustom(new CustomEvent("VoteDialog")
                        .putCustomAttribute("Result", "Bad review"));
            } else if (i == DialogInterface.BUTTON_NEGATIVE) {
                SharedPreferences.Editor e = prefs.edit();
                e.putInt("numOfAccess", 0);
                e.apply();
                Answers.getInstance().logCustom(new CustomEvent("VoteDialog")
                        .putCustomAttribute("Result", "Later"));
            } else if (i == DialogInterface.BUTTON_NEUTRAL) {
                disableReviews();
                Answers.getInstance().logCustom(new CustomEvent("VoteDialog")
                        .putCustomAttribute("Result", "Never"));
            }
            negativeDialog.hide();
            // Mirrors the positive path: the listener gets the raw button constant after the
            // dialog is hidden.
            if (this.negativeListener != null) {
                this.negativeListener.onNegativeReview(i);
            }
        }

    }

    /**
     * Returns this so setters can be chained before show.
     */
    public ReviewDialog setNegativeReviewListener(NegativeReviewListener negativeListener) {
        this.negativeListener = negativeListener;
        return this;
    }

    public ReviewDialog setReviewListener(ReviewListener reviewListener) {
        this.reviewListener = reviewListener;
        return this;
    }
}
