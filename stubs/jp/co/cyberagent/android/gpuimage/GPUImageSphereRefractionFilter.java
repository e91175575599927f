/*
 * Stand-in for GPUImage (gpuimage-library 1.4.0), an OpenGL ES 2.0 image renderer. Under
 * Robolectric the real GPUImageView's constructor throws "OpenGL ES 2.0 is not supported", and with
 * GL forced on, reading the filtered bitmap never returns. This plain version keeps the values set
 * on it; nothing renders here.
 */
package jp.co.cyberagent.android.gpuimage;

/** Refracting sphere of the given radius around center. Only the values are kept. */
public class GPUImageSphereRefractionFilter extends GPUImageFilter {
    private float radius = 0.25f;

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
