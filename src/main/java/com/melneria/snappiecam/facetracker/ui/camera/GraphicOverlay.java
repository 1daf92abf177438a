/*
 * Keeps a list of graphics, drawn over the camera preview in the order added. It also holds the
 * preview size and camera facing that Graphic uses to convert preview coordinates to view
 * coordinates. The list is locked on every change and during drawing, and repaints go through
 * postInvalidate, so graphics can be added or removed away from the UI thread.
 */
package com.melneria.snappiecam.facetracker.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.vision.CameraSource;

import java.util.ArrayList;
import java.util.List;

/**
 * A view over the camera preview that draws its graphics. Graphics work in preview pixels; the
 * helpers of Graphic map them to this view, mirrored left to right for the front camera.
 */
public class GraphicOverlay extends View {
    private final List<Graphic> graphics = new ArrayList<>();
    /**
     * These are zero until setCameraInfo runs; while they are zero, the scale helpers return
     * values unchanged.
     */
    private int previewWidth;
    private int previewHeight;
    private int facing = CameraSource.CAMERA_FACING_BACK;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void add(Graphic graphic) {
        synchronized (graphics) {
            // A graphic already present is not added again, so no graphic is ever drawn twice.
            if (!graphics.contains(graphic)) {
                graphics.add(graphic);
            }
        }
        postInvalidate();
    }

    public void remove(Graphic graphic) {
        synchronized (graphics) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    /** The size of the frames that the graphics' coordinates refer to, and the camera's facing. */
    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.facing = facing;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Held while drawing so that a concurrent add or remove cannot change the list in the
        // middle of the loop.
        synchronized (graphics) {
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }

    /** One item drawn on the overlay. */
    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /** A horizontal length in preview pixels, in view pixels. */
        public float scaleX(float horizontal) {
            // For a preview 640 pixels wide in a view 1080 pixels wide, 100 becomes 100 × 1080 /
            // 640 = 168.75.
            return overlay.previewWidth == 0 ? horizontal
                    : horizontal * overlay.getWidth() / overlay.previewWidth;
        }

        public float scaleY(float vertical) {
            return overlay.previewHeight == 0 ? vertical
                    : vertical * overlay.getHeight() / overlay.previewHeight;
        }

        /** An x of the preview in view coordinates. */
        public float translateX(float x) {
            // The front camera's image is mirrored: in the same 1080-wide view, x 100 lands at
            // 1080 − 168.75 = 911.25.
            if (overlay.facing == CameraSource.CAMERA_FACING_FRONT) {
                return overlay.getWidth() - scaleX(x);
            }
            return scaleX(x);
        }

        public float translateY(float y) {
            return scaleY(y);
        }

        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }
}
