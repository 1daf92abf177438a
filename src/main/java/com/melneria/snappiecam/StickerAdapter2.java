/*
 * Supplies 65 sticker drawables to StickerAdapter's view logic, so only the array differs from the
 * emoji gallery. A tapped cell reports its position, and callers turn that position into a
 * sticker.
 */
package com.melneria.snappiecam;

import android.content.Context;

/**
 * The editors' sticker gallery. The order matches the editors' stickerImages, which their click
 * listeners index by position.
 */
public class StickerAdapter2 extends StickerAdapter {
	/**
	 * Position n shows sticker n+1, so position 0 is sticker1. Inserting or reordering entries
	 * shifts every later position, and the same change must be made wherever positions are mapped
	 * back to stickers.
	 */
	private static final int[] STICKERS = { R.drawable.sticker1,
			R.drawable.sticker2, R.drawable.sticker3, R.drawable.sticker4,
			R.drawable.sticker5, R.drawable.sticker6, R.drawable.sticker7,
			R.drawable.sticker8, R.drawable.sticker9, R.drawable.sticker10,
			R.drawable.sticker11, R.drawable.sticker12, R.drawable.sticker13,
			R.drawable.sticker14, R.drawable.sticker15, R.drawable.sticker16,
			R.drawable.sticker17, R.drawable.sticker18, R.drawable.sticker19,
			R.drawable.sticker20, R.drawable.sticker21, R.drawable.sticker22,
			R.drawable.sticker23, R.drawable.sticker24, R.drawable.sticker25,
			R.drawable.sticker26, R.drawable.sticker27, R.drawable.sticker28,
			R.drawable.sticker29, R.drawable.sticker30, R.drawable.sticker31,
			R.drawable.sticker32, R.drawable.sticker33, R.drawable.sticker34,
			R.drawable.sticker35, R.drawable.sticker36, R.drawable.sticker37,
			R.drawable.sticker38, R.drawable.sticker39, R.drawable.sticker40,
			R.drawable.sticker41, R.drawable.sticker42, R.drawable.sticker43,
			R.drawable.sticker44, R.drawable.sticker45, R.drawable.sticker46,
			R.drawable.sticker47, R.drawable.sticker48, R.drawable.sticker49,
			R.drawable.sticker50, R.drawable.sticker51, R.drawable.sticker52,
			R.drawable.sticker53, R.drawable.sticker54, R.drawable.sticker55,
			R.drawable.sticker56, R.drawable.sticker57, R.drawable.sticker58,
			R.drawable.sticker59, R.drawable.sticker60, R.drawable.sticker61,
			R.drawable.sticker62, R.drawable.sticker63, R.drawable.sticker64,
			R.drawable.sticker65 };

	/**
	 * Passes STICKERS to the package-private constructor, so getCount returns 65 and getItem
	 * returns these ids.
	 */
	public StickerAdapter2(Context context) {
		super(context, STICKERS);
	}
}
