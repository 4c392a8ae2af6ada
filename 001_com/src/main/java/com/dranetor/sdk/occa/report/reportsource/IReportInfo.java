/*
 * Holds an integer page height and width together with report state info, and can be cloned
 * through IClone.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.sdk.occa.report.lib.IClone;

public interface IReportInfo extends IClone {
   int getPageHeight();

   int getPageWidth();

   IReportStateInfo getReportStateInfo();

   void setPageHeight(int pageHeight);

   void setPageWidth(int pageWidth);

   void setReportStateInfo(IReportStateInfo reportStateInfo);
}
