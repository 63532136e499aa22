/*
 * Lazily creates one process-wide instance that owns a cached thread pool. The pool starts threads
 * as needed and reuses idle ones to run the Runnables passed to start.
 */
package com.tordevan.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared worker pool for blocking jobs such as uploads.
 */
public class ThreadManager {
	private static ThreadManager mInstance = null;
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized ThreadManager getInstance() {
		if (mInstance == null) {
			mInstance = new ThreadManager();
		}
		return mInstance;
	}

	public void start(Runnable runnable) {
		mExecutor.execute(runnable);
	}
}
