/*
 * Adds a subreport request context and a totaller node ID to the base context's report state and
 * client capability.
 */
package com.dranetor.sdk.occa.report.reportsource;

public interface IRequestContext extends IRequestContextBase {
   ISubreportRequestContext getSubreportRequestContext();

   ITotallerNodeID getTotallerNodeID();

   void setSubreportRequestContext(ISubreportRequestContext subreportRequestContext);

   void setTotallerNodeID(ITotallerNodeID totallerNodeID);
}
