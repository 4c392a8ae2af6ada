/*
 * Identifies a totaller node by group name, group name path and group path, each set separately.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.sdk.occa.report.data.IGroupPath;

public interface ITotallerNodeID {
   String getGroupName();

   String getGroupNamePath();

   IGroupPath getGroupPath();

   void setGroupName(String groupName);

   void setGroupNamePath(String groupNamePath);

   void setGroupPath(IGroupPath groupPath);
}
