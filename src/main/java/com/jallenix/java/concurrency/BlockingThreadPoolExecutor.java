/*
 * Runs tasks on a fixed-size pool whose core threads may time out after 60 idle seconds, while a
 * semaphore caps how many submitted tasks are queued or running. execute takes a permit before
 * passing the task on and afterExecute returns it when the task ends, so submitters block rather
 * than grow the queue.
 */
package com.jallenix.java.concurrency;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BlockingThreadPoolExecutor extends ThreadPoolExecutor {

	private Semaphore semaphore;

	public BlockingThreadPoolExecutor(int numberOfThreads, int numberIdleInQueue) {

		super(numberOfThreads, numberOfThreads, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

		this.allowCoreThreadTimeOut(true);

		this.semaphore = new Semaphore(numberIdleInQueue);
	}

	public BlockingThreadPoolExecutor(int numberOfThreads, int numberIdleInQueue, ThreadFactory threadfactory) {

		super(numberOfThreads, numberOfThreads, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				threadfactory);

		this.allowCoreThreadTimeOut(true);

		this.semaphore = new Semaphore(numberIdleInQueue);
	}

	@Override
	public void execute(Runnable command) {

		boolean acquired = false;
		do {
			try {
				// Waits in 5-second slices so a shutdown is noticed; an interrupt is swallowed and
				// the loop retries.
				acquired = this.semaphore.tryAcquire(5, TimeUnit.SECONDS);
			} catch (final InterruptedException e) {
			}
		} while (!acquired && !super.isShutdown());

		if (!super.isShutdown()) {
			try {
				super.execute(command);
			} catch (final RuntimeException ex) {
				// specifically, handle RejectedExecutionException
				this.semaphore.release();
				throw ex;
			} catch (final Error error) {
				this.semaphore.release();
				throw error;
			}
		}
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		this.semaphore.release();
	}

	public void shutdownAndWait() {
		super.shutdown();
		try {
			super.awaitTermination(12, TimeUnit.HOURS);
		} catch (final Exception e) {

		}
	}
}
