// Stand-in for the font holder of a rich-text editor library, which is not served from any
// registry here. A font name with the Typeface FontManager made for it.
package com.onegravity.rteditor.fonts;

import android.graphics.Typeface;

/**
 * A named Typeface, applied to text with Effects.TYPEFACE.
 */
public class RTTypeface {

    private final String name;
    private final Typeface typeface;

    RTTypeface(String name, Typeface typeface) {
        this.name = name;
        this.typeface = typeface;
    }

    public String getName() {
        return name;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
