/*
 * Report source operations for saving and loading state as a string, mapping a record within a
 * group to its destination page, and exposing the document.
 */
package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.sdk.occa.report.data.IGroupPath;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

public interface IAdvancedReportSource
{
    void loadState(String uid);

    DestinationPageInfo mapRecordToPage(IGroupPath groupPath, int recordIndex, IGroupPath fieldFormattingGroupPath, String fieldKey) throws ReportSDKException;

    String saveState();

    Object getDocument();
}
