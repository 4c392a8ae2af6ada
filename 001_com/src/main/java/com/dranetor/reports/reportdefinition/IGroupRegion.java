/*
 * Group region settings as getter and setter pairs, but repeat header is read-only, and
 * setGroupOptions takes the concrete GroupOptions while the getter returns the interface.
 */
package com.dranetor.reports.reportdefinition;

public interface IGroupRegion {
   IGroupOptions getGroupOptions();

   void setGroupOptions(GroupOptions groupOptions);

   int getGroupLevel();

   void setGroupLevel(int groupLevel);

   boolean isKeepTogether();

   boolean isRepeatHeader();

   void setKeepTogether(boolean keepTogether);

   boolean isVisible();

   void setVisible(boolean visible);

   GroupAreaPairProperties getAreaPairProperties();

   void setAreaPairProperties(GroupAreaPairProperties properties);
}
