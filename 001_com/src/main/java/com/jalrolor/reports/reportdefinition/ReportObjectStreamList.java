package com.jalrolor.reports.reportdefinition;

import java.util.ArrayList;

/**
 * List that only accepts ReportObjectStreamWrapper objects
 */
class ReportObjectStreamList extends ArrayList
{
    /**
     * Both add overloads reject other types; addAll and set do not check.
     */
    @Override
    public boolean add(Object o)
    {
        if (!(o instanceof ReportObjectStreamWrapper))
            throw new IllegalArgumentException("Requires an object of type ReportObjectStreamWrapper");
        return super.add(o);
    }

    @Override
    public void add(int index, Object o)
            throws IllegalArgumentException
    {
        if (!(o instanceof ReportObjectStreamWrapper))
            throw new IllegalArgumentException("Requires an object of type ReportObjectStreamWrapper");
        super.add(index, o);
    }
}
