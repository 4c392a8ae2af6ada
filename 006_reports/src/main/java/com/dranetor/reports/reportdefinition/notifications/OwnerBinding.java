package com.dranetor.reports.reportdefinition.notifications;

import com.dranetor.reports.reportdefinition.ConnectionTarget;

/**
 * Binding that carries only its owner; adds nothing to ColourTextCommandHelper.
 */
public class OwnerBinding extends ColourTextCommandHelper
{
    // construction
    public OwnerBinding(ConnectionTarget owner)
    {
        super(owner);
    }
}
