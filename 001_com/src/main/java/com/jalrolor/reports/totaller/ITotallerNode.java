/*
 * Declares a node in the totaller's group tree, reachable up to its parent, down to children by
 * position and sideways to siblings, with its level, indexes, counts and GroupPath. Name, text,
 * summary values and the per-node IGridFieldValues for a CrossTabObject are read through methods
 * that may throw TotallerException. setIndex and setName are the only declared methods that return
 * nothing.
 */
package com.jalrolor.reports.totaller;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase;

import java.util.Map;

public interface ITotallerNode
{
   boolean isLeaf();

   int getIndex();

   ITotallerNode getChild(int childGroupPosition);

   ITotallerNode getSibling(int rPos);
   
   ITotallerNode getParent();

   ITotallerNode getLastChild();

   boolean hasNext();

   ITotallerNode getNextSibling();

   ITotallerNode getPreviousSibling();

   ITotallerNode getLastNode();

   int getLevel();                   

   int getCount(boolean recursive);    

   void setIndex(int i);

   int getSize();

   GroupPath getGroupPath();

   boolean isTopLevel();

   String getName() throws TotallerException;

   CrystalValue getSummaryValue() throws TotallerException;

   /**
    * Returns a map keyed by SummaryFieldDefinitionBase, while getSummaryValueFor takes a single
    * SummaryFieldDefinition.
    */
   Map<SummaryFieldDefinitionBase, CrystalValue> getSummaryValues() throws TotallerException;
   
    CrystalValue getSummaryValueFor(SummaryFieldDefinition summaryFieldDefinition) throws TotallerException;

   FieldDefinition getGroupField();

	FieldDefinition getConditionField();

	IGridFieldValues getGridFieldValues(CrossTabObject crossTabObject) throws TotallerException;

	/**
	 * Takes the name and two flags, ss and s3.
	 */
	void setName(String string, boolean ss, boolean s3);
	
	int getGroupIndex();
	
	int getRecordIndex();

	int getChildCount();

	int getDisplayIndex();

	String getText() throws TotallerException;

	int getLength();
	
	int getEndIndex();

	int getNodeIndex(int groupOffset);
	
	int getIndexAt(int groupPosition);
	
	boolean isFirst();
}
