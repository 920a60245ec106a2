package com.jallenix.java.map;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.joda.time.DateTime;

/**
 * The Class AtomicConcurrentHashMap provides a thread safe in-memory implementation of AtomicMap.
 * 
 * @param <K>
 *            the key object data type
 * @param <V>
 *            the value object data type
 * 
 */
public class AtomicConcurrentHashMap <K, V> implements AtomicMap<K, V> {

	/** A map backing the cache. */
	private ConcurrentMap<K, CacheObject> map = new ConcurrentHashMap<K, CacheObject>();
	
	/** The transaction id used to associate a transaction with a cache lookup or put. */
	private long cacheId = 1;

	/**
	 * The Class CacheObject represents an object in the cache, along with a transaction id and expiration date.
	 * 
	 * 
	 */
	private class CacheObject {

		/** The granular transaction id associated with a single cache entry. */
		private long id;
		
		/** The expiration of the cache object. */
		private Date expiration;
		
		/** The value of the cached object. */
		private V value;

		/**
		 * Instantiates a new cache object.
		 *
		 * @param id the id
		 * @param expiration the expiration
		 * @param value the value of the cache object
		 */
		public CacheObject(long id, Date expiration, V value) {
			this.id = id;
			this.expiration = expiration;
			this.value = value;
		}

		/**
		 * Gets the transaction id.
		 *
		 * @return the id
		 */
		public long getId() {
			return this.id;
		}
		
		/**
		 * Gets the value.
		 *
		 * @return the value
		 */
		public V getValue() {
			return this.value;
		}
		
		/**
		 * Gets the expiration date.
		 *
		 * @return the expiration date
		 */
		public Date getExpiration() {
			return this.expiration;
		}
	}

	/**
	 * Gets the next cache id, in a thread safe mannger.
	 *
	 * @return the next cache id
	 */
	private synchronized long getNextCacheId() {
		// The counter starts at 1 and is pre-incremented, so the first id issued is 2. Id 0 stays
		// free to mean "no entry" in transactions.
		return ++cacheId;
	}
	
	private Date getExpirationDate(int expiration) {
		// 60*60*24*30 = 2592000 seconds. For example, 3600 expires an hour from now, while 2592001
		// is read as an absolute epoch second. The 1000L keeps the millisecond product from
		// overflowing an int. A value of 0 or less expires at once.
		if (expiration > 60 * 60 * 24 * 30) { // values above 30 days are treated as a Unix timestamp in seconds
			return new Date(expiration * 1000L);
		}
		else {
			return new DateTime().plusSeconds(expiration).toDate();
		}
	}
	
	@Override
	public AtomicMapTransaction<K, V> get(K key) {
		CacheObject retrieved = null;
		
		// Locking the map makes each expiry check and its remove, or each compare and its put, one
		// step. ConcurrentHashMap alone does not make these combined steps atomic.
		synchronized (map) {
			retrieved = map.get(key);

			if (retrieved != null && retrieved.getExpiration().before(new Date())) {
				retrieved = null;
				map.remove(key);
			}
		}
		
		// A missing or expired entry gives transaction id 0.
		return new AtomicMapTransaction<K, V>(retrieved == null ? 0 : retrieved.getId(), key, retrieved == null ? null : retrieved
																								.getValue());
	}

	@Override
	public boolean putIfUntouched(AtomicMapTransaction<K, V> transaction, V newValue, int newExpiration) {
		boolean putSuccessful = false;
		
		synchronized (map) {			
			CacheObject retrieved = map.get(transaction.getKey());

			// An expired entry is removed and the put fails even if the ids matched, so the caller
			// has to get again.
			if (retrieved != null && retrieved.getExpiration().before(new Date())) {
				retrieved = null;
				map.remove(transaction.getKey());
			}
			else if((retrieved == null && transaction.getTransactionId() == 0) || (retrieved != null && retrieved.getId() == transaction.getTransactionId())) {				
				map.put(transaction.getKey(), new CacheObject(getNextCacheId(), getExpirationDate(newExpiration), newValue));
				putSuccessful = true;				
			}
		}

		return putSuccessful;
	}
	
	@Override
	public boolean add(K key, V value, int expiration) {
		boolean success = false;
		
		synchronized(map) {
			// An expired entry counts as absent, so add replaces it.
			if(map.containsKey(key) && !map.get(key).getExpiration().before(new Date())) {
				success = false;
			}
			else {
				map.put(key, new CacheObject(getNextCacheId(), getExpirationDate(expiration), value));
				success = true;
			}
		}
		
		return success;
	}
}
