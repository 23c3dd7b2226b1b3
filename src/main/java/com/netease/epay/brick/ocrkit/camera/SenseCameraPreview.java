/*
 * A view holding one SurfaceView that fills it. The camera preview starts only when both start()
 * has been called and the surface exists; whichever happens second triggers it. start() opens the
 * camera at once, and any open or preview failure goes to the StartListener.
 * convertViewRectToCameraPreview maps view coordinates into the camera frame.
 */
package com.netease.epay.brick.ocrkit.camera;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * The camera preview of a scan. start() opens the camera on this surface; a camera that cannot be
 * opened (none on the device) is told to the StartListener.
 */
public class SenseCameraPreview extends ViewGroup {

    public interface StartListener {
        void onFail();
    }

    private final SurfaceView surfaceView;
    private StartListener startListener;
    private SenseCamera camera;
    /**
     * Set and cleared by the surface callbacks; one of the two conditions for starting the
     * preview.
     */
    private boolean surfaceAvailable;
    /**
     * Set by a successful start and cleared once the preview has started or stop is called, so the
     * preview starts only once per start.
     */
    private boolean startRequested;

    public SenseCameraPreview(Context context) {
        this(context, null);
    }

    public SenseCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // When start came first, the preview begins here; a display error goes to the
                // listener.
                surfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException e) {
                    fail();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Only the flag changes here; the camera and its preview are left as they are.
                surfaceAvailable = false;
            }
        });
        addView(surfaceView);
    }

    public void setStartListener(StartListener listener) {
        this.startListener = listener;
    }

    /** Opens the camera now (a device without one is told to the listener); its preview shows once the surface is up. */
    public void start(SenseCamera senseCamera) throws IOException {
        // A null camera is stored and nothing else happens.
        this.camera = senseCamera;
        if (senseCamera == null) {
            return;
        }
        try {
            // If opening fails, the listener is told and startRequested stays false, so a later
            // surface creation won't try again.
            senseCamera.open();
        } catch (IOException e) {
            fail();
            return;
        }
        startRequested = true;
        // Starts now if the surface already exists; otherwise surfaceCreated does it.
        startIfReady();
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable && camera != null && camera.getCamera() != null) {
            camera.getCamera().setPreviewDisplay(surfaceView.getHolder());
            camera.getCamera().startPreview();
            startRequested = false;
        }
    }

    private void fail() {
        if (startListener != null) {
            startListener.onFail();
        }
    }

    public void stop() {
        // Clears a pending start, so a surface created later won't start the preview.
        startRequested = false;
        if (camera != null) {
            camera.stop();
        }
    }

    public void release() {
        // Frees the camera and drops it, so a later start needs a new or reopened SenseCamera.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /** A rectangle of this view in the camera's preview frame (scaled to the preview size). */
    public Rect convertViewRectToCameraPreview(Rect viewRect) {
        // When nothing can be scaled, the input rectangle is returned as it is.
        if (viewRect == null || camera == null || camera.getPreviewSize() == null || getWidth() == 0 || getHeight() == 0) {
            return viewRect;
        }
        Size size = camera.getPreviewSize();
        // The preview is shown rotated a quarter turn when the camera's frame is landscape in a portrait view.
        boolean swap = size.getWidth() > size.getHeight() && getHeight() > getWidth();
        float frameW = swap ? size.getHeight() : size.getWidth();
        float frameH = swap ? size.getWidth() : size.getHeight();
        // For example, a 1280x720 preview in a 360x640 view is swapped, giving scales of 2. The
        // rectangle (100,200,300,400) becomes (200,400,600,800) and then (400,200,800,600) after x
        // and y are exchanged.
        float sx = frameW / getWidth();
        float sy = frameH / getHeight();
        Rect r = new Rect((int) (viewRect.left * sx), (int) (viewRect.top * sy), (int) (viewRect.right * sx), (int) (viewRect.bottom * sy));
        return swap ? new Rect(r.top, r.left, r.bottom, r.right) : r;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The surface always fills the whole view.
        surfaceView.layout(0, 0, r - l, b - t);
    }
}
