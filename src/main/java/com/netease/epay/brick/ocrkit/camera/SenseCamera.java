/*
 * Builds a back-camera wrapper from a requested preview size. open() picks the first back camera,
 * sets the nearest supported preview size and display rotation, and forwards frames to a
 * replaceable callback. stop() halts the preview but keeps the camera; release() frees it so that
 * open() can start again. The rest is package-private and driven by SenseCameraPreview.
 */
package com.netease.epay.brick.ocrkit.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Size;
import android.view.Surface;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * The back camera of a scan: opened by the preview (SenseCameraPreview.start), at the preview size
 * nearest the one requested, handing each preview frame to the callback. Without a camera (none on
 * the device, or it cannot be opened) open() fails and the preview reports it.
 */
public class SenseCamera {
    private final Context context;
    private final int requestedWidth;
    private final int requestedHeight;
    private Camera camera;
    private Size previewSize;
    private int rotationDegrees;
    private Camera.PreviewCallback previewCallback;

    private SenseCamera(Builder builder) {
        this.context = builder.context;
        this.requestedWidth = builder.width;
        this.requestedHeight = builder.height;
    }

    public static class Builder {
        private final Context context;
        /**
         * Used when setRequestedPreviewSize is never called.
         */
        private int width = 1280;
        private int height = 960;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public SenseCamera build() {
            return new SenseCamera(this);
        }
    }

    /** Opens the back camera; IOException when the device has none or it cannot be opened. */
    Camera open() throws IOException {
        // A camera that is already open is returned as it is, without applying the size or
        // rotation again.
        if (camera != null) {
            return camera;
        }
        int id = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The first camera facing back is used, and info keeps that camera's details for the
        // rotation below.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                id = i;
                break;
            }
        }
        if (id < 0) {
            throw new IOException("no back camera");
        }
        try {
            // Camera.open throws a RuntimeException when the camera is busy or disabled, so it is
            // wrapped as an IOException.
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            throw new IOException("camera unavailable", e);
        }
        if (camera == null) {
            throw new IOException("camera unavailable");
        }
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            // Picks the size with the smallest sum of width and height differences; on a tie the
            // first listed size stays. For example, for 1280x960, 1280x720 (difference 240) beats
            // 1024x768 (difference 448).
            for (Camera.Size s : sizes) {
                if (best == null || Math.abs(s.width - requestedWidth) + Math.abs(s.height - requestedHeight)
                        < Math.abs(best.width - requestedWidth) + Math.abs(best.height - requestedHeight)) {
                    best = s;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
            previewSize = new Size(best.width, best.height);
        } else {
            // With no supported sizes listed, the camera keeps its own size, but getPreviewSize
            // reports the requested one.
            previewSize = new Size(requestedWidth, requestedHeight);
        }
        rotationDegrees = displayRotation(info);
        camera.setDisplayOrientation(rotationDegrees);
        // The camera gets a forwarding lambda, so the frame callback can be set or replaced after
        // open.
        camera.setPreviewCallback((data, cam) -> {
            if (previewCallback != null) {
                previewCallback.onPreviewFrame(data, cam);
            }
        });
        return camera;
    }

    private int displayRotation(Camera.CameraInfo info) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm == null ? Surface.ROTATION_0 : wm.getDefaultDisplay().getRotation();
        // The Surface.ROTATION_* constants run 0 to 3, so multiplying by 90 gives degrees.
        int degrees = rotation * 90;
        // For example, a back camera with orientation 90 gives 90 when the display is at
        // ROTATION_0 and 0 when it is at ROTATION_90; adding 360 keeps the value from going
        // negative.
        return (info.orientation - degrees + 360) % 360;
    }

    void stop() {
        if (camera != null) {
            // The callback is cleared before stopping, so no frames arrive after stop; the camera
            // stays open.
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    void release() {
        if (camera != null) {
            camera.release();
            // Clearing the field lets a later open() open the camera again.
            camera = null;
        }
    }

    /** The open camera, or null before the preview started it or after it was released. */
    public Camera getCamera() {
        return camera;
    }

    public void setOnPreviewFrameCallback(Camera.PreviewCallback callback) {
        this.previewCallback = callback;
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
