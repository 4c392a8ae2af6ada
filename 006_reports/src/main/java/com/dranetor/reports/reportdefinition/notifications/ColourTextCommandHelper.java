/*
 * Binding that stores the report object owning it, given to the constructor; several bindings here
 * pass their owner through it.
 */
package com.dranetor.reports.reportdefinition.notifications;

import com.jalrolor.reports.reportdefinition.ReportObject;

public class ColourTextCommandHelper extends BaseBinding
{
    public ReportObject getOwner()
    {
        return owner;
    }

    // data member
    private ReportObject owner;

    // construction
    public ColourTextCommandHelper(ReportObject _owner) {
        owner = _owner;
    }
}
