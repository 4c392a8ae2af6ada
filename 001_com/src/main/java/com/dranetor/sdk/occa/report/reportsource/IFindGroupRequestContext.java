/*
 * Adds a readable and writable group path to a request context for find-group requests.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.sdk.occa.report.data.IGroupPath;

public interface IFindGroupRequestContext extends IRequestContext {
   IGroupPath getGroupPath();

   void setGroupPath(IGroupPath groupPath);
}
