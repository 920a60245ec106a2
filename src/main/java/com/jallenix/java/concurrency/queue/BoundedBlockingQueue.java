package com.jallenix.java.concurrency.queue;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Wraps a backing queue and blocks producers while the tracked count is at capacity. Every removal
 * wakes waiting producers so they re-check. A producer takes its slot in the count before it
 * inserts, and gives it back when nothing went in.
 */
public class BoundedBlockingQueue<E> implements BlockingQueue<E> {

	private final BlockingQueue<E> backingQueue;
	private final Object wait = new Object();
	/**
	 * Tracked apart from backingQueue.size(). Single inserts and removals adjust it by one, and
	 * bulk operations resync it from size().
	 */
	private final AtomicInteger currentSize = new AtomicInteger();
	private int capacity = Integer.MAX_VALUE;

	public BoundedBlockingQueue(BlockingQueue<E> toBack, int maxCapacity) {
		this.backingQueue = toBack;
		this.capacity = maxCapacity;
	}

	@Override
	public E remove() {
		E result = this.backingQueue.remove();
		this.currentSize.decrementAndGet();
		this.notifyWaiters();
		return result;
	}

	@Override
	public E poll() {
		E result = this.backingQueue.poll();
		// On an empty queue poll returns null, and the count changes only when an element was
		// actually taken.
		if (result != null) {
			this.currentSize.decrementAndGet();
		}
		this.notifyWaiters();
		return result;
	}

	@Override
	public E element() {
		return this.backingQueue.element();
	}

	@Override
	public E peek() {
		return this.backingQueue.peek();
	}

	@Override
	public int size() {
		return this.backingQueue.size();
	}

	@Override
	public boolean isEmpty() {
		return this.backingQueue.isEmpty();
	}

	@Override
	public Iterator<E> iterator() {
		throw new RuntimeException("The bounded queue does not currently support the iterator interface");
	}

	@Override
	public Object[] toArray() {
		// A copy; the queue keeps its elements.
		return this.backingQueue.toArray();
	}

	@SuppressWarnings("hiding")
	@Override
	public <E> E[] toArray(E[] a) {
		return this.backingQueue.toArray(a);
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return this.backingQueue.containsAll(c);
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		// Waits for a single free slot whatever the size of c. The count is then resynced from the
		// backing queue.
		this.blockIfNecessary();
		boolean result = false;
		try {
			result = this.backingQueue.addAll(c);
		} finally {
			this.currentSize.set(this.size());
			this.notifyWaiters();
		}
		return result;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		boolean result = this.backingQueue.removeAll(c);
		if (result) {
			this.currentSize.set(this.size());
		}
		this.notifyWaiters();
		return result;
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		boolean result = this.backingQueue.retainAll(c);
		if (result) {
			this.currentSize.set(this.size());
		}
		this.notifyWaiters();
		return result;
	}

	@Override
	public void clear() {
		this.backingQueue.clear();
		this.currentSize.set(this.size());
		this.notifyWaiters();
	}

	@Override
	public boolean add(E e) {
		this.blockIfNecessary();
		boolean result = false;
		try {
			result = this.backingQueue.add(e);
		} finally {
			this.releaseIfNotInserted(result);
		}
		return result;
	}

	@Override
	public boolean offer(E e) {
		this.blockIfNecessary();
		boolean result = false;
		try {
			result = this.backingQueue.offer(e);
		} finally {
			this.releaseIfNotInserted(result);
		}
		return result;
	}

	@Override
	public void put(E e) throws InterruptedException {
		this.blockIfNecessary(-1);
		boolean result = false;
		try {
			// This can still block inside the backing queue if that queue has its own bound.
			this.backingQueue.put(e);
			result = true;
		} finally {
			this.releaseIfNotInserted(result);
		}
	}

	@Override
	public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException {
		// The timeout limits the wait for a slot, then the backing queue's own wait.
		if (!this.blockIfNecessary(Math.max(0, unit.toMillis(timeout)))) {
			return false;
		}
		boolean result = false;
		try {
			result = this.backingQueue.offer(e, timeout, unit);
		} finally {
			this.releaseIfNotInserted(result);
		}
		return result;
	}

	@Override
	public E take() throws InterruptedException {
		E result = this.backingQueue.take();
		this.currentSize.decrementAndGet();
		this.notifyWaiters();
		return result;
	}

	@Override
	public E poll(long timeout, TimeUnit unit) throws InterruptedException {
		E result = this.backingQueue.poll(timeout, unit);
		if (result != null) {
			this.currentSize.decrementAndGet();
		}
		this.notifyWaiters();
		return result;
	}

	@Override
	public int remainingCapacity() {
		// Based on the tracked count and capacity, not on the backing queue's own remaining
		// capacity.
		return this.capacity - this.currentSize.get();
	}

	@Override
	public boolean remove(Object o) {
		boolean result = this.backingQueue.remove(o);
		if (result) {
			this.currentSize.decrementAndGet();
		}
		this.notifyWaiters();
		return result;
	}

	@Override
	public boolean contains(Object o) {
		return this.backingQueue.contains(o);
	}

	@Override
	public int drainTo(Collection<? super E> c) {
		int result = this.backingQueue.drainTo(c);
		this.currentSize.set(this.size());
		this.notifyWaiters();
		return result;
	}

	@Override
	public int drainTo(Collection<? super E> c, int maxElements) {
		int result = this.backingQueue.drainTo(c, maxElements);
		this.currentSize.set(this.size());
		this.notifyWaiters();
		return result;
	}

	private void blockIfNecessary() {
		// An interrupt ends the wait and lets the insert proceed even at capacity, and the
		// interrupt status is not restored.
		try {
			this.blockIfNecessary(-1);
		} catch (InterruptedException e) {
			this.currentSize.incrementAndGet();
		}
	}

	/**
	 * Waits for a free slot and takes it in the count, waiting at most millis unless millis is
	 * negative. Returns false when the time ran out first.
	 */
	private boolean blockIfNecessary(long millis) throws InterruptedException {
		// Loops because notifyAll wakes every producer. The check and the slot are taken under the
		// lock that removals notify on, so no wake-up comes between the check and the wait, and
		// two producers never take the same free slot.
		synchronized (this.wait) {
			long end = System.currentTimeMillis() + millis;
			while (this.currentSize.get() >= this.capacity) {
				long left = end - System.currentTimeMillis();
				if (millis >= 0 && left <= 0) {
					return false;
				}
				this.waitTillNotify(millis < 0 ? 0 : left);
			}
			this.currentSize.incrementAndGet();
			return true;
		}
	}

	/** Gives back the slot that blockIfNecessary took when nothing was inserted. */
	private void releaseIfNotInserted(boolean inserted) {
		if (!inserted) {
			this.currentSize.decrementAndGet();
			this.notifyWaiters();
		}
	}

	private void notifyWaiters() {
		synchronized (this.wait) {
			this.wait.notifyAll();
		}
	}

	private void waitTillNotify(long millis) throws InterruptedException {
		synchronized (this.wait) {
			// 0 waits with no timeout, so a producer wakes only on notifyWaiters or an interrupt.
			this.wait.wait(millis);
		}
	}
}
