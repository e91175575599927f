// Stand-in for the rich-text EditText of a rich-text editor library, which is not served from
// any registry here. Only what EditorActivity calls: an EditText usable from XML layouts whose
// applyEffect sets alignment, colour and typeface spans on the selected text.
package com.onegravity.rteditor;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.onegravity.rteditor.effects.Effect;

/**
 * EditText that takes rich-text effects on its selection (or on all its text when nothing is
 * selected) while rich-text editing is on.
 */
public class RTEditText extends EditText {

    private boolean richTextEditing = false;

    public RTEditText(Context context) {
        super(context);
    }

    public RTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RTEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Turns rich-text editing on or off and, when content is not null, replaces the text with it.
     */
    public void setRichTextEditing(boolean useRichTextEditing, String content) {
        richTextEditing = useRichTextEditing;
        if (content != null) {
            setText(content);
            setSelection(content.length());
        }
    }

    /**
     * Sets the effect's span with the given value on the selection; does nothing while rich-text
     * editing is off.
     */
    public <V> void applyEffect(Effect<V> effect, V value) {
        if (!richTextEditing) {
            return;
        }
        Editable text = getText();
        if (text != null) {
            effect.applyToSelection(text, value);
        }
    }
}
