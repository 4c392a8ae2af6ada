package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportCommandException;

/**
 * Used for exceptions thrown while doing operations related to
 * the report definition and any of its components.
 */
public class ReportDefinitionException3 extends ReportDefinitionException
{
    /**
     * @param factory the resource factory to use when translating 
     * this exception
     * @param resourceName the resource name to find the translated string for.
     */
    public ReportDefinitionException3(CrystalResourcesFactory factory, String resourceName)
    {
        super(factory, resourceName);
    }

    /**
     * @param factory the resource factory to use when translating 
     * this exception
     * @param resourceName the resource name to look for.
     * @param cause the underlying cause
     */
    public ReportDefinitionException3(CrystalResourcesFactory factory, String resourceName,
                                     Throwable cause)
    {
        super(factory, resourceName, cause);
    }

    /**
     * @param factory the resource factory to use when translating 
     * this exception
     * @param resourceName the resource name to look for.
     * @param parameters parameters for the translated resource
     */
    public ReportDefinitionException3(CrystalResourcesFactory factory, String resourceName,
                                     Object parameters)
    {
        super(factory, resourceName, parameters);
    }

    /**
     * @param factory the resource factory to use when translating 
     * this exception
     * @param resourceName the resource name to look for.
     * @param parameters parameters for the translated resource
     * @param cause the underlying cause
     */
    public ReportDefinitionException3(CrystalResourcesFactory factory, String resourceName,
                                     Object parameters,
                                     Throwable cause)
    {
        super(factory, resourceName, parameters, cause);
    }

    /**
     * Wraps a command exception as the cause, with no resource name of its own.
     */
    public ReportDefinitionException3(ReportCommandException cause)
    {
        super(cause);
    }

}
