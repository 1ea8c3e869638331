package com.minolio.quranhd.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A page bitmap shown by a RecyclingImageView. It is never recycled here: the fragment hands its
 * bitmap back to MuPDFCore.RECYCLED_BITMAPS, which reuses it for the next page of that size.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	/**
	 * Called as the view shows or drops the drawable; the shared pool, not this flag, decides
	 * reuse.
	 */
	public void setIsDisplayed(boolean isDisplayed) {
	}
}
