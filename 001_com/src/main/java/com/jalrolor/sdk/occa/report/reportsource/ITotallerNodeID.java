/*
 * Node identifier holding a group path, a group name and a group name path, each with its own
 * getter and setter.
 */
package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.sdk.occa.report.data.IGroupPath;

public interface ITotallerNodeID
{
   IGroupPath getGroupPath();

   String getGroupName();

   void setGroupPath(IGroupPath groupPath);

   void setGroupName(String groupName);

   String getGroupNamePath();

   void setGroupNamePath(String groupNamePath);
}
