/*
 * Shows a live camera preview on a surface, with the surface's lifecycle driving the camera. The
 * constructor registers the view as its own holder callback. When the surface appears, the camera
 * is attached to it and the preview starts. On a size or format change the preview is stopped,
 * attached again and restarted. Any exception from the camera is logged and swallowed, so a failed
 * start leaves an empty surface rather than a crash.
 */
package com.ixranix.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.crashlytics.android.Crashlytics;

/**
 * Surface that shows the camera's preview. The activity that owns the camera releases it.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private final Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        // Without this registration none of the callbacks below run, and the preview never starts.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Crashlytics.log(Log.DEBUG, "CameraPreview", "surfaceCreated: exception: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // With no surface there is nothing to attach the camera to, so the restart is skipped.
        if (holder.getSurface() == null) {
            return;
        }
        // The preview is restarted so that it takes the new surface.
        try {
            camera.stopPreview();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Crashlytics.log(Log.DEBUG, "CameraPreview", "surfaceChanged: exception: " + e.getMessage());
        }
    }

    /**
     * Does nothing, so the preview is not stopped here when the surface goes away.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
