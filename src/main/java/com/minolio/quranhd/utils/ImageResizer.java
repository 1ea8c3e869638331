package com.minolio.quranhd.utils;

import android.content.Context;

/**
 * An ImageWorker that holds the size of the bitmaps it loads.
 */
public abstract class ImageResizer extends ImageWorker {
	public int mImageWidth;
	public int mImageHeight;

	public ImageResizer(Context context, int imageWidth, int imageHeight) {
		super(context);
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	public ImageResizer(Context context, int imageSize) {
		this(context, imageSize, imageSize);
	}
}
