package com.dranetor.reports.common;

/**
 * Default class for lifecycle events.  Every event is ignored.
 * This is useful as a non-null default value.
 */

public class NoOpListener implements Lifecycle
{

    /**
     * Ignored.
     */
    public void reset()
    {
    }

    /**
     * Ignored.
     */
    public void finish()
    {
    }

}
