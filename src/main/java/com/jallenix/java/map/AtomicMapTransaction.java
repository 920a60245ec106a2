package com.jallenix.java.map;

/**
 * The Class AtomicMapTransaction carries the key, the value and the id of the entry as they were when the entry was read from an
 * AtomicMap. The map compares the id when the transaction is handed back to put a new value.
 * 
 * @param <K> the key data type
 * @param <V> the value data type
 */
public class AtomicMapTransaction<K, V> {
	
	/** The id of the entry when it was read; 0 when there was no entry. */
	private final long transactionId;
	
	private final K key;
	
	private final V value;
	
	public AtomicMapTransaction(long transactionId, K key, V value) {
		this.transactionId = transactionId;
		this.key = key;
		this.value = value;
	}
	
	public long getTransactionId() {
		return transactionId;
	}
	
	public K getKey() {
		return key;
	}
	
	public V getValue() {
		return value;
	}
}
