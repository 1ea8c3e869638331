package com.minolio.quranhd.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Runs doInBackground on a thread of its own and hands the result to onPostExecute on the UI
 * thread. Tasks don't share a fixed set of threads: a task that blocks (a page waiting for its
 * semaphore) never holds back another.
 */
public abstract class AsyncTask<Params, Progress, Result> {
	private static final ExecutorService THREADS = Executors.newCachedThreadPool();

	private Params[] mParams;

	private final FutureTask<Result> mFuture = new FutureTask<Result>(new Callable<Result>() {
		@Override
		public Result call() {
			final Result result = doInBackground(mParams);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (!isCancelled()) {
						onPostExecute(result);
					}
				}
			});
			return result;
		}
	});

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		mParams = params;
		THREADS.execute(mFuture);
		return this;
	}

	public final Result get() throws InterruptedException, ExecutionException {
		return mFuture.get();
	}

	/**
	 * Interrupts the running task when mayInterruptIfRunning; onPostExecute is then skipped.
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		return mFuture.cancel(mayInterruptIfRunning);
	}

	public final boolean isCancelled() {
		return mFuture.isCancelled();
	}
}
