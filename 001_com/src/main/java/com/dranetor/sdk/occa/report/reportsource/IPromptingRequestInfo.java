/*
 * Describes a prompting request: four boolean filters for which prompts to include, the report
 * name, the report's state info and a PropertyBag of extra request options.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

/**
 * Extends IClone, so instances can be copied through copyTo in the same way as the request
 * contexts.
 */
public interface IPromptingRequestInfo extends IClone {
   boolean getAll();

   boolean getIncludeOndemandSubreport();

   boolean getShowOnPanelOnly();

   boolean getWithoutCurrentValueOnly();

   String getReportName();

   IReportStateInfo getReportStateInfo();

   PropertyBag getRequestOptions();

   void setAll(boolean all);

   void setIncludeOndemandSubreport(boolean includeOndemandSubreport);

   void setShowOnPanelOnly(boolean showOnPanelOnly);

   void setWithoutCurrentValueOnly(boolean withoutCurrentValueOnly);

   void setReportName(String reportName);

   void setReportStateInfo(IReportStateInfo reportStateInfo);

   void setRequestOptions(PropertyBag requestOptions);
}
