package com.jalrolor.reports.common;

/**
 * Listener that is notified after a use counted value has been acquired or released.
 */
public interface UseCountListener
{
    /**
     * Called after a value is acquired.
     */
    void onAcquire();
    
    /**
     * Called after a value is released.
     */
    void onRelease();

}
