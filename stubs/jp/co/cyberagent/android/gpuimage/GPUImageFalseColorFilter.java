/*
 * Stand-in for GPUImage (gpuimage-library 1.4.0), an OpenGL ES 2.0 image renderer. Under
 * Robolectric the real GPUImageView's constructor throws "OpenGL ES 2.0 is not supported", and with
 * GL forced on, reading the filtered bitmap never returns. This plain version keeps the values set
 * on it; nothing renders here.
 */
package jp.co.cyberagent.android.gpuimage;

/** Maps dark tones to firstColor and light tones to secondColor (RGB). Only the values are kept. */
public class GPUImageFalseColorFilter extends GPUImageFilter {
    private float[] firstColor = new float[] {0f, 0f, 0.5f};
    private float[] secondColor = new float[] {1f, 0f, 0f};

    public float[] getFirstColor() {
        return firstColor;
    }

    public float[] getSecondColor() {
        return secondColor;
    }
}
