// Stand-in for the media factory of a rich-text editor library, which is not served from any
// registry here. EditorActivity only creates it and hands it to RTApi; the editor here holds
// text only, so it just keeps its settings.
package com.onegravity.rteditor.api;

import android.content.Context;

/**
 * Holds where editor media would be stored.
 */
public class RTMediaFactoryImpl {

    private final boolean externalStorage;

    public RTMediaFactoryImpl(Context context, boolean externalStorage) {
        this.externalStorage = externalStorage;
    }
}
