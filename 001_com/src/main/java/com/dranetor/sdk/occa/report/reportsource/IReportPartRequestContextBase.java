/*
 * Adds a ReportPartIDs selection to the base request context for report-part requests.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.sdk.occa.report.definition.ReportPartIDs;

public interface IReportPartRequestContextBase extends IRequestContextBase {
   ReportPartIDs getReportPartIDs();

   void setReportPartIDs(ReportPartIDs reportPartIDs);
}
