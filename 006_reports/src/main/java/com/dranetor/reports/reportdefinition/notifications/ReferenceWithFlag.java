package com.dranetor.reports.reportdefinition.notifications;

import com.dranetor.reports.reportdefinition.Formatting;

/**
 * Binding notification carrying a Formatting target and one boolean; both are fixed at
 * construction and have no setters.
 */
public class ReferenceWithFlag extends BaseBinding
{
    public Formatting getTarget()
    {
        return target;
    }

    public boolean isFlag()
    {
        return flag;
    }

    // data members
    private Formatting target;
    // target of the binding

    private boolean flag;
    // binding parameter (interpretation depends on the binding)

    // construction
    public ReferenceWithFlag(Formatting _target, boolean _flag)
    {
        target = _target;
        flag = _flag;
    }
}
