/*
 * Wraps one bitmap as a layer whose unscaled size is the bitmap's own pixel size. It is drawn with
 * bitmap filtering, so it is smoothed when scaled or rotated.
 */
package com.melneria.snappiecam.layers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A layer that draws a bitmap, such as a sticker.
 */
public class BitmapLayer extends LayerItem {
	private final Bitmap bitmap;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public BitmapLayer(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public float getWidth() {
		return bitmap.getWidth();
	}

	@Override
	public float getHeight() {
		return bitmap.getHeight();
	}

	@Override
	protected void drawContent(Canvas canvas) {
		canvas.drawBitmap(bitmap, 0, 0, paint);
	}
}
