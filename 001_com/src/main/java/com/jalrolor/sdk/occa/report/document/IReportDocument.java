/*
 * A data document extended with the report layer: major and minor version numbers, the report
 * definition, report options and summary info, each with a getter and a setter.
 */
package com.jalrolor.sdk.occa.report.document;

import com.jalrolor.sdk.occa.report.definition.IReportDefinition;

public interface IReportDocument extends IDataDocument {
   int getMajorVersion();

   int getMinorVersion();

   IReportDefinition getReportDefinition();

   IReportOptions getReportOptions();

   ISummaryInfo getSummaryInfo();

   void setMajorVersion(int majorVersion);

   void setMinorVersion(int minorVersion);

   void setReportDefinition(IReportDefinition reportDefinition);

   void setReportOptions(IReportOptions reportOptions);

   void setSummaryInfo(ISummaryInfo summaryInfo);
}
