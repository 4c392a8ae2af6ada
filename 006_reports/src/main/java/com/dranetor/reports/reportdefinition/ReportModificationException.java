/*
 * Exception raised when a report modification fails. Each constructor passes a resource factory, a
 * resource id and an optional parameter object or cause straight to ReportException.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportCommandException;

public class ReportModificationException extends ReportException
{
    public ReportModificationException(CrystalResourcesFactory rb, String resourceId)
    {
        super(rb, resourceId);
    }
    public ReportModificationException(CrystalResourcesFactory rb, String resourceId, Throwable cause)
    {
        super(rb, resourceId, cause);
    }
    public ReportModificationException(CrystalResourcesFactory rb, String resourceId, Object paramsObject)
    {
        super(rb, resourceId, paramsObject);
    }
    public ReportModificationException(CrystalResourcesFactory rb, String resourceId, Object paramsObject, Throwable cause)
    {
        super(rb, resourceId, paramsObject, cause);
    }

    // wraps a command exception
    public ReportModificationException(ReportCommandException re)
    {
        // Hands the command exception to ReportException, which builds this exception from it.
        super(re);
    }

    /*
     * Generic modification failure
     */
    public ReportModificationException()
    {
        // Uses the resource id "ReportModificationException" taken from the report-definition
        // resource factory.
        super(ReportDefinitionResources.getFactory(), "ReportModificationException");
    }
}
