package com.dranetor.reports.common.engine.config;

/**
 * Is told when the configuration under its key prefix changes.
 */
public interface ConfigurationObserver
{
	/**
	 * @return the prefix of the configuration keys this observer watches
	 */
	String getKeyPrefix();

	void configurationChanged(ObservableConfiguration config);
}
