/*
 * Carries three boolean values fixed by a protected constructor, so only this package or
 * subclasses can create instances.
 */
package com.dranetor.reports.reportdefinition;

/**
 * Immutable holder of three boolean flags.
 */
public class FlagSet
{
    public final boolean enabled;
    public final boolean active;
    public final boolean locked;

    protected FlagSet(boolean enabled, boolean active, boolean locked)
    {
        this.enabled = enabled;
        this.active = active;
        this.locked = locked;
    }
}
