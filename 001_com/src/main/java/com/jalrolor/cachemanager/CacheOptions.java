package com.jalrolor.cachemanager;

/**
* Settings for the cache manager.
*/
public final class CacheOptions {
	/**
	 * A default of -1 means unset. A time to live of -1 never expires once put converts it to
	 * milliseconds.
	 */
	private int priority = - 1; // the cache priority
	private long timeToLive = - 1; // the maximum time in mins for which
												// the obj is allowed to live. -1 means infinity
	private int size = -1; // the size hint of this object
	
	/** Returns the size hint */
	public int getSize() {
		return size;
	}

	/** Returns the Time-To-Live in minutes */
	public long getTimeToLive() {
		return timeToLive;
	}

	public int getPriority() {
		return priority;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setTimeToLive(long timeToLive) {
		this.timeToLive = timeToLive;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
