// Stand-in for the font registry of a rich-text editor library, which is not served from any
// registry here. Only what EditorActivity calls: preLoadFonts and getTypeface by name. Fonts
// come from the app's assets (fonts/ folder) when a file of that name is there, else from the
// system font families.
package com.onegravity.rteditor.fonts;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Gives an RTTypeface for a font name. A name is looked up, in order, as a file in the assets
 * fonts/ folder (with or without its extension), as an asset path, then as a system font family
 * such as "serif" or "monospace".
 */
public class FontManager {

    private static final String TAG = "FontManager";
    private static final String ASSET_FOLDER = "fonts";

    private static AssetManager assets;
    private static final Map<String, RTTypeface> fonts = new HashMap<>();

    private FontManager() {
    }

    /**
     * Loads every font file in the assets fonts/ folder, so later lookups are quick.
     */
    public static synchronized void preLoadFonts(Context context) {
        assets = context.getApplicationContext().getAssets();
        String[] files;
        try {
            files = assets.list(ASSET_FOLDER);
        } catch (IOException e) {
            Log.d(TAG, "preLoadFonts: " + e.getMessage());
            return;
        }
        if (files == null) {
            return;
        }
        for (String file : files) {
            Typeface typeface = fromAsset(ASSET_FOLDER + "/" + file);
            if (typeface != null) {
                RTTypeface font = new RTTypeface(file, typeface);
                fonts.put(file, font);
                int dot = file.lastIndexOf('.');
                if (dot > 0 && !fonts.containsKey(file.substring(0, dot))) {
                    fonts.put(file.substring(0, dot), font);
                }
            }
        }
    }

    public static synchronized RTTypeface getTypeface(String fontName) {
        if (fontName == null) {
            fontName = "";
        }
        RTTypeface font = fonts.get(fontName);
        if (font != null) {
            return font;
        }
        Typeface typeface = null;
        if (assets != null && !fontName.isEmpty()) {
            typeface = fromAsset(ASSET_FOLDER + "/" + fontName);
            if (typeface == null) {
                typeface = fromAsset(fontName);
            }
        }
        if (typeface == null) {
            typeface = Typeface.create(fontName, Typeface.NORMAL);
        }
        font = new RTTypeface(fontName, typeface);
        fonts.put(fontName, font);
        return font;
    }

    private static Typeface fromAsset(String path) {
        try {
            // Opening first tells a missing file apart from one that is not a font.
            assets.open(path).close();
            return Typeface.createFromAsset(assets, path);
        } catch (Exception e) {
            return null;
        }
    }
}
