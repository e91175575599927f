/*
 * Preference screen that shows the general settings either as one list or as a header list with a
 * detail pane. On screens smaller than xlarge, or below Honeycomb, it adds pref_general straight
 * to the activity. Otherwise onBuildHeaders loads pref_headers and the system opens
 * GeneralPreferenceFragment, which inflates the same pref_general file.
 */
package com.ixranix.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import java.util.List;

// Actividad configuración de las propiedades
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Construir la ventana
        addGeneralPreferences();
        // Registers this activity with the default shared preferences, the store that
        // PreferenceActivity screens write to by default.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    // Añadir las opciones
    private void addGeneralPreferences() {
        if (isSinglePane(this))
            addPreferencesFromResource(R.xml.pref_general);
    }

    // Chequear si ventana dividida de opciones en modo multi panel
    @Override
    public boolean onIsMultiPane() {
        return isLargeScreen(this) && !isSinglePane(this);
    }

    // Pantalla muy grande (xlarge)
    private static boolean isLargeScreen(Context co) {
        // Masks the size bits of screenLayout and compares them with XLARGE. For example, a large
        // screen gives SCREENLAYOUT_SIZE_LARGE (3), which is below SCREENLAYOUT_SIZE_XLARGE (4),
        // so the result is false.
        return (co.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    // Versión 1 panel
    private static boolean isSinglePane(Context co) {
        // Single pane whenever either condition holds, so only an xlarge screen on Honeycomb or
        // later gets headers. onIsMultiPane is therefore the exact opposite of this method.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !isLargeScreen(co));
    }

    // Construir ventana con opciones multipanel en xml
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {

        // On a single pane the target list stays empty, and the preferences added in
        // addGeneralPreferences are shown instead.
        if (!isSinglePane(this)) {
            loadHeadersFromResource(R.xml.pref_headers, target);
        }
    }

    // Heredar las opciones general de las clases anidadas
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only the nested GeneralPreferenceFragment may be opened from a header; any other
        // fragment name is refused.
        return GeneralPreferenceFragment.class.getName().equals(fragmentName);
    }

    // Opciones generales
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }
}
