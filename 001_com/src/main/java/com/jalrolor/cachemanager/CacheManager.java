package com.jalrolor.cachemanager;

import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

/**
 * Holds entries keyed by string, each with its own time to live measured from the last access. A
 * daemon thread purges expired entries, and it runs only while the cache is non-empty.
 */
public class CacheManager {
	// ================================================
	// ========== Data Members ==========
	// ================================================
	/**
	* The cache cost is a number used by the eviction process. Set to 0
	* to specify no maximum cost.
	*/
	private int maxCost = 0;

	/**
	* The maximum number of entries (default 10).
	*/
	private int maxEntries = 10;

	/**
	* A hash to hold the cache entries.
	*/
	private Hashtable entries = new Hashtable();

	/**
	* A reference to the cleanup thread
	*/
	private CleanupThread cleanupThread = null;

	/**
	* The interval between each purge, in milliseconds.
	*/
	private long cleanupInterval = 30000;

	/**
	* The default options.
	*/
	private CacheOptions defaultOptions = new CacheOptions();

	/**
	* The total size of cache
	*/
	private long totalSize = 0;

	// ================================================
	// ========== Public Methods ==========
	// ================================================
	/**
	* Create a new cache manager.
	 */
	public CacheManager() {
		// Applies only when put gets null options. Put turns 30 minutes into 30 * 60 * 1000 =
		// 1,800,000 ms.
		defaultOptions.setTimeToLive(30); // set the timetolive to 30 minutes
	}

	/**
	* Set or update a cache entry. A limit can be specified for the number
	* of cache entries can be stored. When the limit is reached an attempt to remove all
	* expired items is made.
	*/
	public synchronized void put(String key, Object value, CacheOptions options) {
		// ------- Use the default options if none specified
		if (options == null)
			options = defaultOptions;
		// ------- Assign options to the actual entry
		int size = options.getSize();
		int priority = options.getPriority();
		long timeToLive = options.getTimeToLive();
		int oldSize = 0;
		// ------- Set or update the entry in the hash table

		Entry2 entry = (Entry2) entries.get(key);
		// A new key gets a fresh entry. An existing key keeps its entry, so only the size delta
		// changes totalSize.
		if (entry == null) { // add a new entry
			entry = new Entry2();
			entries.put(key, entry);
		} else { // update the existing entry
			oldSize = entry.size;
		}
		// ------- Update the entries attributes
		entry.value = value;
		entry.lastAccess = currentTimeMillis();
		// Converts minutes to milliseconds. A time to live of -1 becomes -60,000, and canEvict
		// treats any negative value as never expiring.
		entry.timeToLive = timeToLive * 60 * 1000;
		entry.size = size;
		entry.priority = priority;
		// ------- Update the total size, then flush if we've exceeded capacity
		totalSize = totalSize - oldSize + size;
		// ------- If the number of entries or the cost has exceeded the maximum allowed,
		// ------- evict expired entries
		if (maxEntries < entries.size() || maxCost > 0 && maxCost < totalSize) {
			// Only expired entries go, so the cache can stay above maxEntries or maxCost after
			// this call.
			evict(true, true); // remove expired entries
		}
		// ------- Start the maintenance thread if it's not running
		if (cleanupThread == null) {
			// The thread is created lazily on the first put and again after evict has stopped it
			// on an empty cache.
			cleanupThread = new CleanupThread(this, cleanupInterval);
			// synchronize on the newly created thread while starting it
			synchronized (cleanupThread) {
				cleanupThread.setDaemon(true);
				cleanupThread.start(); // start the thread
			}
		}
	}

	/**
	* Check to see whether the given entry can be evicted or not.
	*/
	private boolean canEvict(Entry2 entry) {
		boolean evictEntry = false;
		long idleTime = entry.idleTime(); // Time since last access
		long ttl = entry.timeToLive;
		// ------- Evict the entry if the ttl has expired
		evictEntry = (ttl >= 0 && idleTime >= ttl);
		// ------- Disposable items decide for themselves whether they may go
		if (evictEntry) {
			// An expired ICacheItem stays cached until isReadyToDispose returns true.
			if (entry.value instanceof ICacheItem)
				evictEntry = ((ICacheItem) entry.value).isReadyToDispose();
		}
		return evictEntry;
	}

