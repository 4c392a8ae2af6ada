package com.dranetor.reports.common;

/**
 * Interface for objects that can be described.
 */
public interface Describable
{

    /**
     * Text shown for this object.
     */
    public abstract String getLabel();

    public abstract boolean isEnabled();
}
