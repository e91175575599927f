/*
 * Stand-in for GPUImage (gpuimage-library 1.4.0), an OpenGL ES 2.0 image renderer. Under
 * Robolectric the real GPUImageView's constructor throws "OpenGL ES 2.0 is not supported", and with
 * GL forced on, reading the filtered bitmap never returns. This plain version keeps the values set
 * on it; nothing renders here.
 */
package jp.co.cyberagent.android.gpuimage;

/** 3x3 convolution with the given kernel (row by row). Only the values are kept. */
public class GPUImage3x3ConvolutionFilter extends GPUImageFilter {
    private float[] convolutionKernel = new float[] {0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f};

    public GPUImage3x3ConvolutionFilter() {
    }

    public GPUImage3x3ConvolutionFilter(float[] convolutionKernel) {
        this.convolutionKernel = convolutionKernel;
    }

    public float[] getConvolutionKernel() {
        return convolutionKernel;
    }
}
