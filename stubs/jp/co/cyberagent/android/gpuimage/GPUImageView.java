/*
 * Stand-in for GPUImage (gpuimage-library 1.4.0), an OpenGL ES 2.0 image renderer. Under
 * Robolectric the real GPUImageView's constructor throws "OpenGL ES 2.0 is not supported", and with
 * GL forced on, reading the filtered bitmap never returns. This plain version keeps the values set
 * on it; nothing renders here.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * View for the image and its filter, usable from XML. It shows the plain image in a child
 * ImageView and keeps the filter in its GPUImage.
 */
public class GPUImageView extends FrameLayout {
    private final GPUImage gpuImage;
    private final ImageView imageView;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gpuImage = new GPUImage(context);
        imageView = new ImageView(context);
        // The only scale type, CENTER_INSIDE, fits the whole image keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        gpuImage.setScaleType(scaleType);
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        imageView.setImageBitmap(bitmap);
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
        requestRender();
    }

    public GPUImageFilter getFilter() {
        return gpuImage.getFilter();
    }

    /** Redraws the shown image. */
    public void requestRender() {
        imageView.invalidate();
    }
}
