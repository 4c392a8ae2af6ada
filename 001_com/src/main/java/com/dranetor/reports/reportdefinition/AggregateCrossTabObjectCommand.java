/*
 * Command for a cross-tab object whose applyGridChange changes nothing. It records the object's
 * name at creation, and matchesSnapShot compares report objects against that name.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ObjectSnapShotProvider;

/**
 * Command that aggregates a cross-tab object; applyChanges does nothing, and matchesSnapShot finds
 * the object again by name.
 */
public final class AggregateCrossTabObjectCommand extends ChangeGridObjectCommand implements ObjectSnapShotProvider
{
    private String objectName;

    /**
     * Creates a new instance of AggregateCrossTabObjectCommand
     * @param ctObject the CrossTabObject to be changed
     */
    public static AggregateCrossTabObjectCommand create(CrossTabObject ctObject)
    {
        return new AggregateCrossTabObjectCommand(ctObject);
    }

    private AggregateCrossTabObjectCommand(CrossTabObject ctObject)
    {
        super(ctObject.getReportDefinition().getReportDocument(), "AggregateCrossTabObjectCommand", ctObject, true);
        // The name is captured once, so renaming the object later means matchesSnapShot no longer
        // recognises it.
        objectName = ctObject.getName();
    }

    public boolean matchesSnapShot(Object obj)
    {
        boolean retVal = false;

        if (obj != null && obj instanceof ReportObject)
        {
            ReportObject roObj = (ReportObject)obj;
            String objectName = roObj.getName();
            if (objectName != null && objectName.equals(this.objectName))
            {
                retVal = true;
            }
            else
            {
                // A child also matches through its parent. Example: stored name "CT1" and an
                // object "Field3" whose parent is "CT1" gives true.
                if (roObj.hasParentObject() && roObj.getParentObject().getName().equals(this.objectName))
                {
                    retVal = true;
                }
                else
                {
                    retVal = false;
                }
            }
        }

        return retVal;
    }

    @Override
    public final void applyGridChange()
    {
    }

}
