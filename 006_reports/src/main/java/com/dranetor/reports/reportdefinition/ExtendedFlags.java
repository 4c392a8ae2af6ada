/*
 * Extends FlagSet with a public enabled field. The four-argument constructor passes its enabled
 * argument to FlagSet and stores its disabled argument in that field, while the three-argument one
 * sets the field to false.
 */
package com.dranetor.reports.reportdefinition;

public class ExtendedFlags extends FlagSet
{
    //~ Instance fields --------------------------------------------------------

    public boolean enabled;

    //~ Constructors -----------------------------------------------------------

    public ExtendedFlags(boolean important, boolean undoable, boolean enabled,
        boolean disabled)
    {
        super(important, undoable, enabled);
        this.enabled = disabled;
    }

    public ExtendedFlags(boolean important, boolean undoable, boolean includeOnly)
    {
        super(important, undoable, includeOnly);
        this.enabled = false;
    }
}
