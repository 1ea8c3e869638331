package com.minolio.quranhd.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Runs doInBackground off the UI thread and hands the result to onPostExecute on the UI thread.
 * execute runs the tasks one after the other, in order, on one background thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {
	private static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();

	/**
	 * A thread for each task: a task that blocks (a page waiting for its semaphore) never holds
	 * back another.
	 */
	public static final Executor THREAD_PER_TASK_EXECUTOR = Executors.newCachedThreadPool();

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
		return executeOnExecutor(SERIAL_EXECUTOR, params);
	}

	public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
		mParams = params;
		executor.execute(mFuture);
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
