package com.jallenix.java.scheduler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A thread that periodically runs a given {@code Runnable} object. The thread will start
 * when {@link Task#start()} is called, and the {@code Runnable} will keep to be executed within the given period
 * as long as the task is running. Use the {@link Task#stop()} to stop the thread. Note
 * that this process is <i>not</i> instant.
 * 
 */
public class Task implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(Task.class);

	private long delayInMillis;
	private long sleepInMillis;
	private Runnable runner;
	private volatile boolean running = false;
	private Thread thread;
	private Object monitor = new Object();
	private boolean done = false;

	Task(long delayInMillis, long sleepInMillis, Runnable runner) {		
		this.delayInMillis = delayInMillis;
		this.sleepInMillis = sleepInMillis;
		this.runner = runner;
		
		thread = new Thread(this);
		thread.setName("scheduled-" + runner.getClass().getSimpleName());
		// Daemon, so a scheduled thread never keeps the JVM alive on its own.
		thread.setDaemon(true);
	}
	
	public void start() {
		this.running = true;
		thread.start();
	}

	/**
	 * Stops the thread from continue running.
	 */
	public void stop() {

		running = false;
		// The interrupt cuts a pending delay or sleep short, so the loop sees running=false
		// without waiting out the full period.
		thread.interrupt();
		
		// Blocks the caller until run() leaves its loop and notifies the monitor.
		synchronized (monitor) {
			try {
				// Wait until the thread signals that it is actually done, unless it already has.
				while (!done) {
					monitor.wait();
				}
			}
			catch (Exception ignore) {
				System.out.println(ignore);
			}
		}	
	}

	/**
	 * The {@code Runnable} object will be executed after the given delay and sleep in between 
	 * by the given sleep amount of time. Then the {@code Runnable} will be run again and again until
	 * the task is stopped. A negative sleep time runs the {@code Runnable} only once.
	 */
	@Override
	public void run() {

		try {
			// Sleep first
			Thread.sleep(delayInMillis);
		}
		catch (Exception e) {}

		while (running) {
			
			try {						
				// A negative sleep marks a one-shot task. running is cleared before the run, so
				// the loop exits right after it.
				if (sleepInMillis < 0) {
					running = false;
				}
				
				// Run the task
				runner.run();
			}
			catch (Throwable e) {
				logger.error("Scheduled task threw and unhandled exception", e);
			}
			
			// Sleep until next time
			if (sleepInMillis > 0) {
				// With a sleep of zero this is skipped and runs follow each other without a pause.
				try {
					Thread.sleep(sleepInMillis);
				}
				catch (Exception e) {}
			}
		}			
			
		// Make sure the monitor is notified when this thread is actually done.
		synchronized (monitor) {
			done = true;
			// notifyAll wakes every caller blocked in stop(), not just one.
			monitor.notifyAll();
		}			
	}
}
