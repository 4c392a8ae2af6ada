/*
 * Cloneable prompting request made of an all flag, a report name, the report state and an
 * IncludeOndemandSubreport flag, each with its own getter and setter.
 */
package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IPromptingRequestInfo extends IClone
{
   void setAll(boolean all);

   boolean getAll();

   void setReportName(String reportName);

   String getReportName();

   void setReportStateInfo(IReportStateInfo reportStateInfo);

   IReportStateInfo getReportStateInfo();

   void setIncludeOndemandSubreport(boolean includeOndemandSubreport);

   boolean getIncludeOndemandSubreport();
}
