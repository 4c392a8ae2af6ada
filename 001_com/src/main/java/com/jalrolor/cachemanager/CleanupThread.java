package com.jalrolor.cachemanager;

/**
* The cleanup thread handles purging expired items from the cache.
*/
public class CleanupThread extends java.lang.Thread {

	/**
	* A reference to the object that owns this thread.
	*/
	private CacheManager owner = null;

	/**
	* true If the thread is stopped
	*/
	private boolean stopped = false;

	/**
	* The time in milliseconds until the next action
	*/
	private long sleepInterval = 5000;

	/**
	 * The interval is stored per instance, so each CleanupThread sleeps for the value given
	 * to it.
	 */
	public CleanupThread(CacheManager owner, long sleepInterval) {
		this.owner = owner;
		this.sleepInterval = sleepInterval;
	}

	/**
	* Entry point for the thread.  We basically sleep, and wake
	* up every interval to clean up the cache.
	*/
	@Override
	public void run() {
		// An interrupt only cuts the sleep short. The loop ends only through setStopped, after at
		// most one more evict.
		while (stopped != true) {
			// ------- Sleep the thread
			try {
				sleep(sleepInterval);
			} catch (InterruptedException e) {
			}
			// ------- Tell the cache owner to cleanup
			owner.evict(true, true);
		}
	}

	/**
	* Stop the cleanup thread.
	*/
	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}
}
