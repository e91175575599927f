/*
 * Stand-in for GPUImage (gpuimage-library 1.4.0), an OpenGL ES 2.0 image renderer. Under
 * Robolectric the real GPUImageView's constructor throws "OpenGL ES 2.0 is not supported", and with
 * GL forced on, reading the filtered bitmap never returns. This plain version keeps the values set
 * on it; nothing renders here.
 */
package jp.co.cyberagent.android.gpuimage;

/** Swirl of the given angle inside radius around center. Only the values are kept. */
public class GPUImageSwirlFilter extends GPUImageFilter {
    private float angle = 1f;

    public void setAngle(float angle) {
        this.angle = angle;
    }
}
