package com.dranetor.reports.dataengine;

/**
 * The options of a report view that an encapsulated page takes over (see
 * IReportViewInfo.getViewOptions).
 */
public final class ViewOptions
{
    private final boolean enabled;

    public ViewOptions(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isEnabled()
    {
        return enabled;
    }
}
