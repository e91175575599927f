/*
 * Stand-in for GPUImage (gpuimage-library 1.4.0), an OpenGL ES 2.0 image renderer. Under
 * Robolectric the real GPUImageView's constructor throws "OpenGL ES 2.0 is not supported", and with
 * GL forced on, reading the filtered bitmap never returns. This plain version keeps the values set
 * on it; nothing renders here.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

/** Bulge of the given scale inside radius around center. Only the values are kept. */
public class GPUImageBulgeDistortionFilter extends GPUImageFilter {
    private float radius = 0.25f;
    private float scale = 0.5f;
    private PointF center = new PointF(0.5f, 0.5f);

    public float getRadius() {
        return radius;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public PointF getCenter() {
        return center;
    }
}
