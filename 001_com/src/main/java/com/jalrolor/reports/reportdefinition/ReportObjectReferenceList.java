package com.jalrolor.reports.reportdefinition;

import java.util.ArrayList;

/**
 * List that only accepts ReportObjectReference objects
 */
class ReportObjectReferenceList extends ArrayList
{
    public ReportObjectReference getReference(int index)
    {
        return (ReportObjectReference) get(index);
    }

    /**
     * Both add overloads reject other types so that getReference can cast without a
     * ClassCastException; addAll and set do not check.
     */
    @Override
    public boolean add(Object o)
    {
        if (!(o instanceof ReportObjectReference))
            throw new IllegalArgumentException("Requires an object of type ReportObjectReference");
        return super.add(o);
    }

    @Override
    public void add(int index, Object o)
            throws IllegalArgumentException
    {
        if (!(o instanceof ReportObjectReference))
            throw new IllegalArgumentException("Requires an object of type ReportObjectReference");
        super.add(index, o);
    }
}
