/*
 * Request for part of the totaller tree: it starts from a root group path, goes a number of levels
 * past the root, begins at a starting child number, and carries an untyped ArrayList of maximum
 * node counts.
 */
package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.sdk.occa.report.data.IGroupPath;

import java.util.ArrayList;

public interface ITotallerRequestContext extends IRequestContext
{
   IGroupPath getRootGroupPath();

   void setRootGroupPath(IGroupPath rootGroupPath);

   int getNumberLevelsPastRoot();

   void setNumberLevelsPastRoot(int numberLevelsPastRoot);

   int getStartingChildNumber();

   void setStartingChildNumber(int startingChildNumber);

   ArrayList getMaxNodeCounts();

   void setMaxNodeCounts(ArrayList maxNodeCounts);
}
