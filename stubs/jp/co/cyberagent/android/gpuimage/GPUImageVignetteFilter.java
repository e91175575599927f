/*
 * Stand-in for GPUImage (gpuimage-library 1.4.0), an OpenGL ES 2.0 image renderer. Under
 * Robolectric the real GPUImageView's constructor throws "OpenGL ES 2.0 is not supported", and with
 * GL forced on, reading the filtered bitmap never returns. This plain version keeps the values set
 * on it; nothing renders here.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

/**
 * Darkens the edges from vignetteStart to vignetteEnd around the center. Only the values are kept.
 */
public class GPUImageVignetteFilter extends GPUImageFilter {
    private PointF vignetteCenter = new PointF(0.5f, 0.5f);
    private float[] vignetteColor = new float[] {0f, 0f, 0f};
    private float vignetteStart = 0.3f;
    private float vignetteEnd = 0.75f;

    public PointF getVignetteCenter() {
        return vignetteCenter;
    }

    public float[] getVignetteColor() {
        return vignetteColor;
    }

    public void setVignetteStart(float vignetteStart) {
        this.vignetteStart = vignetteStart;
    }

    public float getVignetteStart() {
        return vignetteStart;
    }

    public float getVignetteEnd() {
        return vignetteEnd;
    }
}
