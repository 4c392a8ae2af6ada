/*
 * Adds an export format name and an export info type string to a request context for export-info
 * queries.
 */
package com.dranetor.sdk.occa.report.reportsource;

public interface IGetExportInfoRequestContext extends IRequestContext {
   String getExportFormatName();

   void setExportFormatName(String exportFormatName);

   String getExportInfoType();

   void setExportInfoType(String exportInfoType);
}
