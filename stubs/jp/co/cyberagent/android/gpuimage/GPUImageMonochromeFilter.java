/*
 * Stand-in for GPUImage (gpuimage-library 1.4.0), an OpenGL ES 2.0 image renderer. Under
 * Robolectric the real GPUImageView's constructor throws "OpenGL ES 2.0 is not supported", and with
 * GL forced on, reading the filtered bitmap never returns. This plain version keeps the values set
 * on it; nothing renders here.
 */
package jp.co.cyberagent.android.gpuimage;

/** Monochrome in the given colour (RGBA) and intensity. Only the values are kept. */
public class GPUImageMonochromeFilter extends GPUImageFilter {
    private float intensity = 1f;
    private float[] color = new float[] {0.6f, 0.45f, 0.3f, 1f};

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public float[] getColor() {
        return color;
    }
}
