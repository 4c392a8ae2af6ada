/*
 * Cloneable report description holding integer page width and height together with the report
 * state.
 */
package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IReportInfo extends IClone
{
   int getPageWidth();

   void setPageWidth(int pageWidth);

   int getPageHeight();

   void setPageHeight(int pageHeight);

   IReportStateInfo getReportStateInfo();

   void setReportStateInfo(IReportStateInfo reportStateInfo);
}
