/*
 * Holds a layer's placement and builds one matrix from it that is used both to draw the layer and
 * to test taps, so hits always match what is drawn. Subclasses supply only the unscaled size and
 * the drawing at the origin.
 */
package com.melneria.snappiecam.layers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * One movable layer over the photo: its centre, scale and angle (degrees), and how it draws itself
 * with them. A layer is unplaced until PhotoSortrView gives it a centre.
 */
public abstract class LayerItem {
	public float centerX, centerY, scale = 1, angle;
	public boolean placed;

	/** Width and height of the content before scaling. */
	public abstract float getWidth();

	public abstract float getHeight();

	/** Draws the content with its top-left corner at the origin, unscaled. */
	protected abstract void drawContent(Canvas canvas);

	public void draw(Canvas canvas, Paint outline) {
		canvas.save();
		// The save and restore around this keep the layer's matrix off the layers drawn after it.
		// The outline is drawn in layer space, so it turns and scales with the content.
		canvas.concat(toView());
		drawContent(canvas);
		if (outline != null) {
			canvas.drawRect(0, 0, getWidth(), getHeight(), outline);
		}
		canvas.restore();
	}

	/** Whether the view point (x, y) falls on this layer. */
	public boolean contains(float x, float y) {
		Matrix toLayer = new Matrix();
		// Mapping the tap back through the inverse lets a rotated layer be tested as a plain box.
		toView().invert(toLayer);
		float[] point = { x, y };
		toLayer.mapPoints(point);
		return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0
				&& point[1] <= getHeight();
	}

	private Matrix toView() {
		Matrix matrix = new Matrix();
		// The order matters: centre the content on the origin, then scale and rotate about that
		// centre, then move it. A 64×64 layer at scale 2 with its centre at (200, 180) spans x 136
		// to 264.
		matrix.setTranslate(-getWidth() / 2, -getHeight() / 2);
		matrix.postScale(scale, scale);
		matrix.postRotate(angle);
		matrix.postTranslate(centerX, centerY);
		return matrix;
	}
}
