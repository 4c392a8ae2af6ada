package com.jalrolor.cachemanager;

/**
* Used to represent a sub CacheManager which has an owning CacheManager.
*/
public class SubCacheManager extends CacheManager {

	private CacheManager parent = null;
	
	public SubCacheManager() {
		super ();		
	}

	public SubCacheManager(CacheManager parent) {
		super();
		// The parent is kept only for getParent. A parent purges this cache only when the parent
		// stores it as an entry value.
		this.parent = parent;
	}
	
	public CacheManager getParent() {
		return parent;
	}
}
