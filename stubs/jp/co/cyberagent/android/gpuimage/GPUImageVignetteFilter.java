/*
 * Stand-in for GPUImage (gpuimage-library 1.4.0), an OpenGL ES 2.0 image renderer. Under
 * Robolectric the real GPUImageView's constructor throws "OpenGL ES 2.0 is not supported", and with
 * GL forced on, reading the filtered bitmap never returns. This plain version keeps the values set
 * on it; nothing renders here.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Darkens the edges from vignetteStart to vignetteEnd around the center. Only the values are kept.
 */
public class GPUImageVignetteFilter extends GPUImageFilter {
    private float[] vignetteColor = new float[] {0f, 0f, 0f};
    private float vignetteStart = 0.3f;

    public float[] getVignetteColor() {
        return vignetteColor;
    }

    public void setVignetteStart(float vignetteStart) {
        this.vignetteStart = vignetteStart;
    }
}
