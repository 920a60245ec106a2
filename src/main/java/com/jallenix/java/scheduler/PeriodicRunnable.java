package com.jallenix.java.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps a given {@link Runnable} object and runs it periodically in the background.
 * 
 */
public class PeriodicRunnable {
	
	private static Logger logger = LoggerFactory.getLogger(PeriodicRunnable.class);
	
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private final AtomicBoolean stopped = new AtomicBoolean(false);
	private final int periodInSeconds;
	private final Runnable runnable;
	private final String name;
	
	public PeriodicRunnable(Runnable runnable, int periodInSeconds, String name) {
		this.runnable = runnable;
		this.periodInSeconds = periodInSeconds;
		this.name = name;
	}
	
	/**
	 * Start running the runnable after the given time period. Steps:
	 * <ul>
	 *   <li>Sleep for the given period amount of time.
	 *   <li>Run the runnable.
	 *   <li>Repeat steps 1 and 2 until {@link #stop()} is invoked.
	 * </ul>
	 */
	public void start() {
		
		stopped.set(false);
		// stop() shut the last executor down, so a restart takes a new one.
		if (executor.isShutdown()) {
			executor = Executors.newSingleThreadExecutor();
		}
		
		// The loop runs on the executor's single thread. Each pass sleeps first, so the first run
		// comes one full period after start().
		executor.submit(
			new Runnable() {
				@Override
				public void run() {
					while (!stopped.get()) {
						try {
							try {							
								// An interrupt only cuts the sleep short. The runnable still runs
								// once before the stopped flag is checked again.
								Thread.sleep(periodInSeconds * 1000);
							}
							catch (InterruptedException ignore) {}
							
							runnable.run();
						}
						catch (Throwable t) {
							// Catching Throwable keeps the loop alive after a failing run, so the
							// next period still runs.
							logger.warn("Problem with periodic runnable: " + name, t);
						}
					}
				}
			}
		);
	}
	
	/**
	 * Stops the task. Note that the task is not cancelled, but rather the executor is shutdown which means that no further runs will be started.
	 */
	public void stop() {
		
		stopped.set(true);
		
		executor.shutdown();
		try {
			// Waits at most twice the period (20 seconds for a 10-second period) for a run in
			// progress, then returns even if the thread is still busy.
			executor.awaitTermination(periodInSeconds * 2, TimeUnit.SECONDS);
		}
		catch (InterruptedException ignore) {}
	}
}
