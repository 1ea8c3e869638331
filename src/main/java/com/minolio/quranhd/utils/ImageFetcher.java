package com.minolio.quranhd.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.minolio.quranhd.ImageDetailActivity;
import com.minolio.quranhd.MainActivity;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Semaphore;

/*
 * A subclass of {@link ImageResizer} that renders page bitmaps from the PDF cores.
 */
public class ImageFetcher extends ImageResizer {
	private static final String TAG = "ImageFetcher";
	public int currentPage;
	/**
	 * One gate per page index 0 to 605, shared by every instance.
	 */
	private static final Semaphore[] _semaphores = new Semaphore[606];
	public static float imageQuality = 0.99f;

	/**
	 * Initialize providing the target image width and height.
	 * 
	 * @param context
	 * @param imageWidth
	 * @param imageHeight
	 */
	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		super(context, imageWidth, imageHeight);
		initSemaphores();
	}

	/**
	 * Initialize providing a single target image size (used for both width and height);
	 * 
	 * @param context
	 * @param imageSize
	 */
	public ImageFetcher(Context context, int imageSize) {
		super(context, imageSize);
		initSemaphores();
	}

	public static Semaphore[] getSemaphores() {
		return _semaphores;
	}

	private static Bitmap codec(Bitmap src, Bitmap.CompressFormat format, int quality) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		src.compress(format, quality, os);
		byte[] array = os.toByteArray();
		return BitmapFactory.decodeByteArray(array, 0, array.length);
	}

	/**
	 * Creates one semaphore per page once, then empties them all; at first only pages 0 and 605
	 * may be rendered. A load already waiting keeps its semaphore, so a later release reaches it.
	 */
	public void initSemaphores() {
		for (int i = 0; i < 606; i++) {
			if (_semaphores[i] == null) {
				_semaphores[i] = new Semaphore(0);
			}
			_semaphores[i].drainPermits();
		}
		_semaphores[0].release();
		_semaphores[605].release();
	}

	private Bitmap processBitmap(String data) {
		Bitmap rBt = null;
		try {
			int n = Integer.parseInt(data);
			Log.d("Msg", "Old:" + mImageWidth + ", " + mImageHeight);
			// In landscape mode, unless xlarge, pages render at imageQuality times the target
			// size.
			int height = (ImageDetailActivity.landscapeMode && !ImageDetailActivity.landscapeModeXlarge) ? (int) (mImageHeight * imageQuality) : mImageHeight;
			int width = (ImageDetailActivity.landscapeMode && !ImageDetailActivity.landscapeModeXlarge) ? (int) (mImageWidth * imageQuality) : mImageWidth;
			Log.d(height + "*Semaphore", "aquiring" + n);

			Log.d("Msg", "New:" + width + ", " + height);
			// Blocks until an earlier render or initSemaphores frees this page.
			getSemaphores()[n].acquire();
			Log.d(height + "*Semaphore", "aquired" + n);
			// Picks core2 when core is flagged busy, otherwise claims core. Each core draws one
			// page at a time: a render that picks a busy core waits for it.
			if (MainActivity.core.beingUsed) {
				synchronized (MainActivity.core2) {
					MainActivity.core2.beingUsed = true;
					Log.d("PDFFF", "using core 2 for page" + n + ", " + mImageWidth + ", " + mImageHeight);
					rBt = MainActivity.core2.drawPage(n, width, height, 0, 0, width, height, MainActivity.nightMode);
					MainActivity.core2.beingUsed = false;
				}
			}
			else {
				synchronized (MainActivity.core) {
					Log.d("PDFFF", "using core 1 for page" + n + ", " + mImageWidth + ", " + mImageHeight);
					MainActivity.core.beingUsed = true;
					rBt = MainActivity.core.drawPage(n, width, height, 0, 0, width, height, MainActivity.nightMode);
					MainActivity.core.beingUsed = false;
				}
			}

			// Allow the neighbouring pages around the current page to be rendered next
			if (n == currentPage) {
				// Releases happen only at full size; reduced landscape renders free no pages.
				// Index 605 is never released here, only in initSemaphores.
				if (n + 1 < 605 && mImageHeight == height) {
					getSemaphores()[n + 1].release();
					Log.d(height + "*Semaphore", n + " released" + (n + 1));
				}
				if (n + 2 < 605 && mImageHeight == height) {
					getSemaphores()[n + 2].release();
					Log.d(height + "*Semaphore", n + " released" + (n + 2));
				}
			}
			if (n > currentPage) {
				if (n + 1 < 605 && mImageHeight == height) {
					getSemaphores()[n + 1].release();
					Log.d(height + "*Semaphore", n + " released" + (n + 1));
				}
				// release the page mirrored on the other side of the current page
				if ((currentPage * 2 - n) >= 0 && n != currentPage && mImageHeight == height) {
					// Mirror example: currentPage 10 and n 12 frees page 8.
					getSemaphores()[(currentPage * 2 - n)].release();
					Log.d(height + "*Semaphore", n + " released" + (currentPage * 2 - n));
				}
			}
			Log.d("Msg", "Bitmap size=" + rBt.getByteCount() / 1048576);
			Runtime runtime = Runtime.getRuntime();
			long usedMemInMB = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
			long free = runtime.freeMemory() / 1048576L;
			long maxHeapSizeInMB = runtime.maxMemory() / 1048576L;
			Log.d("Msg", "FREEEEE" + free);
			Log.d("Msg", rBt.getByteCount() / 1048576 + ", " + usedMemInMB + "/" + maxHeapSizeInMB);
		} catch (Exception e) {
			Log.e("ImageFetcher", e.getMessage());
		}
		return rBt;
	}

	/**
	 * The main process method, which will be called by the ImageWorker in the AsyncTask background
	 * thread.
	 * 
	 * @param data
	 *            The page number to render
	 * @return The rendered bitmap
	 */
	@Override
	protected Bitmap processBitmap(Object data) {
		return processBitmap(String.valueOf(data));
	}
}
