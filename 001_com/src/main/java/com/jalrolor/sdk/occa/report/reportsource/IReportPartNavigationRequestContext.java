/*
 * Base request that names a report part, as an IReportPartID, to navigate to.
 */
package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.sdk.occa.report.definition.IReportPartID;

public interface IReportPartNavigationRequestContext extends IRequestContextBase
{
   IReportPartID getReportPart();

   void setReportPart(IReportPartID reportPart);
}
