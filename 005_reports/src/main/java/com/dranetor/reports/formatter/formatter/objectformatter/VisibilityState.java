package com.dranetor.reports.formatter.formatter.objectformatter;

/**
 * This class bundles up the visibility state of the various formatters.
 */
public class VisibilityState
{
    /**
     * if this is true it is visible, else it is hidden.
     */
    private boolean visible = true;

    /**
     * True if this formatter is expanded.
     */
    private boolean expanded = false;

    public VisibilityState()
    {
    }

    /**
     * Copy constructor; both flags are copied, so later changes to other do not affect this one.
     */
    public VisibilityState(VisibilityState other)
    {
        this.visible = other.visible;
        this.expanded = other.expanded;
    }

    public boolean isVisible()
    {
        return visible;
    }

    /**
     * only classes in this package can set visibility
     */
    void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public boolean isExpanded()
    {
        return expanded;
    }

    void setExpanded(boolean b)
    {
        expanded = b;
    }
}
