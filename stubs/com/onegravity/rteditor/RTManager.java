// Stand-in for the editor manager of a rich-text editor library, which is not served from any
// registry here. Only what EditorActivity calls: it holds the registered toolbars and editors,
// and keeps the editors' fonts across activity recreation (text, colours and alignment are kept
// by the EditText's own saved state, fonts are not).
package com.onegravity.rteditor;

import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;

import com.onegravity.rteditor.api.RTApi;
import com.onegravity.rteditor.effects.TypefaceEffectSpan;
import com.onegravity.rteditor.fonts.FontManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of the toolbars and editors of one screen.
 */
public class RTManager {

    private static final String FONTS_KEY = "com.onegravity.rteditor.FONTS_";

    private final RTApi rtApi;
    private Bundle savedState;
    private final Map<RTToolbar, ViewGroup> toolbars = new LinkedHashMap<>();
    private final List<RTEditText> editors = new ArrayList<>();

    public RTManager(RTApi rtApi, Bundle savedInstanceState) {
        this.rtApi = rtApi;
        this.savedState = savedInstanceState;
    }

    public void registerToolbar(ViewGroup toolbarContainer, RTToolbar toolbar) {
        toolbars.put(toolbar, toolbarContainer);
    }

    /**
     * Registers the editor and turns rich-text editing on or off for it, keeping its text. Fonts
     * saved for it by onSaveInstanceState are set again once the editor has restored its text.
     */
    public void registerEditor(final RTEditText editor, boolean useRichTextEditing) {
        if (!editors.contains(editor)) {
            editors.add(editor);
        }
        editor.setRichTextEditing(useRichTextEditing, null);

        final Bundle fonts = (savedState == null) ? null : savedState.getBundle(FONTS_KEY + editor.getId());
        if (fonts != null) {
            // A posted runnable runs once the view is attached, which is after the activity has
            // restored the views' saved state.
            editor.post(new Runnable() {
                @Override
                public void run() {
                    restoreFonts(editor, fonts);
                }
            });
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        for (RTEditText editor : editors) {
            if (editor.getId() == View.NO_ID || editor.getText() == null) {
                continue;
            }
            Editable text = editor.getText();
            TypefaceEffectSpan[] spans = text.getSpans(0, text.length(), TypefaceEffectSpan.class);
            int[] starts = new int[spans.length];
            int[] ends = new int[spans.length];
            int[] flags = new int[spans.length];
            String[] names = new String[spans.length];
            for (int i = 0; i < spans.length; i++) {
                starts[i] = text.getSpanStart(spans[i]);
                ends[i] = text.getSpanEnd(spans[i]);
                flags[i] = text.getSpanFlags(spans[i]);
                names[i] = spans[i].getRTTypeface().getName();
            }
            Bundle fonts = new Bundle();
            fonts.putIntArray("starts", starts);
            fonts.putIntArray("ends", ends);
            fonts.putIntArray("flags", flags);
            fonts.putStringArray("names", names);
            outState.putBundle(FONTS_KEY + editor.getId(), fonts);
        }
    }

    private static void restoreFonts(RTEditText editor, Bundle fonts) {
        Editable text = editor.getText();
        int[] starts = fonts.getIntArray("starts");
        int[] ends = fonts.getIntArray("ends");
        int[] flags = fonts.getIntArray("flags");
        String[] names = fonts.getStringArray("names");
        if (text == null || starts == null || ends == null || flags == null || names == null) {
            return;
        }
        for (int i = 0; i < names.length; i++) {
            boolean fits = (starts[i] >= 0 && ends[i] <= text.length() && starts[i] <= ends[i]);
            // Empty spans that do not grow cannot be set.
            boolean empty = (starts[i] == ends[i]) && (flags[i] & Spanned.SPAN_POINT_MARK_MASK) == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            if (fits && !empty) {
                text.setSpan(new TypefaceEffectSpan(FontManager.getTypeface(names[i])),
                        starts[i], ends[i], flags[i]);
            }
        }
    }

    /**
     * Drops the registrations; isFinishing tells a final close from a recreation, whose state
     * onSaveInstanceState has already written.
     */
    public void onDestroy(boolean isFinishing) {
        toolbars.clear();
        editors.clear();
        savedState = null;
    }
}
