/*
 * Binding that carries only its owning report object, adding nothing to ColourTextCommandHelper.
 */
package com.dranetor.reports.reportdefinition.notifications;

import com.jalrolor.reports.reportdefinition.ReportObject;

public class OwnerBinding extends ColourTextCommandHelper
{
    // construction
    public OwnerBinding(ReportObject owner)
    {
        super(owner);
    }
}
