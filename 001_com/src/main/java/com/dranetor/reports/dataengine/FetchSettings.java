package com.dranetor.reports.dataengine;

/**
 * How a report view fetches its records: all of them ahead of formatting (prefetch) or as they are
 * formatted.
 */
public final class FetchSettings
{
    private final boolean prefetch;

    public FetchSettings(boolean prefetch)
    {
        this.prefetch = prefetch;
    }

    public boolean isPrefetch()
    {
        return prefetch;
    }
}
