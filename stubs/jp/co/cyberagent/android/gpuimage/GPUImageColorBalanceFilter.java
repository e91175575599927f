/*
 * Stand-in for GPUImage (gpuimage-library 1.4.0), an OpenGL ES 2.0 image renderer. Under
 * Robolectric the real GPUImageView's constructor throws "OpenGL ES 2.0 is not supported", and with
 * GL forced on, reading the filtered bitmap never returns. This plain version keeps the values set
 * on it; nothing renders here.
 */
package jp.co.cyberagent.android.gpuimage;

/** Shifts shadows, midtones and highlights by RGB amounts. Only the values are kept. */
public class GPUImageColorBalanceFilter extends GPUImageFilter {
    private float[] midtones = new float[] {0f, 0f, 0f};

    public void setMidtones(float[] midtones) {
        this.midtones = midtones;
    }

    public float[] getMidtones() {
        return midtones;
    }
}
