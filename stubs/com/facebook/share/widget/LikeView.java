// Stand-in for the like button of the Facebook sharing SDK, which needs the Facebook app and its
// servers and is not served from a registry here. It is a plain "Like" button usable from XML
// layouts that keeps the object it was given.
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class LikeView extends Button {

    public enum ObjectType {
        PAGE
    }

    private String objectId;
    private ObjectType objectType;

    public LikeView(Context context) {
        super(context);
        setText("Like");
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Like");
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        this.objectId = objectId;
        this.objectType = objectType;
        setContentDescription("Like " + this.objectType + " " + this.objectId);
    }
}
