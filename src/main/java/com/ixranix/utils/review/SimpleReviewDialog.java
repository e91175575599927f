/*
 * Shows a single review prompt with a title and icon. The positive button opens the app's store
 * page and disables further prompts; the negative button resets the call counter. show and
 * showAfter skip the dialog when the persisted "disabled" flag is set, and showAfter shows it only
 * every given number of calls. That flag lives in the same preferences file and under the same key
 * as in ReviewDialog, so disabling either dialog stops both.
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

public class SimpleReviewDialog implements DialogInterface.OnClickListener {

    /**
     * Same package-named preferences file that ReviewDialog uses.
     */
    SharedPreferences prefs;
    private final Context context;
    private TextView messageText;
    private AlertDialog dialog;
    private ReviewListener reviewListener;

    public SimpleReviewDialog(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Rebuilt on every show, so the dialog field compared in onClick is always the latest
     * instance.
     */
    private void buildDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, ThemeUtils.getAlertDialogTheme(context));

        View dialogView = LayoutInflater.from(context).inflate(R.layout.review_dialog, null);
        String message = context.getResources().getString(R.string.tVote2);
        messageText = dialogView.findViewById(R.id.text_content);
        messageText.setText(message);

        // The negative button takes its label from the tReviewYesBNeu resource but is handled in
        // onClick as "Later", which resets the counter without disabling.
        dialog = dialogBuilder.setView(dialogView)
                .setTitle(context.getResources().getString(R.string.tVote1))
                .setIcon(R.drawable.vista_networking_emoticon_128)
                .setNegativeButton(context.getResources().getString(R.string.tReviewYesBNeu), this)
                .setPositiveButton(context.getResources().getString(R.string.tReviewBYes), this).create();
    }

    /**
     * Public, unlike ReviewDialog's version, so callers can turn prompting off directly; it sets
     * the flag that show and showAfter check.
     */
    public void disable() {
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("disabled", true);
        e.apply();
    }

    /**
     * Same two-step launch as ReviewDialog: the tApp URI first, then the tAppWeb URI, then a log
     * entry and a toast.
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
     * Muestra el diálogo de comentarios
     *
     * @return si se ha mostrado el diálogo
     */
    public boolean show() {
        if (!prefs.getBoolean("disabled", false)) {
            buildDialog();
            dialog.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Muestra el diálogo de comentarios tras pasar el número de entradas dado
     *
     * @param acceses número de entradas para mostrar el diálogo
     * @return si se ha mostrado el diálogo
     */
    public boolean showAfter(int acceses) {
        if (!prefs.getBoolean("disabled", false)) {
            SharedPreferences.Editor e = prefs.edit();
            // A separate counter key, so calls counted here do not advance ReviewDialog's counter,
            // although the disabled flag is shared.
            final int numOfAccess = prefs.getInt("numOfAccessSimpleReviewDialog", 0);
            e.putInt("numOfAccessSimpleReviewDialog", numOfAccess + 1);
            e.apply();

            // Example with acceses 3: calls write 1, 2 and 3, the third shows the dialog and
            // resets to 0, so the next showing comes three calls later.
            if (numOfAccess + 1 >= acceses) {
                buildDialog();
                dialog.show();
                // Reuses the same editor after its first apply; this second write overrides the
                // increment just stored.
                e.putInt("numOfAccessSimpleReviewDialog", 0);
                e.apply();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Only one dialog exists here, so the equals check just guards against clicks from another
        // DialogInterface.
        if (dialogInterface.equals(dialog)) {
            if (i == DialogInterface.BUTTON_POSITIVE) {
                openStore();
                disable();
                Answers.getInstance().logCustom(new CustomEvent("VoteDialog")
                        .putCustomAttribute("Result", "Good review"));
            } else if (i == DialogInterface.BUTTON_NEGATIVE) {
                // Resets the counter for "Later"; this also matters when the dialog was opened
                // through show, which does not touch the counter.
                SharedPreferences.Editor e = prefs.edit();
                e.putInt("numOfAccessSimpleReviewDialog", 0);
                e.apply();
                Answers.getInstance().logCustom(new CustomEvent("VoteDialog")
                        .putCustomAttribute("Result", "Later"));
            }
            dialog.hide();
            // Called for every button, after the dialog is hidden, with the raw DialogInterface
            // button constant.
            if (reviewListener != null) {
                reviewListener.onReview(i);
            }

        }

    }

    /**
     * Returns this for chaining before show or showAfter.
     */
    public SimpleReviewDialog setReviewListener(ReviewListener reviewListener) {
        this.reviewListener = reviewListener;
        return this;
    }
}
