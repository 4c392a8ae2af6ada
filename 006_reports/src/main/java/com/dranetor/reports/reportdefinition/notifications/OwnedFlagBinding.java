/*
 * Owned binding that adds one boolean, fixed at construction, to the owner held by
 * ColourTextCommandHelper; its meaning is left to the receiver.
 */
package com.dranetor.reports.reportdefinition.notifications;

import com.jalrolor.reports.reportdefinition.ReportObject;

public class OwnedFlagBinding extends ColourTextCommandHelper
{
    public boolean isFlag()
    {
        return flag;
    }

    // data members
    private boolean flag;

    // construction
    public OwnedFlagBinding(ReportObject _owner, boolean _flag)
    {
        super(_owner);
        flag = _flag;
    }
}
