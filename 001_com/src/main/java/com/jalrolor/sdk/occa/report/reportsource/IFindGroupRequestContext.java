/*
 * Request context that also carries the group path to look up.
 */
package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.sdk.occa.report.data.IGroupPath;

public interface IFindGroupRequestContext extends IRequestContext
{
   IGroupPath getGroupPath();

   void setGroupPath(IGroupPath groupPath);
}
