/*
 * Declares string state save and restore, mapping a group-path record, optionally inside a named
 * subreport, to a destination page, and document access.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

public interface IAdvancedReportSource {
   void loadState(String state);

   DestinationPageInfo mapRecordToPage(IGroupPath groupPath, int recordNumber, IGroupPath subreportGroupPath, String subreportName) throws ReportSDKException;

   String saveState();

   Object getDocument();
}
