package com.dranetor.reports.reportdefinition.notifications;

import com.jalrolor.reports.reportdefinition.Section;

/**
 * Binding notification carrying a Formatting target and one boolean; both are fixed at
 * construction and have no setters.
 */
public class ReferenceWithFlag extends BaseBinding
{
    public Section getTarget()
    {
        return target;
    }

    public boolean isFlag()
    {
        return flag;
    }

    // data members
    private Section target;
    // target of the binding

    private boolean flag;
    // binding parameter (interpretation depends on the binding)

    // construction
    public ReferenceWithFlag(Section _target, boolean _flag)
    {
        target = _target;
        flag = _flag;
    }
}
