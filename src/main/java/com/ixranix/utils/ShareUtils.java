/*
 * Static helpers that turn one user action into an Android intent or a Facebook SDK dialog:
 * sending an image, mailing feedback, posting a link, opening the promoted-apps address, rating
 * the app and inviting friends. Most follow one pattern: log a Crashlytics breadcrumb, start the
 * intent and record an Answers event with Result OK. On ActivityNotFoundException they instead log
 * the exception, show a short toast and record Result Failed. Addresses come from string
 * resources, and some have the package name appended.
 */
package com.ixranix.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.File;

// Funciones que realizar con compartir imagen, voto, etc.
public class ShareUtils {

    // Enviar la imagen seleccionada mediante email, whatsapp, etc.
    // Necesita para poder crear el intent la ruta completa del fichero
    public static void send(Activity activity, final String sPicture){
        Crashlytics.log(Log.DEBUG, "ShareUtils", "send");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.tEnviaImagenT));
        // The stream URI is built from a File, so sPicture must be a full path; the
        // read-permission flag lets the receiving app open that URI.
        intent.putExtra(Intent.EXTRA_STREAM, FileUtils.getSharedUri(activity, new File(sPicture)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The body joins tEnviaImagenD1, a space, the app name, tEnviaImagenD2 and the package
        // name; only the first two parts are separated by a space.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.tEnviaImagenD1)
                + " " + activity.getResources().getString(R.string.app_name)
                + activity.getResources().getString(R.string.tEnviaImagenD2)
                + activity.getPackageName());
        // The chooser lets the user pick the receiving app; the failure branch runs only if
        // starting it throws ActivityNotFoundException.
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.tEnviarCorreo)));
            Answers.getInstance().logCustom(new CustomEvent("Send").putCustomAttribute("Result", "OK"));
        } catch (ActivityNotFoundException e) {
            Crashlytics.log(Log.DEBUG, "ShareUtils", "send: exception: " + e.getMessage());
            Crashlytics.logException(e);
            //Si no ha sido posible mostrar un error
            Toast.makeText(activity, activity.getResources().getString(R.string.eErrorCorreo),
                    Toast.LENGTH_SHORT).show();
            Answers.getInstance().logCustom(new CustomEvent("Send").putCustomAttribute("Result", "Failed"));
        }
    }

    // Enviar comentarios por correo a la dirección indicada
    public static void sendFeedback(Activity activity, String email) {
        Crashlytics.log(Log.DEBUG, "ShareUtils", "send");
        // ACTION_SENDTO with a mailto URI limits the choice to apps that handle mail, and the same
        // address is also passed as EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", email, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.tEnviarCorreo)));
            Answers.getInstance().logCustom(new CustomEvent("Feedback").putCustomAttribute("Result", "OK"));
        } catch (ActivityNotFoundException e) {
            Crashlytics.log(Log.DEBUG, "ShareUtils", "send: exception: " + e.getMessage());
            Crashlytics.logException(e);
            //Si no ha sido posible mostrar un error
            Toast.makeText(activity, activity.getResources().getString(R.string.eErrorCorreo),
                    Toast.LENGTH_SHORT).show();
            Answers.getInstance().logCustom(new CustomEvent("Feedback").putCustomAttribute("Result", "Failed"));
        }
    }

    /**
     * Uses the Facebook share dialog with the tAppWeb address plus the package name when
     * ApiUtils.isCompatWith passes. Otherwise it opens the tFacebook address as a plain view
     * intent. Only that fallback catches ActivityNotFoundException and records Result Failed.
     */
    public static void publishFacebook(Activity activity) {
        Crashlytics.log(Log.DEBUG, "ShareUtils", "publishFacebook");
        if (ApiUtils.isCompatWith(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
            // En versiones compatibles se usa el dialogo de Facebook
            ShareDialog.show(activity, new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(activity.getResources().getString(R.string.tAppWeb) + activity.getPackageName()))
                    .build());
            Answers.getInstance().logCustom(new CustomEvent("Like").putCustomAttribute("Result", "Facebook"));
        } else {// si no, se abre desde el navegador
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(activity.getResources().getString(R.string.tFacebook))));
                Answers.getInstance().logCustom(new CustomEvent("Like").putCustomAttribute("Result", "Web"));
            } catch (ActivityNotFoundException e) {
                Crashlytics.log(Log.DEBUG, "ShareUtils", "procesaOpcion: publishFacebook: exception" + e.getMessage());
                Crashlytics.logException(e);
                Toast.makeText(activity, activity.getResources().getString(R.string.eFacebook),
                        Toast.LENGTH_SHORT).show();
                Answers.getInstance().logCustom(new CustomEvent("Like").putCustomAttribute("Result", "Failed"));
            }
        }
    }

    // Mostrar la lista de aplicaciones promocionadas
    public static void moreApp(Activity activity) {
        Crashlytics.log(Log.DEBUG, "ShareUtils", "moreApp");
        try {
            Intent intent;
            // Opens tLinks, the same address that PromotedAppDialog opens from its positive
            // button.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getResources().getString(R.string.tLinks)));
            activity.startActivity(intent);
            Answers.getInstance().logCustom(new CustomEvent("MoreApp").putCustomAttribute("Result", "OK"));
        } catch (ActivityNotFoundException e) {
            Crashlytics.log(Log.DEBUG, "ShareUtils", "procesaOpcion: menu_masapp: exception: " + e.getMessage());
            Crashlytics.logException(e);
            Toast.makeText(activity, activity.getResources().getString(R.string.eErrorMarket),
                    Toast.LENGTH_SHORT).show();
            Answers.getInstance().logCustom(new CustomEvent("MoreApp").putCustomAttribute("Result", "Failed"));
        }
    }

    // Mostrar en Google Play para que valoren la aplicación
    public static void vote(Activity activity) {
        Crashlytics.log(Log.DEBUG, "ShareUtils", "vote");
        try {
            // The address is tApp with the package name appended, so it targets this app.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse(activity.getResources().getString(R.string.tApp) + activity.getPackageName())));
            // Registrar que se ha realizado el voto
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            // voteDone is written only after startActivity returns without throwing, so a failed
            // launch leaves the flag unchanged; apply() writes it in the background.
            editor.putBoolean("voteDone", true);
            editor.apply();
            Answers.getInstance().logCustom(new CustomEvent("Vote").putCustomAttribute("Result", "OK"));
        } catch (ActivityNotFoundException e) {
            Crashlytics.log(Log.DEBUG, "ShareUtils", "procesaOpcion: menu_votar: exception" + e.getMessage());
            Crashlytics.logException(e);
            Toast.makeText(activity, activity.getResources().getString(R.string.eErrorMarket),
                    Toast.LENGTH_SHORT).show();
            Answers.getInstance().logCustom(new CustomEvent("Vote").putCustomAttribute("Result", "Failed"));
        }
    }

    // Dialogos de Facebook para recomendar la app
    public static void recommend(Activity activity) {
        Crashlytics.log(Log.DEBUG, "ShareUtils", "recommend");
        // Both checks must pass for anything to happen. When either fails, the method returns
        // without a toast or an Answers event.
        if (ApiUtils.isCompatWith(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
            if (AppInviteDialog.canShow()) {
                AppInviteDialog.show(activity, new AppInviteContent.Builder()
                        .setApplinkUrl(activity.getResources().getString(R.string.facebook_app_link_url))
                        .setPreviewImageUrl(activity.getResources().getString(R.string.facebook_app_link_image))
                        .build());
                Answers.getInstance().logCustom(new CustomEvent("Recommend").putCustomAttribute("Result", "Facebook Invites OK"));
            }
        }
    }
}
