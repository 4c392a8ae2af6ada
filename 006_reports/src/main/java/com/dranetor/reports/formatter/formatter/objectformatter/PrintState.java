package com.dranetor.reports.formatter.formatter.objectformatter;

/**
 * Holds the drawing state flags used by the formatter.
 */
public class PrintState
{
    private boolean visible = true;
    private boolean selected = false;

    public PrintState()
    {
    }
    
    /**
     * Copy constructor, so a nested drawing scope can change its flags without touching the
     * caller's state.
     */
    public PrintState(PrintState state)
    {
        visible = state.visible;
        selected = state.selected;
    }
    
    /**
     * Indicates that the containing object is visible or not.
     */
    public boolean isVisible()
    {
        return visible;
    }

    void setVisible(boolean visible)
    {
        this.visible = visible;
    }
    
    /**
     * Indicates that containing object is being drawn as selected.
     */
    public boolean isSelected()
    {
        return selected;
    }
    
    void setSelected(boolean selected)
    {
        this.selected = selected;
    }
}