	/**
	* Purge items from the cache. If recurseSubCaches is set, only expired
	* entries are removed and sub caches are purged in turn; otherwise every
	* entry is removed.
	*/
	synchronized void evict(boolean removeExpired, boolean recurseSubCaches) {
		// ------- Go through each cache entry
		Enumeration keys = entries.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Entry2 entry = (Entry2) entries.get(key);
			// ------- Skip entries that have already been removed
			if (entry == null)
				continue;
			// With recurseSubCaches set, only expired entries are removed; nested caches that are
			// not themselves expired are purged in turn.
			if (recurseSubCaches) {
				if (canEvict(entry)) {
					disposeValue(entry.value);
					totalSize -= entry.size;
					entries.remove(key);
				}
				else if (entry.value instanceof CacheManager) {
					CacheManager sub = (CacheManager) entry.value;
					if (sub != null)
						sub.evict(removeExpired, recurseSubCaches);
				}
			} else {
				// ------- If removing all items not just expired ones.
				// ------- disposeValue() lets any ICacheItems dispose themselves
				disposeValue(entry.value);
				// ------- Remove the entry from the cache
				totalSize -= entry.size;
				entries.remove(key);
			}
		}
		// ------- If the hashtable is empty there's no point in keeping
		// ------- the cleanup thread running
		if (entries.size() == 0 && cleanupThread != null) {
			// Cleared so that the next put starts a new thread. The stopped thread may still run
			// one more evict after its sleep.
			cleanupThread.setStopped(true);
			cleanupThread = null;
		}
	}

	public void clear() {
		// Removes and disposes every entry, including nested caches, without looking at expiry.
		evict(false, false);
	}

	/**
	* Dispose the value if it is an ICacheItem.
	*/
	private void disposeValue(Object value) {
		// ------- If one of the cache values is disposable, then give the
		// ------- item the option of disposing itself
		if (value instanceof ICacheItem)
			((ICacheItem) value).dispose();
	}

	/**
	* Create a SubCacheManager from this cache.
	*/
	public CacheManager createSubCache() {
		return new SubCacheManager(this);
	}

	/**
	* Finalise - clear the cache
	*/
	@Override
	protected void finalize() throws Throwable {
		// Runs clear so that ICacheItem values get dispose called before the cache is collected.
		clear();
	}

	/**
	* Get a cache entry. Returns null if there is no cache entry, whether
	* expired or not.
	*/
	public synchronized Object get(String key) {
		Entry2 entry = (Entry2) entries.get(key);
		if (entry != null) {
			// Reading an entry restarts its time to live, so expiry is sliding rather than
			// absolute.
			entry.lastAccess = currentTimeMillis();
			return entry.value;
		} else {
			return null;
		}
	}

	/**
	* Retrieves the Cleanup Interval.
	*/
	public synchronized long getCleanupInterval() {
		return cleanupInterval;
	}

	/**
	* Retrieve the maximum number of entries allowed for this cache
	* before it is pruned.
	*/
	public synchronized int getMaxEntries() {
		return maxEntries;
	}

	/**
	* Retrieve the maximum cost for this cache before it is pruned.
	*/
	public synchronized int getMaxCost() {
		return maxCost;
	}

	/**
	* Returns the current time in milliseconds.
	*/
	private static long currentTimeMillis() {
		// Milliseconds since the epoch, the same scale as lastAccess and timeToLive.
		return new GregorianCalendar().getTime().getTime();
	}

	/**
	* Remove a cache entry.
	*/
	public synchronized void remove(String key) {
		// Unlike evict, this drops the entry without calling dispose, so the caller stays
		// responsible for the value.
		Entry2 entry = (Entry2) entries.get(key);
		if (entry != null) {
			totalSize -= entry.size;
			entries.remove(key);
		}
	}

	/**
	* Set the cleanup interval in milliseconds.
	*/
	public synchronized void setCleanupInterval(long cleanupInterval) {
		this.cleanupInterval = cleanupInterval;
	}

	/**
	* Set the maximum number of entries allowed in this cache before it
	* is pruned.
	*/
	public synchronized void setMaxEntries(int maxEntries) {
		// Passing true as the second argument to evict removes only expired entries and purges sub
		// caches.
		this.maxEntries = maxEntries;
		if (maxEntries < entries.size()) {
			// Remove expired entries
			evict(false, true);
		}
	}

	/**
	* Set the maximum cost allowed in this cache before it
	* is pruned.
	*/
	public synchronized void setMaxCost(int maxCost) {
		this.maxCost = maxCost;
		if (totalSize > this.maxCost) {
			// Remove expired entries
			evict(false, true);
		}
	}

	// ================================================
	// ========== Data Structures ==========
	// ================================================
	class Entry2 {
		Object value = null; // the value
		long lastAccess = 0; // the last time the entry was accessed
		long timeToLive = 0; // the number of milliseconds until expiration
		int size = 0;
		int priority = 0; // the priority
		boolean dirty = false; // true if entry has changed.

		/**
		* Returns the number of milliseconds since the last access.
		*/
		long idleTime() {
			long idleTime = 0;
			long now = currentTimeMillis();
			// If the clock moved back, the result is near Long.MAX_VALUE, so the entry counts as
			// expired. For example, lastAccess 1000 and now 400 give Long.MAX_VALUE - 600.
			if (now < lastAccess)
				idleTime = Long.MAX_VALUE - lastAccess + now;
			else
				idleTime = now - lastAccess;
			return idleTime;
		}

		
	}
}
