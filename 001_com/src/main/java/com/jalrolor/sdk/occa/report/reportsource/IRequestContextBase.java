/*
 * Root of the request context interfaces, holding report state and a PropertyBag of client
 * capability.
 */
package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.sdk.occa.report.lib.PropertyBag;

public interface IRequestContextBase
{
   IReportStateInfo getReportStateInfo();

   void setReportStateInfo(IReportStateInfo reportStateInfo);

   void setClientCapability(PropertyBag property);

   PropertyBag getClientCapability();
}
