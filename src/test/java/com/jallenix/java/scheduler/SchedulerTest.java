/*
 * Checks that Scheduler runs repeated and one-shot tasks and that shutdown returns promptly, that
 * Task.stop and PeriodicRunnable.stop end their work, and how SleepHelper grows its back-off.
 * Latches awaited with timeouts detect the runs, so a broken scheduler fails a test instead of
 * hanging it.
 */
package com.jallenix.java.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class SchedulerTest {

	@Test
	void schedulesRepeatedAndOnceAndShutsDown() throws Exception {
		CountDownLatch repeated = new CountDownLatch(3);
		CountDownLatch once = new CountDownLatch(1);
		AtomicInteger onceRuns = new AtomicInteger();
		// Starts at once and repeats every 10 ms; the latch of 3 needs three runs.
		Scheduler.schedule(Scheduler.Duration.ZERO, Scheduler.Duration.fromMillis(10), repeated::countDown);
		Scheduler.scheduleOnce(Scheduler.Duration.fromMillis(10), () -> {
			onceRuns.incrementAndGet();
			once.countDown();
		});
		assertTrue(repeated.await(2, TimeUnit.SECONDS));
		assertTrue(once.await(2, TimeUnit.SECONDS));
		// assertTimeoutPreemptively runs shutdown on another thread and aborts it after two
		// seconds, so a hanging shutdown fails the test.
		assertTimeoutPreemptively(Duration.ofSeconds(2), Scheduler::shutdown);
		Thread.sleep(50);
		// The extra 50 ms gives the one-shot task time to run a second time, if it ever would,
		// before the count is checked.
		assertEquals(1, onceRuns.get());
	}

	@Test
	void shutdownStopsATaskWithoutPause() throws Exception {
		int[] counter = { 0 };
		// A zero period runs the task back to back; the int array is a counter the lambda can
		// change, and only the time shutdown takes is asserted.
		Scheduler.schedule(Scheduler.Duration.ZERO, Scheduler.Duration.ZERO, () -> counter[0]++);
		Thread.sleep(1500);
		assertTimeoutPreemptively(Duration.ofSeconds(5), Scheduler::shutdown);
	}

	@Test
	void stopReturnsAfterTheTaskHasEnded() throws Exception {
		// Twenty rounds repeat start, run and stop, so the timing between the task's thread and
		// stop varies between rounds.
		for (int i = 0; i < 20; i++) {
			CountDownLatch ran = new CountDownLatch(1);
			Task task = new Task(0, -1, ran::countDown);
			task.start();
			assertTrue(ran.await(2, TimeUnit.SECONDS));
			Thread.sleep(10);
			assertTimeoutPreemptively(Duration.ofSeconds(2), task::stop);
		}
	}

	@Test
	void periodicRunnableRunsUntilStopped() throws Exception {
		CountDownLatch ran = new CountDownLatch(1);
		AtomicInteger runs = new AtomicInteger();
		PeriodicRunnable periodic = new PeriodicRunnable(() -> {
			runs.incrementAndGet();
			ran.countDown();
		}, 1, "test");
		periodic.start();
		assertTrue(ran.await(3, TimeUnit.SECONDS));
		periodic.stop();
		// After stop, no further run may happen during the following 1.2 seconds.
		int after = runs.get();
		Thread.sleep(1200);
		assertEquals(after, runs.get());
	}

	@Test
	void sleepHelperBacksOff() {
		// Calls with 0 step through the sleeps 10 and 20 and then the cap 30; a call with 5
		// returns 0 and restarts the sequence, so the next 0 gives 10 again. The no-argument
		// helper gives 1000 on its first idle call.
		SleepHelper helper = new SleepHelper(new long[] { 1, 2 }, new long[] { 10, 20 }, 30);
		assertEquals(10, helper.determineSleepMillis(0));
		assertEquals(20, helper.determineSleepMillis(0));
		assertEquals(30, helper.determineSleepMillis(0));
		assertEquals(0, helper.determineSleepMillis(5));
		assertEquals(10, helper.determineSleepMillis(0));
		assertEquals(1000, new SleepHelper().determineSleepMillis(0));
	}
}
