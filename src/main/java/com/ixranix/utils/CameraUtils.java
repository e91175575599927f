package com.ixranix.utils;

import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;

import com.crashlytics.android.Crashlytics;

import java.util.List;

/**
 * Camera helpers. The camera index used by the callers is 2 for the back camera, 1 for the front
 * camera and 0 for the only camera of a device that has one.
 */
@SuppressWarnings("deprecation")
public class CameraUtils {

    /**
     * True when the device has more than one camera.
     */
    public static boolean variasCamaras() {
        return Camera.getNumberOfCameras() > 1;
    }

    /**
     * The device's id of the camera that the index names; the first camera when none faces that
     * way.
     */
    private static int getCameraId(int selectedCamera) {
        if (selectedCamera != 0) {
            int facing = selectedCamera == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
                Camera.getCameraInfo(id, info);
                if (info.facing == facing) {
                    return id;
                }
            }
        }
        return 0;
    }

    /**
     * Opens the camera that the index names and turns its preview to match the screen rotation
     * (one of Surface.ROTATION_*). Throws when the camera cannot be opened.
     */
    public static Camera getCameraInstance(int selectedCamera, int rotation) {
        int id = getCameraId(selectedCamera);
        Crashlytics.log(Log.DEBUG, "CameraUtils", "getCameraInstance: id: " + id);
        Camera camera = Camera.open(id);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's preview is mirrored, so its turn is counted the other way.
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
        return camera;
    }

    /**
     * True when the index names a camera that faces the user.
     */
    public static boolean isCameraFront(int selectedCamera) {
        if (Camera.getNumberOfCameras() == 0) {
            return false;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(getCameraId(selectedCamera), info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * The largest picture size whose shape is closest to width x height; null when the camera
     * lists none.
     */
    public static Camera.Size getBestPictureSize(int width, int height, Camera.Parameters parameters) {
        double target = (double) width / height;
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (best == null) {
                    best = size;
                    continue;
                }
                double diff = Math.abs((double) size.width / size.height - target);
                double bestDiff = Math.abs((double) best.width / best.height - target);
                if (diff < bestDiff - 0.001
                        || (diff < bestDiff + 0.001 && size.width * size.height > best.width * best.height)) {
                    best = size;
                }
            }
        }
        return best;
    }

    /**
     * The largest preview size that fits in width x height; null when none fits.
     */
    public static Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (size.width <= width && size.height <= height
                        && (best == null || size.width * size.height > best.width * best.height)) {
                    best = size;
                }
            }
        }
        return best;
    }
}
