/*
 * Declares one lookup returning a group name string for a GroupNameFieldDefinition and group
 * index.
 */
package com.jalrolor.reports.totaller;

import com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition;

public interface IFetchGroupName
{
   public String getGroupName(GroupNameFieldDefinition gnfd, int groupIndex) throws TotallerException;
}
