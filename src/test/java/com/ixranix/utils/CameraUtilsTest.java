/*
 * Feeds camera 0's parameters fixed lists of supported picture and preview sizes through their raw
 * keys, then checks which sizes CameraUtils picks for a requested width and height.
 */
package com.ixranix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The size rules the built-in camera rests on, with sizes of other shapes than the frame's. */
@RunWith(RobolectricTestRunner.class)
public class CameraUtilsTest {

    @Test
    public void pictureSizeTakesTheFramesShapeAndPreviewTheLargestThatFits() {
        Camera.Parameters parameters = Camera.open(0).getParameters();
        parameters.set("picture-size-values", "1920x1080,640x480,1280x960,4000x1000");
        parameters.set("preview-size-values", "1280x720,640x480,800x600");

        // Two sizes match the 4:3 shape of 400x300, and the larger one, 1280x960, wins; 1920x1080
        // and 4000x1000 have other shapes.
        Camera.Size picture = CameraUtils.getBestPictureSize(400, 300, parameters);
        assertEquals(1280, picture.width);
        assertEquals(960, picture.height);
        Camera.Size preview = CameraUtils.getBestPreviewSize(900, 700, parameters);
        assertEquals(800, preview.width);
        // For 600x400 even 640x480 is too wide, so no preview fits and null comes back.
        assertNull(CameraUtils.getBestPreviewSize(600, 400, parameters));
    }
}
