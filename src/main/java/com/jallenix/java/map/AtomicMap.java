package com.jallenix.java.map;

/**
 * The Interface AtomicMap that provides the ability to retrieve and add objects in a transaction based paradigm, using a get/check and
 * set to ensure only one thread is successful in the put at any given time.
 * 
 * @param <K> the key data type used to uniquely identify the object 
 * @param <V> the value data type represents the object stored 
 * 
 */
public interface AtomicMap <K, V> {
	
	/**
	 * Retrieves a atomic transaction object that allows applying a single update to the corresponding map.
	 *
	 * @param key the unique key for the corresponding value.
	 * @return the retrieved atomic transaction object.
	 */
	AtomicMapTransaction<K, V> get(K key);
	
	/**
	 * Places a new object in the AtomicMap only if the transaction-based record has not been modified.
	 *
	 * @param transaction the current transaction at the time the object was retrieved.
	 * @param newValue the new value to assign to the object being stored.
	 * @param expiration the timeout (in seconds) before the object expires (a value greater then 60 * 60 * 24 * 30 treats the value as a Unix timestamp).
	 * @return true, if the corresponding value has remained untouched and has been updated.
	 */
	boolean putIfUntouched(AtomicMapTransaction<K, V> transaction, V newValue, int expiration);
	
	/**
	 * Adds an object.  Returns true if the process was successful and false otherwise
	 *
	 * @param key the unique key for the corresponding value.
	 * @param value the value to add
	 * @param expiration the timeout (in seconds) before the object expires (a value greater then 60 * 60 * 24 * 30 treats the value as a Unix timestamp).
	 * @return true, if the key was not present and the value has been added.
	 */
	boolean add(K key, V value, int expiration);
	
}
