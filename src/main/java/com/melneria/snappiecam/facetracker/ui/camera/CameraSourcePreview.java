/*
 * Hosts a SurfaceView that a CameraSource draws its preview into. It passes the preview size and
 * facing on to a GraphicOverlay so that face graphics line up with the frames.
 */
package com.melneria.snappiecam.facetracker.ui.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;

import java.io.IOException;

/**
 * Shows the camera on a SurfaceView; its other children, such as the GraphicOverlay, lie over it
 * at the same size.
 */
public class CameraSourcePreview extends ViewGroup {
    private final SurfaceView surfaceView;
    /**
     * Held only so that stop() can reach the source that start() was given.
     */
    private CameraSource cameraSource;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView);
    }

    /** Starts the camera on the surface and tells the overlay the frames' size and facing. */
    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.cameraSource = cameraSource;
        cameraSource.start(surfaceView.getHolder());
        // Read after start, once the source has chosen its preview size.
        Size size = cameraSource.getPreviewSize();
        overlay.setCameraInfo(size.getWidth(), size.getHeight(), cameraSource.getCameraFacing());
    }

    /** Stops a started camera; does nothing when none was started. */
    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child gets the whole area, with no regard to the preview's aspect ratio, so
            // the surface and the overlay always share one frame.
            child.layout(0, 0, right - left, bottom - top);
        }
    }
}
