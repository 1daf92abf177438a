/*
 * Draws a list of layers over the photo and places new ones once the view has a size. Touch events
 * change the selected layer's centre, scale and angle, with a repaint after each. The two-finger
 * gesture works from values captured when the second finger lands, so each move sets the scale and
 * angle afresh rather than adding to them.
 */
package com.melneria.snappiecam.photosortr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melneria.snappiecam.layers.LayerItem;

import java.util.ArrayList;

/**
 * Draws the layers over the photo in list order, later ones on top. One finger drags the topmost
 * layer under it; a second finger scales it by the change in distance between the fingers and
 * turns it by the change in their angle.
 */
public class PhotoSortrView extends View {
	/**
	 * The list given to loadLayers is stored as is, so changes made to it show on the next
	 * repaint. A layer added later is placed only on the next loadLayers call or size change.
	 */
	private ArrayList<LayerItem> layers = new ArrayList<LayerItem>();
	private Paint outlinePaint = new Paint();
	private boolean showOutlines;
	/**
	 * Set on ACTION_DOWN to the topmost layer under the finger and cleared when the gesture ends.
	 */
	private LayerItem selected;
	private float lastX, lastY;
	private float startDistance, startAngle, startScale, startLayerAngle;

	public PhotoSortrView(Context context, AttributeSet attrs) {
		super(context, attrs);
		outlinePaint.setColor(Color.WHITE);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(3);
	}

	/**
	 * Takes the whole list; layers not yet placed go to the view's centre, shrunk to fit it if
	 * they are larger.
	 */
	public void loadLayers(Context context, ArrayList<LayerItem> layers) {
		this.layers = layers;
		placeLayers();
	}

	/** Shows or hides an outline round each layer, for users without touch. */
	public void onCenterKeyPressed() {
		showOutlines = !showOutlines;
		invalidate();
	}

	private void placeLayers() {
		// The size is zero before the first layout; onSizeChanged calls this again once the size
		// is known.
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		for (LayerItem layer : layers) {
			if (!layer.placed) {
				layer.centerX = getWidth() / 2f;
				layer.centerY = getHeight() / 2f;
				// A 640×640 layer in a 320×480 view gets min(1, 0.5, 0.75) = 0.5. A 64×64 layer
				// stays at 1, since no layer is ever enlarged here.
				layer.scale = Math.min(1, Math.min(getWidth() / layer.getWidth(),
						getHeight() / layer.getHeight()));
				layer.placed = true;
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		placeLayers();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (LayerItem layer : layers) {
			layer.draw(canvas, showOutlines ? outlinePaint : null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			selected = null;
			// Walks from the end of the list, so where layers overlap the one drawn on top wins
			// the tap.
			for (int i = layers.size() - 1; i >= 0 && selected == null; i--) {
				if (layers.get(i).contains(event.getX(), event.getY())) {
					selected = layers.get(i);
				}
			}
			lastX = event.getX();
			lastY = event.getY();
			// Returning false on a miss means this view receives no further events from that
			// gesture.
			return selected != null;

		case MotionEvent.ACTION_POINTER_DOWN:
			if (selected != null && event.getPointerCount() == 2) {
				startDistance = distance(event);
				startAngle = angle(event);
				startScale = selected.scale;
				startLayerAngle = selected.angle;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (selected == null) {
				break;
			}
			if (event.getPointerCount() >= 2) {
				// Fingers 40 apart that spread to 80 turn a start scale of 1 into 2. A zero start
				// distance leaves the scale unchanged.
				if (startDistance > 0) {
					selected.scale = startScale * distance(event) / startDistance;
				}
				selected.angle = startLayerAngle + angle(event) - startAngle;
			} else {
				selected.centerX += event.getX() - lastX;
				selected.centerY += event.getY() - lastY;
				lastX = event.getX();
				lastY = event.getY();
			}
			invalidate();
			break;

		// Only pointers 0 and 1 are tracked. If pointer 0 lifts, pointer 1's position becomes the
		// drag origin, so the layer does not jump.
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays goes on dragging from where it is now.
			int staying = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(staying);
			lastY = event.getY(staying);
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			selected = null;
			break;
		}
		return true;
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
	}

	private static float angle(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0),
				event.getX(1) - event.getX(0)));
	}
}
