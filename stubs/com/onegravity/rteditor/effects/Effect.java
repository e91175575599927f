// Stand-in for the text effect type of a rich-text editor library, which is not served from any
// registry here. One kind of span (alignment, colour, typeface) set on an editor's selection.
package com.onegravity.rteditor.effects;

import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;

/**
 * Sets one kind of span on the selected text, replacing spans of the same kind there. An empty
 * selection means the whole text, so a choice made after typing restyles what was typed; the
 * span then stretches over text typed at its end.
 */
public abstract class Effect<V> {

    private final Class<?> spanType;
    private final boolean paragraph;

    /**
     * @param paragraph true when the span applies to whole paragraphs (e.g. alignment)
     */
    protected Effect(Class<?> spanType, boolean paragraph) {
        this.spanType = spanType;
        this.paragraph = paragraph;
    }

    protected abstract Object newSpan(V value);

    /**
     * A new span with the same value as the given one, for the parts of a span left outside the
     * range an effect is applied to.
     */
    protected abstract Object copySpan(Object span);

    public void applyToSelection(Editable text, V value) {
        int selStart = Selection.getSelectionStart(text);
        int selEnd = Selection.getSelectionEnd(text);
        int start = Math.min(selStart, selEnd);
        int end = Math.max(selStart, selEnd);
        boolean wholeText = (start < 0 || start == end);
        if (wholeText) {
            start = 0;
            end = text.length();
        } else if (paragraph) {
            start = lastIndexOf(text, '\n', start - 1) + 1;
            int next = indexOf(text, '\n', end);
            end = (next < 0) ? text.length() : next;
        }

        for (Object span : text.getSpans(start, end, spanType)) {
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            boolean covered = (spanStart >= start && spanEnd <= end);
            boolean overlaps = (spanStart < end && spanEnd > start);
            if (!covered && !overlaps) {
                continue;
            }
            text.removeSpan(span);
            if (spanStart < start) {
                text.setSpan(copySpan(span), spanStart, start, flags);
            }
            if (spanEnd > end) {
                text.setSpan(copySpan(span), end, spanEnd, flags);
            }
        }

        if (value == null) {
            return;
        }
        // Inclusive at both ends, so a span on empty text (or reaching the end) takes in what is
        // typed there; a span inside the text only grows at its end.
        int flags = (wholeText || end == text.length() || paragraph)
                ? Spanned.SPAN_INCLUSIVE_INCLUSIVE
                : Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
        text.setSpan(newSpan(value), start, end, flags);
    }

    private static int lastIndexOf(CharSequence text, char c, int from) {
        for (int i = Math.min(from, text.length() - 1); i >= 0; i--) {
            if (text.charAt(i) == c) {
                return i;
            }
        }
        return -1;
    }

    private static int indexOf(CharSequence text, char c, int from) {
        for (int i = Math.max(from, 0); i < text.length(); i++) {
            if (text.charAt(i) == c) {
                return i;
            }
        }
        return -1;
    }
}
