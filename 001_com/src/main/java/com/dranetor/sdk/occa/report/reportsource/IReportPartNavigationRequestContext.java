/*
 * Adds a target report part ID to the base request context, without the subreport or totaller
 * fields of IRequestContext.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.sdk.occa.report.definition.IReportPartID;

public interface IReportPartNavigationRequestContext extends IRequestContextBase {
   IReportPartID getReportPart();

   void setReportPart(IReportPartID reportPart);
}
