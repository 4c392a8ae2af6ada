package com.dranetor.reports.reportdefinition;

/**
 * The object-level format state of a grid, map or graphic object: whether its own format is in
 * use, and the object its format was taken from (none when null). The objects turn it off when
 * they are created or loaded.
 */
class ReportObjectFormat
{
    private boolean enabled = true;
    private Object source;

    boolean isEnabled()
    {
        return enabled;
    }

    void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    Object getSource()
    {
        return source;
    }

    void setSource(Object source)
    {
        this.source = source;
    }
}
