// Stand-in for the list of text effects of a rich-text editor library, which is not served from
// any registry here. Only the three EditorActivity applies: alignment, font colour, typeface.
package com.onegravity.rteditor.effects;

import android.text.Layout;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;

import com.onegravity.rteditor.fonts.RTTypeface;

/**
 * The effects RTEditText.applyEffect takes.
 */
public class Effects {

    private Effects() {
    }

    /**
     * Paragraph alignment, as an AlignmentSpan.Standard over whole paragraphs.
     */
    public static final Effect<Layout.Alignment> ALIGNMENT =
            new Effect<Layout.Alignment>(AlignmentSpan.class, true) {
                @Override
                protected Object newSpan(Layout.Alignment value) {
                    return new AlignmentSpan.Standard(value);
                }

                @Override
                protected Object copySpan(Object span) {
                    return new AlignmentSpan.Standard(((AlignmentSpan) span).getAlignment());
                }
            };

    /**
     * Text colour (ARGB), as a ForegroundColorSpan.
     */
    public static final Effect<Integer> FONTCOLOR =
            new Effect<Integer>(ForegroundColorSpan.class, false) {
                @Override
                protected Object newSpan(Integer value) {
                    return new ForegroundColorSpan(value);
                }

                @Override
                protected Object copySpan(Object span) {
                    return new ForegroundColorSpan(((ForegroundColorSpan) span).getForegroundColor());
                }
            };

    /**
     * Font, as a TypefaceEffectSpan.
     */
    public static final Effect<RTTypeface> TYPEFACE =
            new Effect<RTTypeface>(TypefaceEffectSpan.class, false) {
                @Override
                protected Object newSpan(RTTypeface value) {
                    return new TypefaceEffectSpan(value);
                }

                @Override
                protected Object copySpan(Object span) {
                    return new TypefaceEffectSpan(((TypefaceEffectSpan) span).getRTTypeface());
                }
            };
}
