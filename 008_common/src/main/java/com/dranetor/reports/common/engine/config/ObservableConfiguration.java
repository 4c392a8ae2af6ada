package com.dranetor.reports.common.engine.config;

/**
 * Interface for configuration with observers
 */
public interface ObservableConfiguration extends CrystalConfiguration
{
    /**
     * Adds an observer that will be notified upon changes to the configuration.
     * 
     * @param observer observer to add
     */
    public void addObserver (ConfigurationObserver observer);
    
    /**
     * Removes an observer.
     * 
     * @param observer observer to remove
     */
    public void removeObserver (ConfigurationObserver observer) ;
    
    
    /**
     * Stops notifying the observers for a period of time.
     */
    public void holdNotifications();

    /**
     * Resumes notifying the observers.
     * 
     * @see #holdNotifications()
     */
    public void releaseNotifications();
}
