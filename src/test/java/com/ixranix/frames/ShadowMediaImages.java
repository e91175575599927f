/*
 * Host part, not a test: MediaStore.Images.Media.getBitmap as the platform does it, opening the
 * content resolver's stream and decoding it. Robolectric's own shadow of that method returns a new
 * blank 100×100 bitmap, so the app's photo (read back from the chroma screen) would never show.
 * Registered for every run in robolectric.properties.
 */
package com.ixranix.frames;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

@Implements(MediaStore.Images.Media.class)
public class ShadowMediaImages {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        InputStream input = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(input);
        } finally {
            input.close();
        }
    }
}
