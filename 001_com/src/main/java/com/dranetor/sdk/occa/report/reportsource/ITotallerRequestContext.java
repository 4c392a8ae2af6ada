/*
 * Selects part of the totaller tree: a root group path, how many levels past it to include, the
 * starting child number, and maximum node counts held in an untyped ArrayList.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.sdk.occa.report.data.IGroupPath;

import java.util.ArrayList;

public interface ITotallerRequestContext extends IRequestContext {
   ArrayList getMaxNodeCounts();

   int getNumberLevelsPastRoot();

   IGroupPath getRootGroupPath();

   int getStartingChildNumber();

   void setMaxNodeCounts(ArrayList maxNodeCounts);

   void setNumberLevelsPastRoot(int numberLevelsPastRoot);

   void setRootGroupPath(IGroupPath rootGroupPath);

   void setStartingChildNumber(int startingChildNumber);
}
