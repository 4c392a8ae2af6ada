package com.jalrolor.cachemanager;

/**
* Interface implemented by cache mechanims which can be disposed.
*/
public interface ICacheItem {
	/**
	* This method is called when ICacheItem is about to be disposed
	*/
	void dispose ();
	
	/**
	* Tells the cache manager that an object is ready to be disposed 
	* @return true if the cacheitem is dipsoable, false otherwise
	*/
	boolean isReadyToDispose ();
}
