package com.jallenix.java.concurrency;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Builds executors whose threads are named through BasicThreadFactory.
 */
public final class ThreadFactories {
	/**
	 * Convenience class for getting {@code ExecutorService}s with explicitly names
	 * pools. Accepts a call such as
	 * {@code Executors.newFixedThreadPool(20, 'Thread')} and converts the name to
	 * the pattern {@code 'Thread-%d'} <br>
	 * <br>
	 * Internally calls {@code Executors} and uses a {@code BasicThreadFactory} to
	 * supply threads. All public methods provide explicitly named pools that
	 * correspond to the base {@code Executors} pools.
	 */
	public static final class Executors {

		/**
		 * Returns an {@code ExecutorService} capable of multithreading calls and pools
		 * using a fixed number of threads.
		 * 
		 * @param nthreads    The size of the pool.
		 * @param namepattern The pool's explicit name. Passed to {@code String.format()
		 *                    } as a pattern.
		 *
		 * @return {@code ExecutorService} with explicit name.
		 */
		public static ExecutorService newFixedThreadPool(final int nthreads, String namepattern) {
			// Appends "-%d" when missing so each thread gets a distinct number: "Worker" becomes
			// "Worker-1", "Worker-2". A null pattern throws NullPointerException here.
			if (!namepattern.contains("%d")) {
				namepattern = namepattern + "-%d";
			}
			return java.util.concurrent.Executors.newFixedThreadPool(nthreads, ThreadFactories.getNamedFactory(namepattern));
		}

		/**
		 * Callers block once numberIdleInQueue tasks are queued or running. Idle threads, core
		 * ones included, end after 60 seconds.
		 */
		public static BlockingThreadPoolExecutor newBlockingThreadPool(int numberOfThreads, int numberIdleInQueue,
				String namepattern) {
			// Same "-%d" suffix rule as the fixed pool.
			if (!namepattern.contains("%d")) {
				namepattern = namepattern + "-%d";
			}
			return new BlockingThreadPoolExecutor(numberOfThreads, numberIdleInQueue,
					ThreadFactories.getNamedFactory(namepattern));
		}

		/**
		 * Returns an {@code ExecutorService} that scales dependent on demand. Threads
		 * that go unused for 60 seconds are removed.
		 * 
		 * @param namepattern The pool's explicit name. Passed to java {@code String
		 *                    .format} as a pattern. Automatically adds the
		 *                    {@code String} {@code "-%d"} if not found, so not
		 *                    necessary to pass.
		 *
		 * @return {@code ExecutorService} with explicit name.
		 */
		public static ExecutorService newCachedThreadPool(String namepattern) {
			// Same "-%d" suffix rule as the fixed pool.
			if (!namepattern.contains("%d")) {
				namepattern = namepattern + "-%d";
			}
			return java.util.concurrent.Executors.newCachedThreadPool(ThreadFactories.getNamedFactory(namepattern));
		}

		/**
		 * Returns an {@code ScheduledExecutorService} capable of scheduled multithread
		 * execution.
		 * 
		 * @param corePoolSize The number of thread in the pool, even if idle.
		 * @param namepattern  The pool's explicit name. Passed to java {@code String
		 *                     .format} as a pattern. Automatically adds the
		 *                     {@code String} {@code "-%d"} if not found, so not
		 *                     necessary to pass.
		 * 
		 * @return {@code ScheduledExecutorService} with explicit name.
		 */
		public static ScheduledExecutorService newScheduledThreadPool(final int corePoolSize, String namepattern) {
			// Same "-%d" suffix rule as the fixed pool.
			if (!namepattern.contains("%d")) {
				namepattern = namepattern + "-%d";
			}
			return java.util.concurrent.Executors.newScheduledThreadPool(corePoolSize, ThreadFactories.getNamedFactory(namepattern));
		}
	}

	/**
	 * The factory makes non-daemon threads, so these pools keep the JVM running until they are
	 * shut down.
	 */
	public static ThreadFactory getNamedFactory(String namepattern) {
		return new BasicThreadFactory(namepattern);
	}

}
