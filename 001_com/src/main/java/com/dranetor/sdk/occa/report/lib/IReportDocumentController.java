/*
 * Applies a set of report options to a document.
 */
package com.dranetor.sdk.occa.report.lib;

import com.dranetor.sdk.occa.report.document.IReportOptions;

public interface IReportDocumentController {
   void modifyReportOptions(IReportOptions options) throws ReportSDKException;
}
