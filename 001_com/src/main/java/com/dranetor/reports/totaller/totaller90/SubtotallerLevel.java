/*
 * Keeps one group level of a report's subtotals: a sorted collection of HierarchySubtotaller
 * entries, one per distinct group value, owned by the parent subtotaller passed in. addRecord
 * routes each row to the matching entry, found by binary lookup or, when original order is kept,
 * by comparing with the last entry only, and creates and inserts a new entry when none matches.
 * Later passes work over the whole collection: finishing, top-N sorting and merging, building
 * parent-child trees for hierarchical groups, merging another level's entries, and delegating
 * finalization and summary work to each entry. The find methods locate an entry by record number,
 * group path or value, record its index in a per-level path array and descend into child levels.
 */
package com.dranetor.reports.totaller.totaller90;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.SortedCollection;
import com.dranetor.reports.common.mutablevalue.MutableBoolean;
import com.dranetor.reports.common.value.ConditionCrystalValueComparator;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.summaries.SummaryInfo;
import com.dranetor.reports.totaller.summaries.SummaryManager;
import com.dranetor.reports.totaller.totallerinfo.GroupSubtotalInfo;
import com.dranetor.reports.totaller.totallerinfo.SubtotalInfo;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;
import com.priterio.sdk.enums.UnspecifiedValuesType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class SubtotallerLevel
{
   /**
    * Source of the comparators, the summary manager and the statistics level shared by all levels.
    */
   Totaller totaller = null;
   protected GroupSubtotalInfo groupInfo = null;
   /**
    * Parent subtotaller that owns this level; its start offset seeds the first entry in
    * original-order mode.
    */
   Subtotaller subtotaller = null;
   /**
    * Entries are HierarchySubtotaller objects; lookups rely on the collection's indexOfWith and
    * the insertion point it caches after a failed search.
    */
   protected SortedCollection entries = new SortedCollection();
   /**
    * Index of the entry that received the most recent row in addRecord.
    */
   private int lastIndex = 0;

   /**
    * Only the first two values are passed on; the third argument is not used here.
    */
   HierarchySubtotaller createEntry(CrystalValue crystalValue, CrystalValue crystalValue2, CrystalValue crystalValue3)
   {
      return new HierarchySubtotaller(crystalValue, crystalValue2, this);
   }

   SubtotallerLevel(Totaller totaller, GroupSubtotalInfo groupInfo, Subtotaller subtotaller)
   {
      this.totaller = totaller;
      this.groupInfo = groupInfo;
      this.subtotaller = subtotaller;
   }

   Totaller getTotaller()
   {
      return this.totaller;
   }

   TotallerInfo getTotallerInfo()
   {
      return this.totaller.getInfo();
   }

   SubtotalInfo getSubtotalInfo()
   {
      return this.groupInfo;
   }

   int getGroupLevel()
   {
      return this.groupInfo.getGroupLevel();
   }

   SummaryManager getSummaryManager()
   {
      return this.totaller.getSummaryManager();
   }

   Subtotaller getSubtotaller()
   {
      return this.subtotaller;
   }

   int getEntryCount()
   {
      return this.entries.size();
   }

   int indexOf(Subtotaller group)
   {
      return this.entries.indexOf((Object)group);
   }

   int getLastIndex()
   {
      return this.lastIndex;
   }

   /**
    * The entry at the given position, as the level's subtotallers are addressed by their users.
    */
   HierarchySubtotaller getSubtotaller(int n)
   {
      return this.getEntry(n);
   }

   int size()
   {
      return this.getEntryCount();
   }

   Subtotaller findSubtotaller(int groupLevel, int recordNumber, int[] path)
   {
      return this.findByKey(groupLevel, recordNumber, path);
   }

   com.torvevia.reports.dpom.IGroupOptions getGroupOptions()
   {
      return this.groupInfo.getGroupOptions();
   }

   HierarchySubtotaller getEntry(int n)
   {
      return (HierarchySubtotaller)this.entries.get(n);
   }

   /**
    * Searches by record number with the print-time comparator, writes the found index into the
    * path slot for this level, then either returns the entry or asks it to search its own child
    * levels.
    */
   Subtotaller findByKey(int groupLevel, int keyValue, int[] array)
   {
      Integer intKey = new Integer(keyValue);
      int index = this.entries.indexOfWith((Object)intKey, this.getTotallerInfo().getPrintTimeComparator());
      if (index == -1)
      {
         return null;
      }
      int level = this.getGroupLevel();
      // Level 0 has no path slot, so array[level - 1] is written only for levels 1 and up.
      if (null != array && 0 != level)
      {
         array[level - 1] = index;
      }
      HierarchySubtotaller entry = this.getEntry(index);
      if (groupLevel == level)
      {
         return entry;
      }
      return entry.findByRecordNumber(keyValue, groupLevel, array);
   }

   /**
    * Uses the index that the path holds for this level; an index past the end raises
    * InvalidGroupPath, otherwise the search stops here or continues in the entry's children.
    */
   Subtotaller findByPath(GroupPath groupPath) throws TotallerException
   {
      int groupLevel = this.getSubtotalInfo().getGroupLevel();
      int groupIndex = groupPath.getGroupIndex(groupLevel);
      if (groupIndex >= this.entries.size())
      {
         throw new TotallerException("JRC00003612", null, TotallerResources.getFactory(), "InvalidGroupPath", groupPath.toString());
      }
      HierarchySubtotaller subtotalEntry = this.getEntry(groupIndex);
      if (groupPath.getGroupLevel() == groupLevel)
      {
         return subtotalEntry;
      }
      return subtotalEntry.findByPath(groupPath);
   }

   /**
    * Matches by group name only at this exact level and never descends, so a different groupLevel
    * yields null.
    */
   public Subtotaller findByValue(int groupLevel, CrystalValue key, int[] array)
   {
      int myLevel = this.getGroupLevel();
      if (myLevel != groupLevel)
      {
         return null;
      }
      int index = this.entries.indexOfWith((Object)key, this.getTotallerInfo().getGroupNameComparator());
      if (index == -1)
      {
         return null;
      }
      if (null != array && 0 != myLevel)
      {
         array[myLevel - 1] = index;
      }
      return this.getEntry(index);
   }

   void addRecord(IRow row) throws TotallerException
   {
      TotallerInfo totallerInfo = this.getTotallerInfo();
      if (this.groupInfo.isOriginalOrderBoolean())
      {
      }
      CrystalValue nextInSortKey = null;
      CrystalValue groupKey = row.getValue(this.groupInfo.getPrimaryConditionField());
      // In specified order, a primary key equal to separateValues makes the secondary field part
      // of the key, so those rows split into separate entries instead of sharing one.
      if (this.groupInfo.isSpecifiedOrder() && this.groupInfo.isSpecifiedOrderFlag())
      {
         CrystalAssert.ASSERT(groupKey.getValueType().isNumber());
         if (((NumericValue)groupKey).getInt() == UnspecifiedValuesType.separateValues.intValue())
         {
            nextInSortKey = row.getValue(this.groupInfo.getSecondaryConditionField());
         }
      }
      HierarchySubtotaller entry = null;
      int index = 0;
      // Sorted mode: the key pair is binary-searched; on a miss, getCachedIndex returns the
      // insertion point left by that same search, so no other lookup may run in between.
      if (!this.groupInfo.shouldKeepOriginalOrder(this.getTotaller().isCharMode()))
      {
         ConditionFieldValueComparator comparator = totallerInfo.getConditionFieldComparator();
         ConditionFieldValueComparator.FieldValuePair key = comparator.createPair(groupKey, nextInSortKey);
         index = this.entries.indexOfWith((Object)key, comparator);
         if (index != -1)
         {
            entry = this.getEntry(index);
         }
         else
         {
            index = this.entries.getCachedIndex();
         }
      }
      else
      {
         // Records arrive in group order, so only the last entry can match.
         int size = this.entries.size();
         if (size > 0)
         {
            entry = this.getEntry(index = size - 1);
            if (entry.compareValues(groupKey, nextInSortKey) != 0)
            {
               // A changed value closes the previous group here, so finishGroups only has to
               // finish the last entry in this mode.
               entry.finish();
               entry = null;
               ++index;
            }
            else if (this.groupInfo.isNamedOrder())
            {
               // Named-order groups take the incoming key as their start value on every matching
               // row.
               entry.setStartValue(groupKey);
            }
         }
      }
      if (entry == null)
      {
         entry = this.createEntry(groupKey, nextInSortKey, null);
         this.insertEntry(entry, row, index);
      }
      // Records the row's target position before the entry consumes the row.
      this.lastIndex = index;
      entry.processRow(row);
   }

   void finishGroups() throws TotallerException
   {
      // Earlier entries in original-order mode were already finished by addRecord, so only the
      // last one is left open.
      if (this.groupInfo.shouldKeepOriginalOrder(this.getTotaller().isCharMode()))
      {
         int size = this.entries.size();
         if (size > 0)
         {
            HierarchySubtotaller entry = this.getEntry(size - 1);
            entry.finish();
         }
      }
      else
      {
         int size = this.entries.size();
         for (int i = 0; i < size; ++i)
         {
            HierarchySubtotaller entry = this.getEntry(i);
            entry.finish();
         }
      }
   }

   void resetEntries() throws TotallerException
   {
      int size = this.entries.size();
      for (int i = 0; i < size; ++i)
      {
         HierarchySubtotaller entry = this.getEntry(i);
         entry.resetSummaries();
      }
   }

   /**
    * Builds a debug line of the form "{primary, secondary}"; any exception while fetching values
    * or logging is swallowed so that logging cannot stop record processing.
    */
   void logRow(IRow iRow)
   {
      try
      {
         CrystalValue crystalValue = iRow.getValue(this.groupInfo.getPrimaryConditionField());
         CrystalValue crystalValue2 = iRow.getValue(this.groupInfo.getSecondaryConditionField());
         String s = "Totaller updating with record.  {";
         s += ((crystalValue == null) ? "null" : crystalValue.toString());
         s += ((crystalValue2 == null) ? "" : (", " + crystalValue2.toString()));
         s += "}";
         this.getTotallerInfo().getLogger().debug(s);
      }
      catch (Exception ex)
      {
      }
   }

   /**
    * Sets the statistics level to this level, assigns offsets in original-order mode, loads row
    * values for hierarchical groups and only then inserts at the given index.
    */
   private void insertEntry(HierarchySubtotaller subtotalEntry, IRow row, int index) throws FieldFetchException
   {
      this.refreshGroupLevel();
      if (this.groupInfo.shouldKeepOriginalOrder(this.getTotaller().isCharMode()))
      {
         int startIndex = 0;
         int size = this.entries.size();
         if (size > 0)
         {
            HierarchySubtotaller entry = this.getEntry(size - 1);
            // The new group starts right after the previous one: a last entry starting at 10 with
            // 5 rows gives 15.
            startIndex = entry.getStartOffset() + entry.getRowCount();
         }
         else
         {
            CrystalAssert.ASSERT(null != this.subtotaller);
            // The first entry inherits its parent's offset, which requires a parent subtotaller to
            // exist.
            startIndex = this.subtotaller.getStartOffset();
         }
         subtotalEntry.setStartOffset(startIndex);
         subtotalEntry.setPosition(startIndex);
      }
      if (this.groupInfo.isHierarchical())
      {
         subtotalEntry.loadRowValues(row);
      }
      this.entries.insertAt(index, subtotalEntry);
   }

   void refreshGroupLevel()
   {
      this.totaller.setStatisticsLevel(this.getGroupLevel());
   }

   /**
    * Numbers entries consecutively: each setRecordNumber call returns how far to advance, so with
    * a start of 0 and returns of 3 and 2 the second entry starts at 3.
    */
   void setStartIndex(int i) throws TotallerException
   {
      int size = this.entries.size();
      for (int j = 0; j < size; ++j)
      {
         HierarchySubtotaller entry = this.getEntry(j);
         i += entry.setRecordNumber(i);
      }
   }

   /**
    * Same running-offset scheme as setStartIndex, advanced by what each setGroupLevel2 call
    * returns.
    */
   void advanceOffsets(int i) throws TotallerException
   {
      int size = this.entries.size();
      for (int j = 0; j < size; ++j)
      {
         HierarchySubtotaller entry = this.getEntry(j);
         i += entry.setGroupLevel2(i);
      }
   }

   /**
    * Sums the counts returned by every entry's refreshIndex.
    */
   int computeTotal() throws TotallerException
   {
      int total = 0;
      int size = this.entries.size();
      for (int i = 0; i < size; ++i)
      {
         HierarchySubtotaller entry = this.getEntry(i);
         total += entry.refreshIndex();
      }
      return total;
   }

   /**
    * Returns how many leading entries to keep, relying on the entries already being sorted by the
    * single sort field; any other count means everything is kept.
    */
   private int computeCutoffIndex() throws TotallerException
   {
      int entryCount = this.getEntryCount();
      boolean usesPercentage = this.groupInfo.hasTopPercentage();
      boolean includeTies = this.groupInfo.isTopNWithTies();
      int topCount = this.groupInfo.getTopNCount();
      if (usesPercentage)
      {
         assert this.groupInfo.getSortCount() == 1;
         IAdvancedSummaryField field = (IAdvancedSummaryField)this.groupInfo.getSort(0).getField();
         assert field.getValueType().isNumeric();
         double percentage = this.groupInfo.getTopPercentageValue();
         double grandTotal = 0.0;
         // Null summary values are skipped, and a zero total keeps every entry.
         for (int l = 0; l < entryCount; ++l)
         {
            NumericValue numericValue = (NumericValue)this.getEntry(l).getFieldValue(field);
            if (null != numericValue)
            {
               grandTotal += numericValue.getDouble();
            }
         }
         if (grandTotal == 0.0)
         {
            return entryCount;
         }
         NumericValue numericValue = null;
         double runningTotal = 0.0;
         int cutoff;
         // Stops at the first entry whose running share reaches the percentage, counting it in.
         // Example: values 50, 30, 20 at 70 percent give 50% and then 80%, so the cutoff is 2.
         for (cutoff = 0; cutoff < entryCount; ++cutoff)
         {
            numericValue = (NumericValue)this.getEntry(cutoff).getFieldValue(field);
            if (null != numericValue)
            {
               runningTotal += numericValue.getDouble();
            }
            if (runningTotal / grandTotal * 100.0 >= percentage)
            {
               ++cutoff;
               break;
            }
         }
         // Ties extend the cutoff over following entries whose value equals the last counted one,
         // either the same reference or equal doubles.
         if (includeTies)
         {
            while (cutoff < entryCount)
            {
               final NumericValue numericValue2 = (NumericValue)this.getEntry(cutoff).getFieldValue(field);
               if (numericValue2 != numericValue && (null == numericValue || null == numericValue2 || numericValue.getDouble() != numericValue2.getDouble()))
               {
                  break;
               }
               ++cutoff;
            }
         }
         // The computed count is written back as the level's top-N count.
         this.groupInfo.setTopNCount(cutoff);
         return cutoff;
      }
      if (topCount > 0)
      {
         assert this.groupInfo.getSortCount() == 1;
         IAdvancedSummaryField field = (IAdvancedSummaryField)this.groupInfo.getSort(0).getField();
         if (topCount >= entryCount)
         {
            return entryCount;
         }
         if (!includeTies)
         {
            return topCount;
         }
         // With ties, the boundary value is that of entry topCount-1. Example: top 2 of 9, 7, 7, 5
         // keeps 3 entries.
         assert field.getValueType().isNumeric();
         NumericValue numericValue = null;
         numericValue = (NumericValue)this.getEntry(topCount - 1).getFieldValue(field);
         int cutoff;
         for (cutoff = topCount; cutoff < entryCount; ++cutoff)
         {
            final NumericValue numericValue2 = (NumericValue)this.getEntry(cutoff).getFieldValue(field);
            if (numericValue2 != numericValue && (null == numericValue || null == numericValue2 || numericValue.getDouble() != numericValue2.getDouble()))
            {
               break;
            }
         }
         return cutoff;
      }
      else
      {
         return entryCount;
      }
   }

   /**
    * Sorts by summary value, folds everything past the cutoff into one MergingGroupTotaller and
    * then ends each remaining group.
    */
   void sortAndMerge() throws TotallerException
   {
      if (this.groupInfo.hasSortConditions())
      {
         SummaryValueComparator summaryComparator = this.getTotallerInfo().getSummaryValueComparator();
         this.entries.sort(summaryComparator);
         int cutoff = this.computeCutoffIndex();
         int entryCount = this.getEntryCount();
         if (cutoff < entryCount)
         {
            // Entries past the cutoff are folded into one aggregate entry.
            MergingGroupTotaller aggregateEntry = new MergingGroupTotaller(this);
            aggregateEntry.reserveCapacity(entryCount - cutoff);
            for (int i = cutoff; i < entryCount; ++i)
            {
               aggregateEntry.mergeNode(this.getEntry(i));
            }
            // The aggregate replaces the first dropped entry and the collection is cut after it: 5
            // entries with a cutoff of 3 leave 4, the last one holding the former entries 3 and 4.
            this.entries.setAt(cutoff, aggregateEntry);
            this.entries.truncate(cutoff + 1);
            aggregateEntry.finish();
         }
      }
      int size = this.entries.size();
      for (int j = 0; j < size; ++j)
      {
         HierarchySubtotaller entry = this.getEntry(j);
         entry.endGroup();
      }
   }

   void mergeFrom(SubtotallerLevel subtotallerLevel) throws TotallerException
   {
      CrystalAssert.ASSERT(subtotallerLevel != this);
      this.mergeCollections(subtotallerLevel.entries, this.entries);
   }

   /**
    * Folds every entry of the first collection into the second, reserving room for the worst case
    * in which no keys match.
    */
   void mergeCollections(SortedCollection sortedCollection, SortedCollection sortedCollection2) throws TotallerException
   {
      sortedCollection2.ensureCapacity(sortedCollection2.size() + sortedCollection.size());
      int size = sortedCollection.size();
      for (int i = 0; i < size; ++i)
      {
         this.mergeEntry((HierarchySubtotaller)sortedCollection.get(i), sortedCollection2);
      }
   }

   void mergeEntry(HierarchySubtotaller subtotalEntry, SortedCollection sortedCollection) throws TotallerException
   {
      assert subtotalEntry != null;
      // Lookup uses the condition-value comparator; on a miss the cached index is the sorted
      // insertion point.
      int index = sortedCollection.indexOfWith((Object)subtotalEntry, this.getTotallerInfo().getConditionValueComparator());
      if (index == -1)
      {
         int lastLookupPoint = sortedCollection.getCachedIndex();
         // An entry moved in from another level is re-pointed at this level as its context.
         subtotalEntry.setContext(this);
         sortedCollection.insertAt(lastLookupPoint, subtotalEntry);
      }
      else
      {
         HierarchySubtotaller entry = (HierarchySubtotaller)sortedCollection.get(index);
         MergingGroupTotaller entry2 = null;
         // The first duplicate key turns a plain entry into a MergingGroupTotaller that holds it,
         // so every later match merges into the same aggregate.
         if (!entry.isCollection())
         {
            assert !subtotalEntry.isCollection();
            entry2 = new MergingGroupTotaller(entry.getStartValue(), entry.getEndValue(), this);
            entry2.mergeNode(entry);
            sortedCollection.setAt(index, entry2);
         }
         else
         {
            CrystalAssert.ASSERT(entry instanceof MergingGroupTotaller);
            entry2 = (MergingGroupTotaller)entry;
         }
         entry2.mergeNode(subtotalEntry);
      }
   }

   void finalizeGroups() throws TotallerException
   {
      // When others are discarded, only a trailing MergingGroupTotaller with its others flag set
      // is removed before the remaining entries finalize.
      if (this.groupInfo.isDiscardTopNOthers())
      {
         int size = this.entries.size();
         if (size > 0)
         {
            HierarchySubtotaller subtotalEntry = this.getEntry(size - 1);
            if (subtotalEntry instanceof MergingGroupTotaller && ((MergingGroupTotaller) subtotalEntry).others)
            {
               this.entries.remove(size - 1);
            }
         }
      }
      int size = this.entries.size();
      for (int i = 0; i < size; ++i)
      {
         HierarchySubtotaller entry = this.getEntry(i);
         entry.finalizeGroups();
      }
   }

   /**
    * Orders two HierarchySubtotaller entries by the end value of their nodes, using the wrapped
    * value comparator.
    */
   static class ValueComparator implements Comparator
   {
      private Comparator<CrystalValue> comparator = null;

      public ValueComparator(Comparator<CrystalValue> comparator)
      {
         this.comparator = comparator;
      }

      public int compare(Object o, Object o2)
      {
         CrystalValue crystalValue = ((HierarchySubtotaller)o).node.endValue;
         CrystalValue crystalValue2 = ((HierarchySubtotaller)o2).node.endValue;
         return this.comparator.compare(crystalValue, crystalValue2);
      }
   }

   /**
    * Returns a sorted copy; the entries collection itself keeps its order.
    */
   private ArrayList sortedEntries(final ValueComparator comparator)
   {
      final ArrayList<HierarchySubtotaller> list = new ArrayList<HierarchySubtotaller>();
      list.ensureCapacity(this.getEntryCount());
      for (int entryCount = this.getEntryCount(), i = 0; i < entryCount; ++i)
      {
         list.add(this.getEntry(i));
      }
      Collections.sort(list, comparator);
      return list;
   }

   // Entries whose value equals this entry's parent value become its children.
   private void groupEqualValues(final HierarchySubtotaller subtotalEntry, final ArrayList list, final ConditionCrystalValueComparator conditionCrystalValueComparator)
   {
      final CrystalValue parentValue = subtotalEntry.node.startValue;
      final int size = list.size();
      boolean found = false;
      int low = 0;
      int high = size - 1;
      int mid = 0;
      while (low <= high)
      {
         mid = (low + high) / 2;
         final int compare = conditionCrystalValueComparator.compare(parentValue, ((HierarchySubtotaller)list.get(mid)).node.endValue);
         if (compare == 0)
         {
            found = true;
            break;
         }
         if (compare < 0)
         {
            high = mid - 1;
         }
         else
         {
            low = mid + 1;
         }
      }
      if (!found)
      {
         return;
      }
      int first = mid;
      while (first > 0 && conditionCrystalValueComparator.compare(parentValue, ((HierarchySubtotaller)list.get(first - 1)).node.endValue) == 0)
      {
         --first;
      }
      int last;
      for (last = mid; last < size - 1 && conditionCrystalValueComparator.compare(parentValue, ((HierarchySubtotaller)list.get(last + 1)).node.endValue) == 0; ++last)
      {
      }
      while (first <= last)
      {
         final HierarchySubtotaller child = (HierarchySubtotaller)list.get(first);
         if (child.node.parent == null)
         {
            child.node.parent = subtotalEntry;
            subtotalEntry.node.children.add(child);
         }
         ++first;
      }
   }

   // Binary insertion keeping the list ordered by original index.
   private static void insertSorted(final ArrayList list, final HierarchySubtotaller subtotalEntry)
   {
      if (list.size() == 0)
      {
         list.add(subtotalEntry);
         return;
      }
      final int originalIndex = subtotalEntry.node.order;
      int low = 0;
      int high = list.size() - 1;
      while (low <= high)
      {
         int mid = (low + high) / 2;
         if (originalIndex < ((HierarchySubtotaller)list.get(mid)).node.order)
         {
            high = mid - 1;
         }
         else
         {
            low = mid + 1;
         }
      }
      list.add(low, subtotalEntry);
   }

   /**
    * Clears the collection and refills it by letting each root, in list order, add its subtree
    * starting at level 0; the flag is passed on to collectNodes.
    */
   private static void rebuildCollection(final SortedCollection sortedCollection, final ArrayList<HierarchySubtotaller> list, final boolean b)
   {
      sortedCollection.clear();
      for (int size = list.size(), i = 0; i < size; ++i)
      {
         list.get(i).collectNodes(sortedCollection, 0, b);
      }
   }

   /**
    * Opens every group; for hierarchical levels it then links entries into parent-child trees,
    * writes them back in tree order, computes accumulative hierarchical summaries and may sort the
    * roots by summary value.
    */
   void reorderEntries() throws TotallerException
   {
      final int entryCount = this.getEntryCount();
      for (int i = 0; i < entryCount; ++i)
      {
         this.getEntry(i).startGroup();
      }
      if (!this.groupInfo.isHierarchical())
      {
         return;
      }
      for (int j = 0; j < entryCount; ++j)
      {
         final HierarchySubtotaller entry = this.getEntry(j);
         if (entry.node == null)
         {
            entry.node = HierarchySubtotaller.GroupNode.create();
         }
         // order keeps the pre-tree position for root ordering; level -1 marks an entry not yet
         // placed in the rebuilt collection.
         entry.node.order = j;
         entry.node.level = -1;
      }
      int isDate1 = 0;
      // The primary field's value type code chooses the flag given to the condition comparator.
      switch (this.groupInfo.getPrimaryConditionField().getValueType().value())
      {
         case 15:
         {
            isDate1 = 8;
            break;
         }
         case 9:
         {
            isDate1 = 0;
            break;
         }
         case 10:
         {
            isDate1 = 0;
            break;
         }
         default:
         {
            isDate1 = 0;
            break;
         }
         case 8:
         {
            isDate1 = 1;
            break;
         }
      }
      final Comparator sortComparator = this.getTotallerInfo().getComparator();
      final ConditionCrystalValueComparator conditionCrystalValueComparator = new ConditionCrystalValueComparator(sortComparator, isDate1);
      final ArrayList sortedEntries = this.sortedEntries(new ValueComparator(conditionCrystalValueComparator));
      if (sortedEntries.size() != entryCount)
      {
         throw new IllegalStateException("Programming error, the algoritm is flawed or not properly implemented!");
      }
      // Each entry adopts as children the entries whose end value equals its start value.
      for (int k = 0; k < entryCount; ++k)
      {
         this.groupEqualValues((HierarchySubtotaller)sortedEntries.get(k), sortedEntries, conditionCrystalValueComparator);
      }
      // Roots, the entries without a parent, are kept in their original order.
      final ArrayList list = new ArrayList();
      for (int l = 0; l < entryCount; ++l)
      {
         final HierarchySubtotaller subtotalEntry = (HierarchySubtotaller)sortedEntries.get(l);
         if (subtotalEntry.node.parent == null)
         {
            insertSorted(list, subtotalEntry);
         }
      }
      rebuildCollection(this.entries, list, false);
      boolean b = false;
      // Entries left unplaced (e.g. in a parent cycle) are detached and made roots.
      while (this.entries.size() != entryCount)
      {
         for (int n = 0; n < entryCount; ++n)
         {
            if (((HierarchySubtotaller)sortedEntries.get(n)).node.level < 0)
            {
               final HierarchySubtotaller subtotalEntry2 = (HierarchySubtotaller)sortedEntries.get(n);
               CrystalAssert.ASSERT(subtotalEntry2.node.parent != null);
               subtotalEntry2.node.parent.node.children.remove(subtotalEntry2);
               subtotalEntry2.node.parent = null;
               subtotalEntry2.collectNodes(this.entries, 0, false);
               insertSorted(list, subtotalEntry2);
               b = true;
               break;
            }
         }
      }
      // After any detaching, the collection is rebuilt again so that it follows the updated root
      // order.
      if (b)
      {
         rebuildCollection(this.entries, list, false);
      }
      final int summaryCount = this.groupInfo.getSummaryCount();
      if (summaryCount > 0)
      {
         final ArrayList list2 = new ArrayList();
         for (int i2 = 0; i2 < summaryCount; ++i2)
         {
            final SummaryInfo summaryInfo = this.groupInfo.getSummary(i2);
            // Only summaries that are both hierarchical and accumulative are computed down each
            // root's tree, identified by their index.
            if (summaryInfo.isHierarchical() && summaryInfo.getOperation().isAccumulative())
            {
               list2.add(Integer.valueOf(i2));
            }
         }
         if (list2.size() > 0)
         {
            for (int size = list.size(), i3 = 0; i3 < size; ++i3)
            {
               ((HierarchySubtotaller)list.get(i3)).computeSubtotals(list2);
            }
         }
      }
      final MutableBoolean mutableBoolean = new MutableBoolean(false);
      // Roots are sorted by summary value only when the check passes and the out flag stays false;
      // resortEntries handles the case in which the flag is set.
      if (this.groupInfo.checkHierarchicalSummaries(mutableBoolean) && !mutableBoolean.getValue())
      {
         Collections.sort(list, this.getTotallerInfo().getSummaryValueComparator());
         rebuildCollection(this.entries, list, true);
      }
   }

   /**
    * Reads node.level on every entry, so for hierarchical levels each entry must already have the
    * node that reorderEntries assigns; only level-0 roots are sorted, and their subtrees follow
    * them in the rebuild.
    */
   void resortEntries() throws TotallerException
   {
      final int entryCount = this.getEntryCount();
      for (int i = 0; i < entryCount; ++i)
      {
         this.getEntry(i).evaluateChildren();
      }
      if (!this.groupInfo.isHierarchical())
      {
         return;
      }
      final MutableBoolean mutableBoolean = new MutableBoolean(false);
      this.groupInfo.checkHierarchicalSummaries(mutableBoolean);
      if (!mutableBoolean.getValue())
      {
         return;
      }
      final ArrayList list = new ArrayList();
      for (int j = 0; j < entryCount; ++j)
      {
         final HierarchySubtotaller subtotalEntry = (HierarchySubtotaller)this.entries.get(j);
         if (subtotalEntry.node.level == 0)
         {
            list.add(subtotalEntry);
         }
      }
      Collections.sort(list, this.getTotallerInfo().getSummaryValueComparator());
      rebuildCollection(this.entries, list, true);
   }

   void assertGroupsInserted()
   {
      final int entryCount = this.getEntryCount();
      for (int i = 0; i < entryCount; ++i)
      {
         final HierarchySubtotaller entry = this.getEntry(i);
         // In hierarchical levels every entry must have been placed in the tree, meaning it has a
         // node with a non-negative level.
         assert !this.groupInfo.isHierarchical() || (entry.node != null && entry.node.level >= 0);
         entry.assertGroupsInserted();
      }
   }

   /**
    * Each entry leaves the summary manager together with its own child levels.
    */
   void cleanup() throws TotallerException
   {
      final int entryCount = this.getEntryCount();
      for (int i = 0; i < entryCount; ++i)
      {
         this.getEntry(i).cleanup();
      }
   }

   /**
    * Each entry sets its data receivers' keys, its own child levels first.
    */
   void updateKeys() throws TotallerException
   {
      final int entryCount = this.getEntryCount();
      for (int i = 0; i < entryCount; ++i)
      {
         this.getEntry(i).updateKeys();
      }
   }

   /**
    * Each entry finishes its own summaries.
    */
   void finishSummaries() throws TotallerException
   {
      final int entryCount = this.getEntryCount();
      for (int i = 0; i < entryCount; ++i)
      {
         this.getEntry(i).finishSummaries();
      }
   }
}
