package com.jallenix.java.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * A scheduler for running tasks in the background. Each scheduled runner is wrapped in a
 * {@link Task} which runs it in its own dedicated daemon thread and sleeps between runs.
 * </p><p>
 * The following points are worth to mention:
 * <ul>
 * <li>Note that the actual task runners are declared and passed-in as {@link Runnable} objects 
 * that run once per execution.</li>
 * <li>The Scheduler has a shutdown method which stops all periodically scheduled tasks.</li>
 * <li>Especially for long-running tasks <i>the given sleep time is counted after each run.</i> 
 * Furthermore each periodic Task 
 * {@link Scheduler#schedule(com.jallenix.java.scheduler.Scheduler.Duration, com.jallenix.java.scheduler.Scheduler.Duration, Runnable)}  
 * runs in its own dedicated thread.</li>
 * </ul>
 * </p>
 */
public class Scheduler {
	
	/**
	 * Duration object that bundles a time value with its time unit.
	 */
	public static class Duration {
		/**
		 * ZERO makes Task sleep 0 ms before its first run.
		 */
		public static final Duration ZERO = Duration.fromMillis(0);
		
		private long value;
		private TimeUnit unit;
		
		private Duration(long value, TimeUnit unit) {
			this.value = value;
			this.unit = unit;
		}
		
		/**
		 * Creates a new Duration object with the given length of Milliseconds
		 * @param value
		 * @return
		 */
		public static Duration fromMillis(long value) {
			return create(value, TimeUnit.MILLISECONDS);
		}
		
		/**
		 * Creates a new Duration object with the given length of Minutes
		 * @param value
		 * @return
		 */
		public static Duration fromMinutes(long value) {
			return create(value, TimeUnit.MINUTES);
		}
		
		/**
		 * Creates a new Duration object with the given length of Hours
		 * @param value
		 * @return
		 */
		public static Duration fromHours(long value) {
			return create(value, TimeUnit.HOURS);
		}
		
		/**
		 * Creates a new Duration object with the given length and time unit
		 * @param value
		 * @param unit
		 * @return
		 */
		public static Duration create(long value, TimeUnit unit) {
			return new Duration(value, unit);
		}
		
		/**
		 * For example, fromMinutes(2) gives 120000. TimeUnit caps the result at Long.MAX_VALUE
		 * instead of overflowing.
		 */
		long toMillis() {
			return unit.toMillis(value);
		}
	}
	
	/**
	 * Shared by all callers. Holds only tasks from schedule(), so shutdown() never touches tasks
	 * started by scheduleOnce().
	 */
	private static List<Task> scheduledTasks = new ArrayList<>();
			
	private Scheduler() {}
		
	/**
	 * Schedule to run the runner once after the given delay.
	 * @param delay How long to wait until running the task. To run the task immediately use {@link Scheduler.Duration#ZERO}.
	 * @param runner {@link Runnable} object the defined the operation to run. Note that the runner is run in its own thread.
	 */
	public static void scheduleOnce(Duration delay, Runnable runner) {
		// A sleep of -1 makes Task run the runner once and end its thread. The task is not
		// registered, so shutdown() neither stops nor waits for it.
		Task task = new Task(delay.toMillis(), -1, runner);
		task.start();
	}
	
	/**
	 * Schedule to run the runner after the given delay and sleep times in between.
	 * The {@code Runnable} will be executed repeatedly and sleep 'sleep' between each run.
	 * @param delay How long to wait until running the task. To run the task immediately use {@link Scheduler.Duration#ZERO}.
	 * @param sleep How long to sleep between runs.
	 * @param runner {@link Runnable} object the defined the operation to run. Note that the runner is run in its own thread.
	 */
	public static void schedule(Duration delay, Duration sleep, Runnable runner) {
		Task task = new Task(delay.toMillis(), sleep.toMillis(), runner);
		task.start();
		scheduledTasks.add(task);
	}
		
	/**
	 * Loops through all tasks registered by {@link #schedule(Duration, Duration, Runnable)}
	 * and invokes their stop method. 
	 * @see {@link Task#stop()}
	 * 
	 */
	public static void shutdown() {
		
		// Each stop() blocks until that task's thread has left its loop, so tasks are stopped one
		// after another and the slowest run in progress sets the total time.
		for (Task task : scheduledTasks) {
			task.stop();
		}
	}
}
