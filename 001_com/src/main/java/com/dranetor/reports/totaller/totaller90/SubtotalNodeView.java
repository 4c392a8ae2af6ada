package com.dranetor.reports.totaller.totaller90;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.totaller.ITotallerNode;
import com.dranetor.reports.totaller.TotallerException;

/**
 * What the totaller reads from a subtotal node while it translates a print-time record number
 * into its group state: the node's record span, its ranges, its group level and key, its parent.
 */
interface SubtotalNodeView
{
   /** The group key of a node, evaluated on demand. */
   interface GroupKey
   {
      CrystalValue evaluate() throws CrystalException;
   }

   int getBaseLevel();

   boolean isUngrouped();

   int getStartRecord(boolean relative);

   int getRangeCount();

   int getRangeValue(int index);

   int getRangeRecordCount(int index);

   int getNumRecords();

   int getGroupValue();

   int getGroupLevel();

   String getName();

   boolean startsNewGroup();

   GroupKey getKey();

   ITotallerNode getParent() throws TotallerException;
}
