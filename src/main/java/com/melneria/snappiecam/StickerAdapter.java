/*
 * Serves an array of drawable ids to a Gallery; each position becomes a density-scaled square
 * ImageView showing that drawable. The public constructor uses the 28 emoji. The package
 * constructor lets StickerAdapter2 supply its own array while reusing the same view logic.
 */
package com.melneria.snappiecam;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * The text dialog's emoji gallery: one image a drawable, in the order given.
 */
public class StickerAdapter extends BaseAdapter {
	private static final int[] EMOJI = { R.drawable.stickers_1,
			R.drawable.stickers_2, R.drawable.stickers_3, R.drawable.stickers_4,
			R.drawable.stickers_5, R.drawable.stickers_6, R.drawable.stickers_7,
			R.drawable.stickers_8, R.drawable.stickers_9,
			R.drawable.stickers_10, R.drawable.stickers_11,
			R.drawable.stickers_12, R.drawable.stickers_13,
			R.drawable.stickers_14, R.drawable.stickers_15,
			R.drawable.stickers_16, R.drawable.stickers_17,
			R.drawable.stickers_18, R.drawable.stickers_19,
			R.drawable.stickers_20, R.drawable.stickers_21,
			R.drawable.stickers_22, R.drawable.stickers_23,
			R.drawable.stickers_24, R.drawable.stickers_25,
			R.drawable.stickers_26, R.drawable.stickers_27,
			R.drawable.stickers_28 };
	private Context context;
	/**
	 * Stored as given, so the positions the gallery reports are exactly the indices of the array
	 * passed in.
	 */
	private int[] images;

	public StickerAdapter(Context context) {
		this(context, EMOJI);
	}

	StickerAdapter(Context context, int[] images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the drawable id, boxed as an Integer.
		return images[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is an ImageView; anything else is replaced by a
		// new one.
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView
				: new ImageView(context);
		// The size is 56 density-independent pixels; at density 2 that is 112 pixels a side.
		int size = (int) (56 * context.getResources().getDisplayMetrics().density);
		imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageResource(images[position]);
		return imageView;
	}
}
