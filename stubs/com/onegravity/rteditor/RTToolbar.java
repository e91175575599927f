// Stand-in for the formatting toolbar of a rich-text editor library, which is not served from
// any registry here. EditorActivity only finds it in its layout and registers it with
// RTManager, so it is a plain LinearLayout whose buttons (declared in the layout) call the
// activity.
package com.onegravity.rteditor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Container for formatting buttons, registered with an RTManager.
 */
public class RTToolbar extends LinearLayout {

    public RTToolbar(Context context) {
        super(context);
    }

    public RTToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
