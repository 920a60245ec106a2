/*
 * Carries a key string, a type tag, two flags that start true and a count of processing attempts
 * that only grows, by one per addProcessAttempt call.
 */
package com.jallenix.ingest.core;

public class InputKey {

	private String type;
	private String key;

	protected boolean imagable = true;
	protected boolean indexable = true;

	private int processAttempts = 0;

	public InputKey() {

		// getClass() gives the runtime class, so a subclass instance records its own fully
		// qualified class name.
		this.type = getClass().getName();

	}

	public InputKey(String k) {
		this();
		this.key = k;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String newKey) {
		this.key = newKey;
	}

	public boolean isImagable() {
		return this.imagable;
	}

	public void setImagable(boolean imagable) {
		this.imagable = imagable;
	}

	public boolean isIndexable() {
		return this.indexable;
	}

	public void setIndexable(boolean indexable) {
		this.indexable = indexable;
	}

	public int getProcessAttempts() {
		return this.processAttempts;
	}

	public void addProcessAttempt() {
		this.processAttempts++;
	}

}
