package com.minolio.quranhd.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

/**
 * Loads bitmaps into ImageViews off the UI thread. Subclasses say how a bitmap is made in
 * processBitmap.
 */
public abstract class ImageWorker {
	private boolean mFadeInBitmap = true;
	private boolean mExitTasksEarly = false;
	protected Resources mResources;

	protected ImageWorker(Context context) {
		mResources = context.getResources();
	}

	/**
	 * Shows the progress bar, then makes the bitmap of data in the background and sets it on the
	 * view, unless the view has been handed to other work in between.
	 */
	public void loadImage(Object data, ImageView imageView, ProgressBar progressBar, Activity activity) {
		cancelWork(imageView);
		progressBar.setVisibility(View.VISIBLE);
		final BitmapWorkerTask task = new BitmapWorkerTask(data, imageView, progressBar, activity);
		imageView.setImageDrawable(new AsyncDrawable(mResources, task));
		task.executeOnExecutor(AsyncTask.THREAD_PER_TASK_EXECUTOR);
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/**
	 * While set, pending loads make and set no bitmap.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	protected abstract Bitmap processBitmap(Object data);

	/**
	 * Cancels the load pending on the view, if any. A view of null has none.
	 */
	public static void cancelWork(ImageView imageView) {
		final BitmapWorkerTask task = getBitmapWorkerTask(imageView);
		if (task != null) {
			task.cancel(true);
		}
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null && imageView.getDrawable() instanceof AsyncDrawable) {
			return ((AsyncDrawable) imageView.getDrawable()).bitmapWorkerTaskReference.get();
		}
		return null;
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private final Object mData;
		private final WeakReference<ImageView> imageViewReference;
		private final ProgressBar mProgressBar;
		private final Activity mActivity;

		BitmapWorkerTask(Object data, ImageView imageView, ProgressBar progressBar, Activity activity) {
			mData = data;
			imageViewReference = new WeakReference<ImageView>(imageView);
			mProgressBar = progressBar;
			mActivity = activity;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			if (mExitTasksEarly || isCancelled()) {
				return null;
			}
			return processBitmap(mData);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			final ImageView imageView = imageViewReference.get();
			if (bitmap == null || mExitTasksEarly || imageView == null || getBitmapWorkerTask(imageView) != this) {
				return;
			}
			imageView.setImageDrawable(new RecyclingBitmapDrawable(mActivity.getResources(), bitmap));
			if (mFadeInBitmap) {
				imageView.setAlpha(0f);
				imageView.animate().alpha(1f);
			}
			mProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * The empty placeholder a view shows while its load is pending; it points back to the load.
	 * It is a BitmapDrawable without a bitmap, as the fragment expects of any page drawable.
	 */
	public static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		private AsyncDrawable(Resources res, BitmapWorkerTask bitmapWorkerTask) {
			super(res, (Bitmap) null);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		}
	}
}
