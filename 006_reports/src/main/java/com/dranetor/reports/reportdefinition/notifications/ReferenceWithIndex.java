package com.dranetor.reports.reportdefinition.notifications;

import com.jalrolor.reports.reportdefinition.Section;

// field of type Formatting and a integer
public class ReferenceWithIndex extends BaseBinding
{
    public Section getTarget()
    {
        return target;
    }

    public int getIndex()
    {
        return index;
    }

    // data members
    private Section target;
    // target of the binding

    private int index;
    // binding parameter (interpretation depends on the binding)

    // construction
    public ReferenceWithIndex(Section _target, int _index)
    {
        // Stores target and index as given; no range check is made, so a negative index passes
        // through unchanged.
        target = _target;
        index = _index;
    }
}
