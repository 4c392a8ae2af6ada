package com.jalrolor.reports.common.engine.config;

/**
 *  <CODE>ObservableConfiguration</CODE> is a <CODE>CrystalConfiguration</CODE>
 *  which can have observers.
 */
public interface ObservableConfiguration extends CrystalConfiguration
{
	void addObserver(ConfigurationObserver observer);
	void removeObserver(ConfigurationObserver observer);
	void holdNotifications();
	void releaseNotifications();
}
