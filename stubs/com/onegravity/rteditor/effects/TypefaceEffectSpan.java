// Stand-in part of a rich-text editor library, which is not served from any registry here: the
// span Effects.TYPEFACE sets, drawing and measuring its text with an RTTypeface's Typeface
// (a plain MetricAffectingSpan, as TypefaceSpan(Typeface) needs API 28).
package com.onegravity.rteditor.effects;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.onegravity.rteditor.fonts.RTTypeface;

/**
 * Draws and measures the text it covers with the RTTypeface's Typeface.
 */
public class TypefaceEffectSpan extends MetricAffectingSpan {

    private final RTTypeface typeface;

    public TypefaceEffectSpan(RTTypeface typeface) {
        this.typeface = typeface;
    }

    public RTTypeface getRTTypeface() {
        return typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface.getTypeface());
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface.getTypeface());
    }
}
