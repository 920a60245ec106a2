package com.jallenix.java.scheduler;

/**
 * Helps deciding the amount of sleep time between polling/checking cycles.
 * 
 */
public class SleepHelper {
	
	/**
	 * Must be ascending and the same length as sleepPeriodsInMillis. Entry i applies while the
	 * empty count is at or below ceiling i.
	 */
	private final long[] emptyAttemptCeilings;
	private final long[] sleepPeriodsInMillis;
	private final long longestSleepPeriod;
	
	/**
	 * Consecutive empty cycles, carried between calls, so each polling loop needs its own helper.
	 */
	private long emptyAttempts = 0;
	
	public SleepHelper() {
		this(			
			new long[] {5, 15, 25, 35},
			new long[] {1 * 1000, 2 * 1000, 3 * 1000, 4 * 1000},
			5 * 1000
		);
	}

	public SleepHelper(long[] emptyAttemptCeilings, long[] sleepPeriodsInMillis, long longestSleepPeriod) {
		
		this.emptyAttemptCeilings = emptyAttemptCeilings;
		this.sleepPeriodsInMillis = sleepPeriodsInMillis;
		this.longestSleepPeriod = longestSleepPeriod;
	}
	
	/**
	 * Determines the variable sleep time based on the number of consecutive empty cycles.
	 * If there are remaining items, no sleep is needed and the empty cycle count is reset.
	 * With the default settings:
	 * <ul>
	 *   <li>If 1-5 empty cycles, sleep for a second.</li>
	 *   <li>If 6-15 empty cycles, sleep for two seconds.</li>
	 *   <li>If 16-25 empty cycles, sleep for three seconds.</li>
	 *   <li>If 26-35 empty cycles, sleep for four seconds.</li>
	 *   <li>If more then 35 empty cycles, sleep for 5 seconds.</li>
	 * </ul>
	 */
	public long determineSleepMillis(int remainingItemsCount) {
		
		long sleepPeriodInMillis = 0;
		
		// we have run out of items to process
		if (remainingItemsCount == 0) {
			
			// *** formula to figure out sleep time ***			
			emptyAttempts++;
			if (emptyAttempts >= 1 && emptyAttempts <= 5) {
				sleepPeriodInMillis = 1000; // so will sleep 1 second
			}
			else if (emptyAttempts > 5 && emptyAttempts <= 15) {
				sleepPeriodInMillis = 2000; // will sleep 2 second
			}
			else if (emptyAttempts > 15 && emptyAttempts <= 25) {
				sleepPeriodInMillis = 3000; // will sleep 3 second
			}
			else if (emptyAttempts > 25 && emptyAttempts <= 35) {
				sleepPeriodInMillis = 4000; // will sleep 4 second
			}
			else {
				sleepPeriodInMillis = 5000; // will sleep 5 second
			}
			
			// The first ceiling not exceeded decides the sleep. With the defaults, the 12th empty
			// cycle passes 5, stops at 15 and gets 2000 ms.
			for (int i = 0; i < emptyAttemptCeilings.length; i++) {
							
				long emptyAttemptCeiling = emptyAttemptCeilings[i];
				if (emptyAttempts <= emptyAttemptCeiling) {
					return sleepPeriodsInMillis[i];
				}
			}
			
			// Beyond the last ceiling (36 or more empty cycles with the defaults) the longest
			// period applies.
			return longestSleepPeriod;
		}
		else {
			// Any cycle with items resets the count and returns 0, so polling resumes at once and
			// the next empty cycle starts again from the shortest sleep.
			emptyAttempts = 0;
			return sleepPeriodInMillis;
		}
	}
}
