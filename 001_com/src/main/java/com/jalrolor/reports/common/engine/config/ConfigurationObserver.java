package com.jalrolor.reports.common.engine.config;

/**
 *  <CODE>ConfigurationObserver</CODE> allows to register to be notified
 *  on changes in properties with a given prefix.
 */
public interface ConfigurationObserver
{
	/**
	 * Returns the prefix for the keys to observe.   
	 *
	 * @return the prefix of the keys being observed. 
	 */
	String getKeyPrefix();
	
	/**
	 * This method allows objects to be notified whenever a property has
	 * been modified.
	 */
	void configurationChanged(ObservableConfiguration config);
}
