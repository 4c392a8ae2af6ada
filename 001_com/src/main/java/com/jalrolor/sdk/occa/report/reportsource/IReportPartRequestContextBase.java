/*
 * Base request that also carries the ReportPartIDs being requested.
 */
package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.sdk.occa.report.definition.ReportPartIDs;

public interface IReportPartRequestContextBase extends IRequestContextBase
{
   ReportPartIDs getReportPartIDs();

   void setReportPartIDs(ReportPartIDs reportPartIDs);
}
