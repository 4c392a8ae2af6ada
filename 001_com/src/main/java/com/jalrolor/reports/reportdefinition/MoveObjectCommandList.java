/*
 * Array list whose add methods refuse any element that is not a MoveObjectCommand by throwing
 * IllegalArgumentException, so getCommandAt can cast what they added.
 */
package com.jalrolor.reports.reportdefinition;

import java.util.ArrayList;

/**
 * List that only accepts MoveObjectCommand objects
 */
class MoveObjectCommandList extends ArrayList
{
    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to size minus one.
     */
    public MoveObjectCommand getCommandAt(int index)
    {
        return (MoveObjectCommand) get(index);
    }

    @Override
    public boolean add(Object o)
    {
        if (!(o instanceof MoveObjectCommand))
            throw new IllegalArgumentException("Requires an object of type ReportObjectStreamWrapper");
        return super.add(o);
    }

    @Override
    public void add(int index, Object o)
            throws IllegalArgumentException
    {
        if (!(o instanceof MoveObjectCommand))
            throw new IllegalArgumentException("Requires an object of type ReportObjectStreamWrapper");
        super.add(index, o);
    }
}
