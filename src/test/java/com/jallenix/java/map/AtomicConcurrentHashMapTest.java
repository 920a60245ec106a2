/*
 * Tests an optimistic map in which get returns a transaction holding the key, the value and an id,
 * and putIfUntouched writes only if the entry is unchanged since that read. add inserts only when
 * the key is absent or its entry has expired.
 */
package com.jallenix.java.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AtomicConcurrentHashMapTest {

	@Test
	void putSucceedsOncePerTransaction() throws Exception {
		AtomicMap<String, Integer> map = new AtomicConcurrentHashMap<>();
		AtomicMapTransaction<String, Integer> empty = map.get("k");
		// A missing key reads as id 0 with a null value, and that empty read can claim the key
		// only once.
		assertEquals(0, empty.getTransactionId());
		assertNull(empty.getValue());
		assertTrue(map.putIfUntouched(empty, 1, 60));
		assertFalse(map.putIfUntouched(empty, 2, 60));

		AtomicMapTransaction<String, Integer> first = map.get("k");
		AtomicMapTransaction<String, Integer> second = map.get("k");
		assertEquals("k", first.getKey());
		assertEquals(1, first.getValue());
		assertTrue(map.putIfUntouched(first, 3, 60));
		// Two reads of the same state race: the first write wins and the second read's transaction
		// is refused.
		assertFalse(map.putIfUntouched(second, 4, 60));
		assertEquals(3, map.get("k").getValue());

		assertFalse(map.add("k", 5, 60));
		assertTrue(map.add("other", 6, 1));
		assertEquals(6, map.get("other").getValue());
		Thread.sleep(1100);
		// A lifetime of 1 has run out after the 1.1 second sleep, so the value reads as null and
		// add may use the key again.
		assertNull(map.get("other").getValue());
		assertTrue(map.add("other", 7, 60));
		// An entry that has expired, read by no one since, makes way for add.
		assertTrue(map.add("gone", 8, -1));
		assertTrue(map.add("gone", 9, 60));
		assertEquals(9, map.get("gone").getValue());
	}
}
