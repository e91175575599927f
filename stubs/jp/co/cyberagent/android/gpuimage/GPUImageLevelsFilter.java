/*
 * Stand-in for GPUImage (gpuimage-library 1.4.0), an OpenGL ES 2.0 image renderer. Under
 * Robolectric the real GPUImageView's constructor throws "OpenGL ES 2.0 is not supported", and with
 * GL forced on, reading the filtered bitmap never returns. This plain version keeps the values set
 * on it; nothing renders here.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Levels: input black point (min), gamma (mid) and input white point (max), from 0 to 1. Only the
 * values are kept.
 */
public class GPUImageLevelsFilter extends GPUImageFilter {
    private float min = 0f;
    private float mid = 1f;
    private float max = 1f;

    public void setMin(float min, float mid, float max) {
        this.min = min;
        this.mid = mid;
        this.max = max;
    }

    public float getMid() {
        return mid;
    }

    public float getMax() {
        return max;
    }
}
