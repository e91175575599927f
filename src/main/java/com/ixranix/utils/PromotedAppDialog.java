package com.ixranix.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

// Cuadro de dialogo que muestra las aplicaciones promocionadas
public class PromotedAppDialog implements DialogInterface.OnClickListener {

    private final Activity activity;
    private AlertDialog dialog;
    // Objeto de tipo listener para controlar los clicks
    private PromotedAppDialogListener listener;

    // Constructor
    public PromotedAppDialog(Activity context) {
        super();
        activity = context;
    }

    // Construir el dialogo
    private void buildDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeUtils.getAlertDialogTheme(activity));
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view;
        if (activity != null) {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display d = wm.getDefaultDisplay();
            int rotation = d.getRotation();
            // A display rotated 90 or 270 degrees from its natural orientation gets the horizontal
            // layout.
            if ((rotation==Surface.ROTATION_90) || (rotation==Surface.ROTATION_270))
                view = inflater.inflate(R.layout.dialog_promotedapp_h, null);
            else
                view = inflater.inflate(R.layout.dialog_promotedapp, null);
        } else
            view = inflater.inflate(R.layout.dialog_promotedapp, null);
        builder.setView(view)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(R.string.promotedappcancel, this);
        dialog = builder.create();
    }

    // Mostrar el dialogo
    public boolean show() {
        // Rebuilt on each call, so the layout follows the current rotation and a new dialog
        // replaces the old one.
        buildDialog();
        dialog.show();
        // Always true: once called, a dialog is shown.
        return true;
    }

    // Procesar los click del dialogo
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Si el dialogo es el nuestro, compara directamente
        if (dialogInterface.equals(dialog)) {
            if (which == AlertDialog.BUTTON_POSITIVE) {
                // Botón positivo del dialogo. Ir a las app promocionadas en google play
                if (activity != null) {
                    try {
                        // Same store link as ShareUtils.moreApp.
                        Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(activity.getResources().getString(R.string.tLinks)));
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Crashlytics.logException(e);
                        Toast.makeText(activity, activity.getResources().getString(R.string.eErrorMarket),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                // setListener must be called before any click, or this throws
                // NullPointerException. The callback runs even when the store could not be opened.
                listener.onPromotedDialogPositiveClick();
            } else if (which == AlertDialog.BUTTON_NEGATIVE)// Botón negativo (cerrar). terminar
                listener.onPromotedDialogNegativeClick();
            // Ocultar el dialogo
            dialog.hide();
        }
    }

    // Establecer listener de la actividad para procesar los click
    public PromotedAppDialog setListener(PromotedAppDialogListener listener) {
        this.listener = listener;
        // Returns this so the call can be chained after construction.
        return this;
    }

    // Interfaz del listener que enviar a la actividad
    public interface PromotedAppDialogListener {
        /**
         * Positive fires after the attempt to open the store, negative on the cancel button;
         * dismissing the dialog any other way calls neither.
         */
        void onPromotedDialogPositiveClick();
        void onPromotedDialogNegativeClick();
    }
}
