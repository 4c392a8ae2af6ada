package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.context.SummaryBuilder;
import com.dranetor.reports.totaller.context.SummaryManager;
import com.dranetor.reports.totaller.summaries.AggregateDispatcher;
import com.dranetor.reports.common.IntPath;

/**
 * The TotallerNode interface declares the methods of a node in the
 * totaller tree.
 */
interface TotallerNode
{
   /** Returns the totaller that owns this node. */
   SummaryBase getOwner();

   /** The setting options used by this subtotaller. */
   SummaryManager getOptions();

   int getGroupCount();

   SummaryBuilder getSortSpec();

   AggregateDispatcher getFormatter();

   /**
    * Finds the subtotaller at the specified level and row. When
    * groupValues is not null, it receives the group values used to
    * reach it.
    */
   TotalNode findSubtotaller(int groupLevel, int row, int[] groupValues);

   /**
    * Finds the subtotaller at the specified group path, or null if there
    * is none.
    */
   TotalNode findSubtotallerByValues(IntPath groupPath);

   /**
    * position is null unless the owner expects presorted input.
    */
   void addRecord(FieldKey record, EntryIndex position)
      throws TotallerException;

   /**
    * The owner calls this at end of input for unsorted input only.
    */
   void addRecordState(RecordCounter recordCount, EntryIndex position)
      throws TotallerException;

   /**
    * For grouped input this follows addEndRecord, with counters starting at zero.
    */
   void addRange(RecordCounter startCount, RecordCounter endCount)
      throws TotallerException;

   /**
    * The owner calls this at end of input for presorted input.
    */
   void processNode(EntryIndex position) throws TotallerException;

   void addEndRecord(RecordCounter recordNumber, EntryIndex position)
      throws TotallerException;

   void flush() throws TotallerException;

   /**
    * The owner calls this only when running totals are enabled, after the other finishing calls.
    */
   void addFooter(GroupLinker position) throws TotallerException;
}
