/*
 * Contract for a report document that adds, on top of the IDataDocument contract, get/set pairs
 * for its summary info, major and minor version numbers, report definition and report options.
 */
package com.dranetor.sdk.occa.report.document;

import com.dranetor.sdk.occa.report.definition.IReportDefinition;

public interface IReportDocument extends IDataDocument {
    ISummaryInfo getSummaryInfo();

    void setSummaryInfo(ISummaryInfo summaryInfo);

    int getMajorVersion();

    void setMajorVersion(int majorVersion);

    int getMinorVersion();

    void setMinorVersion(int minorVersion);

    IReportDefinition getReportDefinition();

    void setReportDefinition(IReportDefinition reportDefinition);

    IReportOptions getReportOptions();

    void setReportOptions(IReportOptions reportOptions);
}
