/*
 * A report client document that also has a name and an on-demand flag that can be read and set.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

public interface ISubreportClientDocument extends IReportClientDocument
{
    String getName();
    boolean getEnableOnDemand() throws ReportSDKException;
    void setEnableOnDemand(boolean flag) throws ReportSDKException;
}
