/*
 * Command built on the grid-object command base with true as its last argument, keeping the
 * cross-tab's name taken at creation. As an ObjectSnapShotProvider it matches the cross-tab itself
 * or objects inside its grid by that name, while applyChange does no work of its own.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.ObjectSnapShotProvider;

/**
 * Command to aggregate CrossTabObject ReportObject.
 */
public final class AggregateCrossTabObjectCommand extends ChangeGridObjectCommand
    implements ObjectSnapShotProvider
{
    private String targetName;

    private AggregateCrossTabObjectCommand(CrossTabObject topObject)
    {
        super(
            topObject.getReportDefinition().getReportDocument(),
            "AggregateCrossTabObjectCommand",
            topObject,
            true);
        targetName = topObject.getName();
    }

    // ObjectSnapShotProvider.
    @Override
    public boolean matches(final Object possibleObject)
    {
        if (possibleObject != null && possibleObject instanceof ReportObject)
        {
            final ReportObject reportObj = (ReportObject)possibleObject;
            final String name = reportObj.getName();
            // An object with the target name matches directly; otherwise it matches only if it
            // lies in a grid whose name equals the target, such as an object within this
            // cross-tab.
            if (!(name != null && name.equals(targetName)))
            {
                if (!(reportObj.isInGrid() && reportObj.getGridObject().getName().equals(targetName)))
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final void applyChange() throws CrystalException
    {
    }

    public static AggregateCrossTabObjectCommand create(CrossTabObject topObject)
    {
        return new AggregateCrossTabObjectCommand(topObject);
    }
}
