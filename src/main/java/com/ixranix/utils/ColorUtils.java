package com.ixranix.utils;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Colour helpers.
 */
public class ColorUtils {

    /**
     * Returns the colour that the context's theme gives to the attribute, or 0 when it has none.
     */
    public static int fetchColor(Context context, int attr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { attr });
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }
}
