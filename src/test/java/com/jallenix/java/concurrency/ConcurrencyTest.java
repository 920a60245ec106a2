/*
 * Checks the thread factories and pools in ThreadFactories.Executors, and BoundedBlockingQueue.
 * Pools must name their threads from a prefix. A blocking pool must make a caller's execute wait
 * at its limit. The bounded queue must make producers wait when it is full and let exactly one
 * waiting producer in for each freed slot. Waits use latches with timeouts so a wrong result fails
 * the test instead of hanging it.
 */
package com.jallenix.java.concurrency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jallenix.java.concurrency.queue.BoundedBlockingQueue;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ConcurrencyTest {

	/**
	 * Each task records its thread name, counts down, then waits until all tasks have counted
	 * down. No thread can therefore finish and pick up a second task early, and n tasks on an
	 * n-thread pool must show n distinct names. A sorted copy is returned for comparison with
	 * Set.of.
	 */
	private static Set<String> threadNames(ExecutorService pool, int tasks) throws Exception {
		Set<String> names = new ConcurrentSkipListSet<>();
		CountDownLatch started = new CountDownLatch(tasks);
		for (int i = 0; i < tasks; i++) {
			pool.execute(() -> {
				names.add(Thread.currentThread().getName());
				started.countDown();
				try {
					started.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			});
		}
		assertTrue(started.await(5, TimeUnit.SECONDS));
		pool.shutdown();
		assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
		return new TreeSet<>(names);
	}

	@Test
	void poolsNameTheirThreads() throws Exception {
		// A plain prefix gets "-" and a number starting at 1 appended. A prefix containing %d, as
		// in "Timer %d", has the number put in its place instead.
		assertEquals(Set.of("Fixed-1", "Fixed-2"), threadNames(ThreadFactories.Executors.newFixedThreadPool(2, "Fixed"), 2));
		assertEquals(Set.of("Cached-1", "Cached-2"), threadNames(ThreadFactories.Executors.newCachedThreadPool("Cached"), 2));
		ScheduledExecutorService scheduled = ThreadFactories.Executors.newScheduledThreadPool(1, "Timer %d");
		assertEquals("Timer 1", scheduled.schedule(() -> Thread.currentThread().getName(), 1, TimeUnit.MILLISECONDS).get());
		scheduled.shutdown();
	}

	@Test
	void blockingPoolHoldsExecuteBackAtItsLimit() throws Exception {
		// With these arguments the first two execute calls return. A third execute from another
		// thread must wait until a running task ends.
		BlockingThreadPoolExecutor pool = ThreadFactories.Executors.newBlockingThreadPool(1, 2, "Blocking");
		CountDownLatch release = new CountDownLatch(1);
		AtomicInteger done = new AtomicInteger();
		Runnable task = () -> {
			try {
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			done.incrementAndGet();
		};
		pool.execute(task);
		pool.execute(task);
		CountDownLatch thirdQueued = new CountDownLatch(1);
		Thread producer = new Thread(() -> {
			pool.execute(task);
			thirdQueued.countDown();
		});
		producer.start();
		// Still not counted down after 300 ms shows the producer is held inside execute. Releasing
		// the tasks must then let it through.
		assertFalse(thirdQueued.await(300, TimeUnit.MILLISECONDS));
		release.countDown();
		assertTrue(thirdQueued.await(5, TimeUnit.SECONDS));
		pool.shutdownAndWait();
		// All three tasks ran, including the one whose execute had to wait.
		assertEquals(3, done.get());
	}

	@Test
	void boundedQueueBlocksProducersAtCapacity() throws Exception {
		// Wraps an unbounded LinkedBlockingQueue with a capacity of 2, so the wrapper alone is
		// what blocks producers.
		BoundedBlockingQueue<Integer> queue = new BoundedBlockingQueue<>(new LinkedBlockingQueue<>(), 2);
		queue.put(1);
		queue.offer(2);
		assertEquals(0, queue.remainingCapacity());
		CountDownLatch added = new CountDownLatch(1);
		Thread producer = new Thread(() -> {
			// add normally throws on a full queue. Here it is expected to block until space frees.
			queue.add(3);
			added.countDown();
		});
		producer.start();
		assertFalse(added.await(200, TimeUnit.MILLISECONDS));
		// take returns the oldest element, 1, and frees the slot the blocked add is waiting for.
		assertEquals(1, queue.take());
		assertTrue(added.await(2, TimeUnit.SECONDS));
		assertEquals(2, queue.size());
		// toArray neither removes elements nor changes the size, as the unchanged size on the next
		// line checks.
		assertEquals(2, queue.toArray().length);
		assertEquals(2, queue.size());
		// A timed offer on a full queue must give up and return false after its 100 ms. The
		// preemptive 2 s timeout turns a hang into a failure.
		assertTimeoutPreemptively(Duration.ofSeconds(2), () -> assertFalse(queue.offer(4, 100, TimeUnit.MILLISECONDS)));
		assertEquals(2, queue.size());
	}

	/**
	 * Polls up to 200 times at 10 ms, about 2 s, until the latch count falls to the given count or
	 * below. It returns whether that happened, so callers assert instead of blocking.
	 */
	private static boolean waitFor(CountDownLatch latch, long count) throws InterruptedException {
		for (int i = 0; i < 200 && latch.getCount() > count; i++) {
			Thread.sleep(10);
		}
		return latch.getCount() <= count;
	}

	@Test
	void wokenProducerSeesTheFreedSlot() throws Exception {
		// Repeated 50 times because the two producers race for one slot and a wrong wake-up shows
		// only under some timings.
		for (int run = 0; run < 50; run++) {
			BoundedBlockingQueue<Integer> queue = new BoundedBlockingQueue<>(new LinkedBlockingQueue<>(), 1);
			queue.add(0);
			CountDownLatch added = new CountDownLatch(2);
			for (int i = 0; i < 2; i++) {
				new Thread(() -> {
					queue.add(1);
					added.countDown();
				}).start();
			}
			Thread.sleep(20);
			queue.remove();
			assertTrue(waitFor(added, 1), "no producer took the slot freed by remove");
			Thread.sleep(20);
			// After a further 20 ms the count must still be 1. If both producers got in after a
			// single remove, the queue would be over its capacity of 1.
			assertEquals(1, added.getCount(), "both producers took the one slot freed by remove");
			queue.poll();
			assertTrue(waitFor(added, 0), "no producer took the slot freed by poll");
		}
	}
}
