/*
 * Holds one process-wide thread pool for background requests; getInstance creates it lazily under
 * the class lock, and submit hands it a task.
 */
package com.quasatro.api;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the Server* requests off the main thread. The pool grows as needed, since some tasks never
 * end (ServerTrends polls forever) and must not hold up the other requests.
 */
public class MyService {
	private static MyService mInstance;
	private ExecutorService mPool;

	private MyService() {
		// A cached pool starts a new thread whenever all are busy and drops idle ones, so a long
		// task never queues the others.
		mPool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				// Daemon threads, so an endless poll never keeps the process alive.
				Thread t = new Thread(r, "MyService");
				t.setDaemon(true);
				return t;
			}
		});
	}

	public synchronized static MyService getInstance() {
		if (mInstance == null) {
			mInstance = new MyService();
		}
		return mInstance;
	}

	public void submit(Runnable task) {
		// The returned Future is dropped, so an exception thrown by a task stays there unseen.
		// Each task must catch and report its own errors, as ServerCompetition does.
		mPool.submit(task);
	}
}
