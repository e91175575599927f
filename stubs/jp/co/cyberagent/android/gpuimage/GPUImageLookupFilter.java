/*
 * Stand-in for GPUImage (gpuimage-library 1.4.0), an OpenGL ES 2.0 image renderer. Under
 * Robolectric the real GPUImageView's constructor throws "OpenGL ES 2.0 is not supported", and with
 * GL forced on, reading the filtered bitmap never returns. This plain version keeps the values set
 * on it; nothing renders here.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Colour lookup through a lookup table bitmap. No table is set here (the app has none), so
 * nothing is kept.
 */
public class GPUImageLookupFilter extends GPUImageFilter {
}
