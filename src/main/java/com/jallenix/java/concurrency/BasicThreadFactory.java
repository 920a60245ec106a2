package com.jallenix.java.concurrency;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Threads come from the default factory and are then renamed and given the configured daemon flag.
 */
public class BasicThreadFactory implements ThreadFactory {

	private final AtomicLong threadCounter = new AtomicLong();
	private final ThreadFactory wrappedFactory = Executors.defaultThreadFactory();
	private final boolean isDaemonFlag;
	private final String namingPattern;

	/**
	 * Constructor that has boolean for daemon flag.
	 * 
	 * @param namepattern Naming Pattern of Threads.
	 * @param isdaemon    Is Thread Daemon.
	 */
	public BasicThreadFactory(String namepattern, boolean isdaemon) {
		super();
		isDaemonFlag = isdaemon;
		namingPattern = namepattern;
	}

	/**
	 * Constructor.
	 * 
	 * @param namepattern Naming Pattern.
	 */
	public BasicThreadFactory(String namepattern) {
		this(namepattern, false);
	}

	/**
	 * Implementation of <code>newThread()</code> for BasicThreadFactory.
	 */
	public Thread newThread(Runnable runnable) {

		/*
		 * The Thread Factory objects is capable of wrapping other factories so you can
		 * sort of chain them together.
		 */
		final Thread thread = wrappedFactory.newThread(runnable);

		// The first thread gets 1, so the pattern "pool-%d" yields "pool-1", "pool-2", and so on.
		final long count = threadCounter.incrementAndGet();

		/*
		 * Last but not least we can give the thread a funny name if the user has
		 * provided a pattern or of course not.
		 */
		if (namingPattern != null) {
			// The pattern must accept one long argument. A null pattern keeps the default
			// factory's name.
			thread.setName(String.format(namingPattern, Long.valueOf(count)));
		}

		thread.setDaemon(isDaemonFlag);

		return thread;
	}

}
