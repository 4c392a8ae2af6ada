/*
 * The root of the request context interfaces, carrying report state info and a PropertyBag of
 * client capabilities.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.sdk.occa.report.lib.PropertyBag;

public interface IRequestContextBase {
   IReportStateInfo getReportStateInfo();

   void setReportStateInfo(IReportStateInfo reportStateInfo);

   void setClientCapability(PropertyBag clientCapability);

   PropertyBag getClientCapability();
}
