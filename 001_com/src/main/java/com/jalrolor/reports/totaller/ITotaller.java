/*
 * Declares the operations of a totaller: reset with a case flag and a GroupPath, process taking an
 * IFetchFieldValues, finish, and translate into an ITranslateRecord. Nodes are looked up by level
 * and position, by GroupPath or as the root list. It also exposes grid field values for a
 * CrossTabObject, ValueGridKey collections, statistics, summary storage and archive writing.
 */
package com.jalrolor.reports.totaller;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.IDataSource;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.totaller.totallerinfo.TotallerInfo;

import java.util.ArrayList;
import java.util.Collection;

public interface ITotaller
{
   TotallerInfo getInfo();

   void reset(boolean caseSenstive, GroupPath reuseFilesFrom);   
   void process(IFetchFieldValues values) throws TotallerException;
   void finish() throws TotallerException;
   void translate(int recordIndex, ITranslateRecord translator)  throws TotallerException;

   boolean hasNode(int level, int noOfIterations);

	/**
	 * Takes a caller-supplied IStoreSummaryValue, whose single method storeValue receives a
	 * subtotal field and a CrystalValue; this method itself returns nothing.
	 */
	void storeSummaryValue(GroupPath gp, IStoreSummaryValue isvo)
	throws TotallerException ;
	
   IGridFieldValues getGridFieldValues(int groupLevel, int groupPosition, CrossTabObject cfo) throws TotallerException;

   Collection<ValueGridKey> getKeys(IDataSource dataSource) throws TotallerException;

   ITotallerNode getNode(int level, int levelChildPosition);

	ITotallerNode getNodeAt(int groupLevel, int index, int groupPosition);

	ITotallerNode findNode(GroupPath groupPath);
   
	GroupPath getGroupPath(int level, int fullPathIndex);

   /**
    * This is the only method here that declares ArchiveException instead of TotallerException.
    */
   void writeArchive(ITslvOutputRecordArchive indexedRecordArchive,GroupPath gp, int groupNameIndex,int dataIndex, int[]depths,boolean isActiveValue)
      throws ArchiveException;

   int getNodeCount();
   ITotallerStatistics getStatistics();


   ArrayList getRootNodes();
   public void clear();
}
