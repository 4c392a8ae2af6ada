package com.dranetor.reports.reportdefinition.notifications;

import com.dranetor.reports.reportdefinition.ConnectionTarget;

/**
 * Common base for bindings that record an owning ConnectionTarget; subclasses pass it through
 * super.
 */
public class ColourTextCommandHelper extends BaseBinding
{
    public ConnectionTarget getOwner()
    {
        return owner;
    }

    // data member
    private ConnectionTarget owner;

    // construction
    public ColourTextCommandHelper(ConnectionTarget _owner) {
        owner = _owner;
    }
}
