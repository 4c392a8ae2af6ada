/*
 * Request context that adds a totaller node ID and a subreport request context to the base report
 * state and client capability.
 */
package com.jalrolor.sdk.occa.report.reportsource;

public interface IRequestContext extends IRequestContextBase
{
   ITotallerNodeID getTotallerNodeID();

   void setTotallerNodeID(ITotallerNodeID totallerNodeID);

   ISubreportRequestContext getSubreportRequestContext();

   void setSubreportRequestContext(ISubreportRequestContext subreportRequestContext);
}
