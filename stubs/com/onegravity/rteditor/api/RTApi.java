// Stand-in for the editor API object of a rich-text editor library, which is not served from any
// registry here. EditorActivity only creates it and hands it to RTManager.
package com.onegravity.rteditor.api;

import android.content.Context;

/**
 * Bundles the context, proxy and media factory an RTManager works with.
 */
public class RTApi {

    private final Context context;
    private final RTProxyImpl proxy;
    private final RTMediaFactoryImpl mediaFactory;

    public RTApi(Context context, RTProxyImpl proxy, RTMediaFactoryImpl mediaFactory) {
        this.context = context;
        this.proxy = proxy;
        this.mediaFactory = mediaFactory;
    }

    public Context getContext() {
        return context;
    }
}
