package com.jalrolor.reports.common;

/**
 * This class provides a simple empty adapter to the UseCountListener
 * interface - this allows subclasses to only override the methods that
 * they are interested in.
 */
public class UseCountAdapter implements UseCountListener
{
    /**
     * Subclasses override just the callbacks they need; both defaults are no-ops.
     */
    @Override
    public void onAcquire()
    {
        // default behaviour does nothing
    }

    @Override
    public void onRelease()
    {
        // default behaviour does nothing
    }

}
