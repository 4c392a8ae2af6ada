package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * ISubreportClientDocument interface class. Provides general functionality
 * required by a subreport clientDocument.
 */
public interface ISubreportClientDocument extends IReportClientDocument
{
    /**
     * This call returns the name of the subreport.
     * @return name of the subreport
     */
    public String getName();

    /**
     * Returns whether the subreports are created in on-demand mode.
     * @return if enable on demand
     * @throws ReportSDKException 
     */
    public boolean getEnableOnDemand() throws ReportSDKException;

    /**
     * Specifies if the subreports will be created in on-demand mode.
     * @param onDemandMode set the subreport in the on-demand mode
     * @throws ReportSDKException 
     */
    public void setEnableOnDemand(boolean onDemandMode) throws ReportSDKException;

    /**
     * The root url to use for references to other reports, images
     * from database, and other similar references.
     * @return the URL String
     */
    public String getReportURL();
}
