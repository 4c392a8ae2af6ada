/*
 * Routes each record into the child node for its group value at one group level, creating and
 * inserting that child when no existing child matches. In presorted input only the last child is
 * compared, and a change of value flushes it before a new child is appended. sortGroup and
 * outputGroup trim the children to a top N or top percentage and merge the rest into one trailing
 * OthersNode; outputGroup folds that node back in first so the cut can be made again. mergeRecord
 * combines equal children into RunLengthNodes, and reorder rebuilds the order of hierarchical
 * groups by linking each child to the children whose start value equals its end value. The child
 * collection is replaced by applyTopN, and insertNode reports the level that holds nodes to the
 * shared context.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.SortedCollection;
import com.jalrolor.reports.common.mutablevalue.MutableInteger;
import com.jalrolor.reports.common.value.ConditionCrystalValueComparator;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryOperation;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.summaries.SummaryInfo;
import com.jalrolor.reports.totaller.summaries.SummaryManager;
import com.jalrolor.reports.totaller.totallerinfo.GroupSubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.SubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.TotallerInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Holds the children of one group level in a SortedCollection. Each GroupSubtotaller recurses into the
 * deeper levels.
 */
class GroupTotaller implements NodeListener {
   /**
    * Owning totaller; supplies TotallerInfo, the SummaryManager and the presorted flag, and
    * receives the level count through markLevel.
    */
   AbstractTotaller context = null;
   GroupSubtotalInfo groupInfo = null;
   TotallerNode parent = null;
   /**
    * Children of this level in display order. applyTopN swaps in a new collection, so a reference
    * taken before sortGroup or outputGroup can go stale.
    */
   SortedCollection items = null;
   SortedCollection sortedItems = null;

   /**
    * The collection gets no comparator; every lookup passes one explicitly through indexOfWith or
    * uses its cached insertion index.
    */
   GroupTotaller(AbstractTotaller context, GroupSubtotalInfo groupInfo, TotallerNode parent) {
      this.items = new SortedCollection();
      this.context = context;
      this.groupInfo = groupInfo;
      this.parent = parent;
   }

   /**
    * Called by addRecord only when no existing child matches; the new node gets the two group
    * values and this totaller as its owner.
    */
   GroupSubtotaller createNode(CrystalValue firstValue, CrystalValue secondValue, CrystalValue distinctValue) {
      return new GroupSubtotaller(firstValue, secondValue, this);
   }

   public AbstractTotaller getContext() {
      return this.context;
   }

   @Override
   public TotallerInfo getTotallerInfo() {
      return this.context.getInfo();
   }

   @Override
   public SubtotalInfo getSubtotalInfo() {
      return this.groupInfo;
   }

   public int getLevel() {
      return this.groupInfo.getGroupLevel();
   }

   @Override
   public SummaryManager getSummaryManager() {
      return this.context.getSummaryManager();
   }

   TotallerNode getParent() {
      return this.parent;
   }

   int size() {
      return this.items.size();
   }

   int indexOf(TotallerNode totallerNode) {
      return this.items.indexOf(totallerNode);
   }

   GroupSubtotaller getNode(int index) {
      return (GroupSubtotaller)this.items.get(index);
   }

   /**
    * Finds the child whose print-time range covers time, using the TotallerInfo comparator against
    * an Integer, and descends until the requested level. Each level's hit goes into indexes[level
    * - 1], so a search for level 3 started at level 1 fills indexes[0], then indexes[1] and
    * indexes[2] in the children. Returns null as soon as a level has no matching child.
    */
   @Override
   public TotallerNode findNode(int level, int time, int[] indexes) {
      Object range = new Integer(time);
      TotallerInfo totallerInfo = this.getTotallerInfo();
      Comparator comparator = totallerInfo.getPrintTimeRecordComparator();
      int idx = this.items.indexOfWith(range, comparator);
      if (idx == -1) {
         return null;
      } else {
         int thisLevel = this.getLevel();
         // Level 0 has no slot in indexes, so nothing is recorded there.
         if (indexes != null && thisLevel != 0) {
            indexes[thisLevel - 1] = idx;
         }

         GroupSubtotaller node = this.getNode(idx);
         if (level == thisLevel) {
            return node;
         } else {
            return node.findNode(level, time, indexes);
         }
      }
   }

   /**
    * Takes this level's index from the path and stops once the path length equals this level. For
    * a path of length 2, level 1 picks child getIndex(1) and the level 2 group below it returns
    * its own hit. An index past the end gives null.
    */
   @Override
   public TotallerNode findNodeByPath(GroupPath groupPath) {
      SubtotalInfo subtotalInfo = this.getSubtotalInfo();
      int groupLevel = subtotalInfo.getGroupLevel();
      int thisIndex = groupPath.getIndex(groupLevel);
      if (thisIndex >= this.items.size()) {
         return null;
      } else {
         GroupSubtotaller thisNode = this.getNode(thisIndex);
         if (groupPath.getLength() == groupLevel) {
            return thisNode;
         } else {
            return thisNode.findNodeByPath(groupPath);
         }
      }
   }

   /**
    * Fetches the group values for this level, finds the matching child or inserts a new one, and
    * passes the record down into it.
    */
   @Override
   public void addRecord(IFetchFieldValues fieldValues, NodeLevels nodeLevels) throws TotallerException {
      TotallerInfo totallerInfo = this.getTotallerInfo();
      GroupSubtotalInfo currentGroup = this.groupInfo;
      if (currentGroup.getGroupOptions().isEnabled()) {
      }

      int level = this.getLevel();
      // When true the children are taken to arrive in group order, so only the last child is
      // compared and new children are appended.
      boolean preserveSort = this.groupInfo.needsSorting(this.context.isPresorted());
      CrystalValue groupValue1 = null;
      CrystalValue groupValue2 = null;
      StringValue distinctValue = null;

      try {
         groupValue1 = fieldValues.fetchFieldValue(currentGroup.getPrimaryField());
         // The secondary value is fetched only for a custom sort that uses it, and only when the
         // numeric primary value equals 2; otherwise groupValue2 stays null and comparisons see
         // one value.
         if (currentGroup.isCustomSort() && currentGroup.usesSecondary()) {
            CrystalAssert.assertTrue(groupValue1.getValueType().isNumeric());
            NumericValue levelValue = (NumericValue)groupValue1;
            if (levelValue.getInt() == 2) {
               groupValue2 = fieldValues.fetchFieldValue(currentGroup.getSecondaryField());
            }
         }

         // This class's fetchStringValue returns null, so a distinct value appears only where a
         // subclass overrides it.
         if (currentGroup.getGroupOptions().getGroupNameFormulaField() != null) {
            distinctValue = this.fetchStringValue(fieldValues);
         }
      } catch (FieldFetchException e) {
         // Field fetch failures are rewrapped so callers deal with a single exception type.
         throw new TotallerException(e);
      }

      GroupSubtotaller groupEntry = null;
      int parentNode = 0;
      if (!preserveSort) {
         // Searches the children with the condition comparator on the value pair; on a miss the
         // cached index of the failed search becomes the insertion point.
         ConditionFieldValueComparator comparator = totallerInfo.getConditionFieldComparator();
         ConditionFieldValueComparator.ComparisonObject records = comparator.createComparisonObject(groupValue1, groupValue2);
         parentNode = this.items.indexOfWith(records, comparator);
         if (parentNode != -1) {
            groupEntry = this.getNode(parentNode);
         } else {
            parentNode = this.items.getCachedIndex();
         }
      } else {
         // With no children the new node goes in at index 0; otherwise only the last child can
         // match.
         int size = this.items.size();
         if (size > 0) {
            groupEntry = this.getNode(size - 1);
            int cmpResult = groupEntry.compareValues(groupValue1, groupValue2);
            if (cmpResult != 0) {
               groupEntry = null;
               // A changed value ends the last child's group, so it is flushed before the new one
               // starts, but only when node levels or output or hidden totals need it.
               if (nodeLevels != null || totallerInfo.hasOutputTotals() || totallerInfo.hasHiddenTotals()) {
                  this.flushLast(nodeLevels);
               }

               parentNode = size;
            } else {
               parentNode = size - 1;
               // A matching child in a numeric sort takes the latest record's primary value as its
               // first value.
               if (this.groupInfo.isSortedByNumeric()) {
                  groupEntry.setFirstValue(groupValue1);
               }
            }
         }
      }

      if (groupEntry == null) {
         groupEntry = this.createNode(groupValue1, groupValue2, distinctValue);

         try {
            this.insertNode(groupEntry, fieldValues, parentNode);
         } catch (FieldFetchException e) {
            throw new TotallerException(e);
         }
      }

      // The record always reaches a child, which repeats this routing at the deeper levels.
      groupEntry.addRecord(fieldValues, nodeLevels);
   }

   /**
    * Writes the record's group values to the debug log as "{v1, v2}", or "{v1}" when the secondary
    * value is null. Any exception is swallowed so logging cannot stop totalling.
    */
   void logRecord(IFetchFieldValues fieldValues) {
      try {
         CrystalValue groupValue1 = fieldValues.fetchFieldValue(this.groupInfo.getPrimaryField());
         CrystalValue groupValue2 = fieldValues.fetchFieldValue(this.groupInfo.getSecondaryField());
         String logString = "Totaller updating with record.  {" + (groupValue1 == null ? "null" : groupValue1.toString());
         logString = logString + (groupValue2 == null ? "" : ", " + groupValue2.toString());
         logString = logString + "}";
         this.getTotallerInfo().getLogger().debug(logString);
      } catch (Exception e) {
      }

   }

   /**
    * In presorted mode children occupy contiguous summary ranges: a new child starts where the
    * last one ends, so a previous offset of 10 with 4 rows gives 14. The first child starts at the
    * parent's offset, so a parent must exist then.
    */
   private void insertNode(GroupSubtotaller node, IFetchFieldValues fieldValues, int insertionPoint) throws FieldFetchException {
      this.markLevel();
      if (this.groupInfo.needsSorting(this.context.isPresorted())) {
         int offset = 0;
         int size = this.items.size();
         if (size > 0) {
            GroupSubtotaller previousNode = this.getNode(size - 1);
            offset = previousNode.getSummaryOffset() + previousNode.getRowCount();
         } else {
            CrystalAssert.assertTrue(this.parent != null);
            offset = this.parent.getSummaryOffset();
         }

         node.setPageIndex(offset);
         node.setSummaryOffset(offset);
      }

      // Hierarchical groups need their sort fields read from the first record before the node is
      // stored.
      if (this.groupInfo.isHierarchical()) {
         node.initSortFields(fieldValues);
      }

      this.items.insertAt(insertionPoint, node);
   }

   protected void markLevel() {
      this.context.setLevelCount(this.getLevel());
   }

   /**
    * Children are processed in collection order, which is the display order.
    */
   @Override
   public void processChildren(MutableInteger currentClosedTime, NodeLevels nodeLevels) throws TotallerException {
      int size = this.items.size();

      for(int i = 0; i < size; ++i) {
         this.getNode(i).processChildren(currentClosedTime, nodeLevels);
      }

   }

   /**
    * When top-N others are discarded, a trailing aggregate node is dropped before the remaining
    * children are closed.
    */
   @Override
   public void closeGroup(MutableInteger startTime, MutableInteger endTime) throws TotallerException {
      int size = this.size();
      if (this.getNode(size - 1).isAggregate() && this.groupInfo.discardsTopNOthers()) {
         this.items.remove(size - 1);
      }

      size = this.items.size();

      for(int i = 0; i < size; ++i) {
         this.getNode(i).closeGroup(startTime, endTime);
      }

   }

   /**
    * Only the last child can still be open in presorted input; with no children there is nothing
    * to flush.
    */
   @Override
   public void flushLast(NodeLevels nodeLevels) throws TotallerException {
      int size = this.items.size();
      if (size != 0) {
         GroupSubtotaller totallerNode = this.getNode(size - 1);
         totallerNode.flushLast(nodeLevels);
      }
   }

   /**
    * Sorts bottom-up: every child's subtree first, then the top-N cut at this level, then leave on
    * each resulting child, including any others node. Default sorting at level 1 also logs the
    * tree before and after the cut.
    */
   @Override
   public void sortGroup(MutableInteger startTime, NodeLevels nodeLevels) throws TotallerException {
      int size = this.items.size();

      for(int i = 0; i < size; ++i) {
         this.getNode(i).sortGroup(startTime, nodeLevels);
      }

      if (this.getTotallerInfo().usesDefaultSorting() && this.getLevel() == 1) {
         this.getContext().walkSubtree(null, "Before group sorting level 1");
      }

      this.applyTopN(nodeLevels);
      if (this.getTotallerInfo().usesDefaultSorting() && this.getLevel() == 1) {
         this.getContext().walkSubtree(null, "After group sorting level 1");
      }

      int size2 = this.items.size();

      for(int i = 0; i < size2; ++i) {
         this.getNode(i).leave(nodeLevels, false);
      }

   }

   /**
    * Rebuilds the children in summary order, keeping topNCount of them and merging the rest into
    * one OthersNode appended last.
    */
   private void applyTopN(NodeLevels nodeLevels) throws TotallerException {
      if (this.groupInfo.usesSortFields()) {
         TotallerInfo totallerInfo = this.getTotallerInfo();
         boolean topPercentage = this.groupInfo.hasTopPercentage();
         this.groupInfo.getTopPercentage();
         boolean ties = this.groupInfo.isTopNWithTies();
         int topNCount = this.groupInfo.getTopNCount();
         int childCount = this.size();
         // For ties or percentages every child is kept in this pass and the later keep methods
         // make the cut. With 5 children and topNCount 3, the 4th and 5th positions go to others.
         if (topNCount == 0 || topNCount >= childCount || ties || topPercentage) {
            topNCount = childCount;
         }

         OthersNode discarded = new OthersNode(this);
         boolean hasDiscarded = false;
         // The sum and minimum cover only kept children with non-null summaries; the minimum
         // starts at Integer.MAX_VALUE so the first value lowers it.
         double seenSum = (double)0.0F;
         double seenMin = (double)Integer.MAX_VALUE;
         int nullSummaries = 0;

         SummaryFieldDefinition thisSummary = null;
         if (topPercentage) {
            CrystalAssert.assertTrue(this.groupInfo.getSortFieldCount() == 1);
            thisSummary = (SummaryFieldDefinition)this.groupInfo.getSortField(0).getField();
            CrystalAssert.assertTrue(thisSummary.isNumericType());
         }

         SummaryValueComparator comparator = totallerInfo.getSummaryValueComparator();
         SortedCollection coll = new SortedCollection(comparator);
         // Sized for the kept children plus the one that overflows before it is removed.
         coll.trimToSize(topNCount + 1);

         // keep the first topNCount children in sorted order; anything pushed out goes to the others node
         for(int i = 0; i < childCount; ++i) {
            GroupSubtotaller child = this.getNode(i);
            // Each slot is cleared as its child moves, so a child lives in only one collection.
            this.items.setAt(i, null);
            GroupSubtotaller removed = null;
            int idx = coll.indexOf(child);
            if (idx == -1) {
               idx = coll.getCachedIndex();
            }

            // A child sorting before position topNCount goes in and pushes the occupant of
            // position topNCount out to others; one sorting later goes straight to others.
            if (idx < topNCount) {
               coll.insertAt(idx, child);
               if (coll.size() > topNCount) {
                  removed = (GroupSubtotaller)coll.get(topNCount);
                  coll.remove(topNCount);
               }

               // In percentage mode nothing is pushed out here, so the sum covers every child with
               // a summary; null summaries are counted for the negative shift.
               if (topPercentage) {
                  NumericValue value = (NumericValue)child.getSummary(thisSummary);
                  if (value == null) {
                     ++nullSummaries;
                  } else {
                     double summaryValue = value.getDouble();
                     seenSum += summaryValue;
                     if (summaryValue < seenMin) {
                        seenMin = summaryValue;
                     }
                  }
               }
            } else {
               removed = child;
            }

            if (removed != null) {
               hasDiscarded = true;
               discarded.ensureCapacity(childCount - topNCount);
               discarded.mergeFrom(removed);
            }
         }

         // The second cut returns whether any rows moved to the others node.
         if (topPercentage) {
            hasDiscarded = this.keepPercentRows(coll, discarded, seenSum, seenMin, nullSummaries);
         } else if (ties) {
            hasDiscarded = this.keepTiedRows(coll, discarded);
         }

         // The others node is appended last; outputGroup and closeGroup find it by checking
         // whether the last child is aggregate. Node levels are withheld when empty groups are
         // hidden.
         if (hasDiscarded) {
            discarded.updateSubtotals(totallerInfo.isHideEmptyGroups() ? null : nodeLevels);
            coll.add(discarded);
         }

         this.items = coll;
      }
   }

   /**
    * Folds any trailing others node back into the children so the top-N cut can be made afresh,
    * updates subtotals when a deeper level was sorted, cuts again and notifies node levels of the
    * children to show.
    */
   void outputGroup(NodeLevels nodeLevels) throws TotallerException {
      TotallerInfo totallerInfo = this.getTotallerInfo();
      int lastIndex = this.size() - 1;
      if (this.getNode(lastIndex).isAggregate()) {
         OthersNode othersNode = (OthersNode)this.getNode(lastIndex);
         this.items.remove(lastIndex);
         this.mergeCollections(othersNode.getOthers(), this.items);
      }

      if (totallerInfo.getLastSortedGroup() > this.getLevel()) {
         int size = this.items.size();

         for(int i = 0; i < size; ++i) {
            this.getNode(i).updateSubtotals(nodeLevels);
         }
      }

      if (this.groupInfo.usesSortFields()) {
         this.applyTopN(nodeLevels);
      }

      if (nodeLevels != null && totallerInfo.getLastAreaIndex() >= this.getLevel()) {
         int size = this.items.size();

         for(int i = 0; i < size; ++i) {
            GroupSubtotaller currentNode = this.getNode(i);
            // An aggregate child is notified only when others are not discarded.
            if (!currentNode.isAggregate() || !this.groupInfo.discardsTopNOthers()) {
               nodeLevels.notifyChildren(currentNode);
            }
         }
      }

   }

   /**
    * Merging a group into itself is rejected.
    */
   void mergeFrom(GroupTotaller sourceGroup) throws TotallerException {
      CrystalAssert.assertTrue(sourceGroup != this);
      this.mergeCollections(sourceGroup.items, this.items);
   }

   /**
    * Grows the target once for all source children, then merges them one at a time so equal values
    * combine.
    */
   void mergeCollections(SortedCollection sourceCollection, SortedCollection intoCollection) throws TotallerException {
      intoCollection.trimToSize(intoCollection.size() + sourceCollection.size());
      int size = sourceCollection.size();

      for(int i = 0; i < size; ++i) {
         this.mergeRecord((GroupSubtotaller)sourceCollection.get(i), intoCollection);
      }

   }

   /**
    * A child with no equal in the target is inserted at the cached position and reparented to this
    * totaller. On a match, the first collision replaces the plain node with a RunLengthNode seeded
    * from it, and later collisions add to that run.
    */
   void mergeRecord(GroupSubtotaller sourceItem, SortedCollection intoCollection) throws TotallerException {
      CrystalAssert.assertTrue(sourceItem != null);
      Comparator comparator = this.getTotallerInfo().getConditionValueComparator();
      int newIndex = intoCollection.indexOfWith(sourceItem, comparator);
      if (newIndex == -1) {
         newIndex = intoCollection.getCachedIndex();
         sourceItem.setParent(this);
         intoCollection.insertAt(newIndex, sourceItem);
      } else {
         GroupSubtotaller previousItem = (GroupSubtotaller)intoCollection.get(newIndex);
         RunLengthNode runNode;
         if (!previousItem.isRun()) {
            CrystalAssert.assertTrue(!sourceItem.isAggregate());
            runNode = new RunLengthNode(previousItem.getFirstValue(), previousItem.getSecondValue(), this);
            runNode.mergeFrom(previousItem);
            intoCollection.setAt(newIndex, runNode);
         } else {
            CrystalAssert.assertTrue(previousItem instanceof RunLengthNode);
            runNode = (RunLengthNode)previousItem;
         }

         runNode.mergeFrom(sourceItem);
      }

   }

   /**
    * Extends the kept rows past topNCount while they tie the last kept row, with the shared
    * comparator's tie-break off. For 9, 8, 7, 7, 7, 5 with top 3, indexes 3 and 4 tie, index 5
    * differs, so tiedIndex ends at 4, five rows are kept and the 5 goes to others. If every row
    * ties, nothing moves.
    */
   private boolean keepTiedRows(SortedCollection rowCollection, OthersNode discardedNode) throws TotallerException {
      CrystalAssert.assertTrue(this.groupInfo.isTopNWithTies());
      CrystalAssert.assertTrue(!this.groupInfo.hasTopPercentage());
      boolean hasTies = false;
      int topNCount = this.groupInfo.getTopNCount();
      int rowCount = rowCollection.size();
      if (topNCount >= rowCount) {
         return hasTies;
      } else {
         SummaryValueComparator saveComparator = this.getTotallerInfo().getSummaryValueComparator();
         // The comparator comes from TotallerInfo and is shared, so tie-breaking is switched back
         // on before returning.
         saveComparator.setSkipTieBreak(true);
         GroupSubtotaller prevNode = (GroupSubtotaller)rowCollection.get(topNCount - 1);

         int tiedIndex;
         GroupSubtotaller currNode;
         for(tiedIndex = topNCount; tiedIndex < rowCount; prevNode = currNode) {
            currNode = (GroupSubtotaller)rowCollection.get(tiedIndex);
            int cmpResult = saveComparator.compare(currNode, prevNode);
            if (cmpResult != 0) {
               --tiedIndex;
               break;
            }

            ++tiedIndex;
         }

         if (tiedIndex + 1 < rowCount) {
            CrystalAssert.assertTrue(discardedNode != null);
            discardedNode.ensureCapacity(rowCount - tiedIndex);
            hasTies = true;

            for(int i = tiedIndex + 1; i < rowCount; ++i) {
               discardedNode.mergeFrom((GroupSubtotaller)rowCollection.get(i));
            }

            rowCollection.truncate(tiedIndex + 1);
         }

         saveComparator.setSkipTieBreak(false);
         return hasTies;
      }
   }

   /**
    * Keeps the shortest prefix whose running summary reaches the top percentage and moves the rest
    * to others. For 50, 30, 20 at 60%, 50 gives 50% and 80 gives 80%, so two rows stay. A
    * percentage of 0 keeps every row.
    */
   private boolean keepPercentRows(SortedCollection rowCollection, OthersNode discardedNode, double seenSum, double seenMin, int nullSummaries) throws TotallerException {
      CrystalAssert.assertTrue(this.groupInfo.hasTopPercentage());
      double topPercentage = this.groupInfo.getTopPercentage();
      boolean hasTies = false;
      if (topPercentage != (double)0.0F) {
         int count = rowCollection.size();
         // shift negative values so the running percentage is taken over non-negative amounts
         if (seenMin < (double)0.0F) {
            // For 10, 0, -10 the minimum is -10, so the sum 0 becomes 30 and the shifted values
            // are 20, 10, 0; at 50%, the first row alone gives 66.7%.
            seenSum -= seenMin * (double)(count - nullSummaries);
         }

         // A zero shifted total leaves no percentage to compute, so every row is kept.
         if (seenSum == (double)0.0F) {
            return false;
         } else {
            CrystalAssert.assertTrue(this.groupInfo.getSortFieldCount() == 1);
            SummaryFieldDefinition summaryField = (SummaryFieldDefinition)this.groupInfo.getSortField(0).getField();
            CrystalAssert.assertTrue(summaryField.isNumericType());
            double percent = (double)0.0F;
            double runningSum = (double)0.0F;
            // If the threshold is never reached, percentIndex stays at count and every row is
            // kept.
            int percentIndex = count;

            int cmpResult;
            for(cmpResult = 0; cmpResult < count; ++cmpResult) {
               TotallerNode totallerNode = (TotallerNode)rowCollection.get(cmpResult);
               NumericValue value = (NumericValue)totallerNode.getSummary(summaryField);
               // Rows with a null summary add nothing to the running sum.
               if (value != null) {
                  percent = value.getDouble();
                  runningSum += seenMin >= (double)0.0F ? percent : percent - seenMin;
                  double currPercent = runningSum / seenSum * (double)100.0F;
                  if (currPercent >= topPercentage) {
                     percentIndex = cmpResult + 1;
                     break;
                  }
               }
            }

            // With ties, rows after the cut whose value equals the last one counted are kept as
            // well.
            if (this.groupInfo.isTopNWithTies()) {
               while(percentIndex < count) {
                  TotallerNode totallerNode = (TotallerNode)rowCollection.get(percentIndex);
                  NumericValue value = (NumericValue)totallerNode.getSummary(summaryField);
                  if (value == null || value.getDouble() != percent) {
                     break;
                  }

                  ++percentIndex;
               }
            }

            if (percentIndex < count) {
               CrystalAssert.assertTrue(discardedNode != null);
               discardedNode.ensureCapacity(count - percentIndex);
               hasTies = true;

               for(int i = percentIndex; i < count; ++i) {
                  discardedNode.mergeFrom((GroupSubtotaller)rowCollection.get(i));
               }

               rowCollection.truncate(percentIndex);
            }

            return hasTies;
         }
      } else {
         return hasTies;
      }
   }

   /**
    * Passes the lookup table to each child in order.
    */
   @Override
   public void visit(SummaryLookupTable summaryLookupTable) throws TotallerException {
      int size = this.items.size();

      for(int i = 0; i < size; ++i) {
         this.getNode(i).visit(summaryLookupTable);
      }

   }

   /**
    * The base version yields no distinct value; subclasses may override it.
    */
   protected StringValue fetchStringValue(IFetchFieldValues fieldValues) throws TotallerException {
      return null;
   }

   /**
    * Returns the children in a new list ordered by the comparator; the children collection is left
    * as it is.
    */
   protected ArrayList sortedCopy(NodeValueComparator valueComparator) {
      ArrayList sortedItems = new ArrayList();
      sortedItems.ensureCapacity(this.size());
      int n = this.size();

      for(int i = 0; i < n; ++i) {
         GroupSubtotaller nodeValue = this.getNode(i);
         sortedItems.add(nodeValue);
      }

      Collections.sort(sortedItems, valueComparator);
      return sortedItems;
   }

   /**
    * Binary-searches the start-sorted list for a child whose startValue equals node's endValue,
    * widens to the whole run of equal starts and attaches each child that has no parent yet. The
    * first node to link a child keeps it, so reorder's call order decides ties, and a node whose
    * start equals its own end can become its own parent.
    */
   protected void linkEqualNodes(GroupSubtotaller node, ArrayList sortedItems, ConditionCrystalValueComparator valueComparator) {
      CrystalValue parentVal = node.state.endValue;
      int n = sortedItems.size();
      int low = 0;
      int high = n - 1;
      boolean found = false;

      while(low <= high) {
         int i = (low + high) / 2;
         CrystalValue item = ((GroupSubtotaller)sortedItems.get(i)).state.startValue;
         int compVal = valueComparator.compare(parentVal, item);
         if (compVal == 0) {
            low = i;
            found = true;
            break;
         }

         if (compVal < 0) {
            high = i - 1;
         } else {
            low = i + 1;
         }
      }

      if (found) {
         int startIndex;
         for(startIndex = low; startIndex > 0 && valueComparator.compare(parentVal, ((GroupSubtotaller)sortedItems.get(startIndex - 1)).state.startValue) == 0; --startIndex) {
         }

         int endIndex;
         for(endIndex = low; endIndex < n - 1 && valueComparator.compare(parentVal, ((GroupSubtotaller)sortedItems.get(endIndex + 1)).state.startValue) == 0; ++endIndex) {
         }

         for(int index = startIndex; index <= endIndex; ++index) {
            GroupSubtotaller childNode = (GroupSubtotaller)sortedItems.get(index);
            if (childNode.state.parentSubtotaller == null) {
               childNode.state.parentSubtotaller = node;
               node.state.children.add(childNode);
            }
         }
      }

   }

   /**
    * Inserts by original sortIndex with a binary search; an equal index goes after the existing
    * one, so inserting 5 into 1, 4, 7 gives 1, 4, 5, 7.
    */
   static void insertSorted(ArrayList sortedItems, GroupSubtotaller child) {
      if (sortedItems.size() == 0) {
         sortedItems.add(child);
      } else {
         int newIndex = child.state.sortIndex;
         int low = 0;
         int high = sortedItems.size() - 1;

         while(low <= high) {
            int i = (low + high) / 2;
            int itemIndex = ((GroupSubtotaller)sortedItems.get(i)).state.sortIndex;
            if (newIndex < itemIndex) {
               high = i - 1;
            } else {
               low = i + 1;
            }
         }

         sortedItems.add(low, child);
      }

   }

   /**
    * True when any sort field's summary is a distinct count; each sort field is cast to
    * SummaryFieldDefinition.
    */
   static boolean hasDistinctSummary(GroupSubtotalInfo info) {
      int count = info.getSortFieldCount();
      if (count > 0) {
         for(int i = 0; i < count; ++i) {
            SummaryFieldDefinition summaryField = (SummaryFieldDefinition)info.getSortField(i).getField();
            if (summaryField.getOperation() == SummaryOperation.distinctCount) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Reorders the subtrees first. A hierarchical group whose parent and instance fields are set
    * and differ then has its children rebuilt as a tree: each child is linked under the child
    * whose end value matches its start value, and the tree is flattened from the roots.
    */
   @Override
   public void reorder() throws TotallerException {
      int n = this.size();

      for(int i = 0; i < n; ++i) {
         GroupSubtotaller childNode = this.getNode(i);
         childNode.reorder();
      }

      if (this.groupInfo.isHierarchical() && this.groupInfo.getParentField() != null && this.groupInfo.getInstanceField() != null && this.groupInfo.getParentField() != this.groupInfo.getInstanceField()) {
         for(int k = 0; k < n; ++k) {
            GroupSubtotaller childNode = this.getNode(k);
            if (childNode.state == null) {
               childNode.state = GroupSubtotaller.SortState.create();
            }

            // sortIndex keeps the original position for ordering roots; level -1 marks a node not
            // yet placed for the final loop.
            childNode.state.sortIndex = k;
            childNode.state.level = -1;
         }

         int sortKind;
         // Picks the comparison kind from the parent field's type code; codes not listed use kind
         // 0.
         switch (this.groupInfo.getParentField().getValueType().getCode()) {
            case 8:
               sortKind = 1;
               break;
            case 9:
               sortKind = 0;
               break;
            case 10:
               sortKind = 0;
               break;
            case 15:
               sortKind = 8;
               break;
            default:
               sortKind = 0;
               break;
         }

         Comparator collator = this.getTotallerInfo().getCollator();
         ConditionCrystalValueComparator valueComparator = new ConditionCrystalValueComparator(collator, sortKind);
         NodeValueComparator cmp = new NodeValueComparator(valueComparator);
         ArrayList sortedItems = this.sortedCopy(cmp);

         for(int i = 0; i < n; ++i) {
            GroupSubtotaller childNode1 = (GroupSubtotaller)sortedItems.get(i);
            this.linkEqualNodes(childNode1, sortedItems, valueComparator);
         }

         // Roots are children with no parent or with themselves as parent, kept in original order.
         ArrayList rootConsVal = new ArrayList();

         for(int k = 0; k < n; ++k) {
            GroupSubtotaller childNode = (GroupSubtotaller)sortedItems.get(k);
            if (childNode.state.parentSubtotaller == null || childNode.state.parentSubtotaller == childNode) {
               insertSorted(rootConsVal, childNode);
            }
         }

         GroupSubtotalInfo group = this.groupInfo;
         // Distinct-count summaries get a temporary calculation method and sort level while the
         // roots compute them. The three lists run in parallel, so each saved method and level is
         // restored to the summary at the same position.
         int pendingCnt = group.getPendingCount();
         if (pendingCnt > 0) {
            ArrayList sortIndexes = new ArrayList();
            ArrayList calcMethods = new ArrayList();
            ArrayList previousLevels = new ArrayList();

            // distinct summaries are temporarily switched to NEW while the root nodes take their sort indices
            for(int k = 0; k < pendingCnt; ++k) {
               SummaryInfo summary = group.getSummary(k);
               if (summary.getFieldBase().getOperation() == SummaryOperation.distinctCount) {
                  sortIndexes.add(new Integer(k));
                  calcMethods.add(summary.getCalculationMethod());
                  summary.setCalculationMethod(SummaryInfo.SummaryCalculationMethod.NORMAL);
                  previousLevels.add(new Integer(summary.getSortLevel()));
                  summary.setSortLevel(k);
               }
            }

            if (sortIndexes.size() > 0) {
               for(int k = 0; k < rootConsVal.size(); ++k) {
                  GroupSubtotaller gn = (GroupSubtotaller)rootConsVal.get(k);
                  gn.computeSummaries(sortIndexes);
               }
            }

            int cnt = sortIndexes.size();

            int smryIdx;
            for(int k = 0; k < cnt; ++k) {
               smryIdx = (Integer)sortIndexes.get(k);
               SummaryInfo summaryInfo = group.getSummary(smryIdx);
               CrystalAssert.assertTrue(summaryInfo.getFieldBase().getOperation() == SummaryOperation.distinctCount);
               SummaryInfo.SummaryCalculationMethod calcMethod = (SummaryInfo.SummaryCalculationMethod)calcMethods.get(k);
               summaryInfo.setCalculationMethod(calcMethod);
               Integer prevLevelInteger = (Integer)previousLevels.get(k);
               smryIdx = prevLevelInteger;
               summaryInfo.setSortLevel(smryIdx);
            }
         }

         // The children are rebuilt from the roots; with a distinct-count sort field the roots are
         // ordered by summary value first.
         this.items.clear();
         boolean hasDistinct = hasDistinctSummary(this.groupInfo);
         if (hasDistinct) {
            Comparator childCmp = this.getTotallerInfo().getSummaryValueComparator();
            Collections.sort(rootConsVal, childCmp);
         }

         int rootCount = rootConsVal.size();

         for(int k = 0; k < rootCount; ++k) {
            GroupSubtotaller childNode = (GroupSubtotaller)rootConsVal.get(k);
            childNode.collectSortedWithOrder(this.items, 0, hasDistinct);
         }

         // nodes still unplaced (negative position) are detached from their link and inserted as roots
         while(this.items.size() != sortedItems.size()) {
            int size1 = sortedItems.size();

            for(int k = 0; k < size1; ++k) {
               if (((GroupSubtotaller)sortedItems.get(k)).state.level < 0) {
                  GroupSubtotaller childNode2 = (GroupSubtotaller)sortedItems.get(k);
                  CrystalAssert.assertTrue(childNode2.state.parentSubtotaller != null);
                  childNode2.state.parentSubtotaller.state.children.remove(childNode2);
                  childNode2.state.parentSubtotaller = null;
                  childNode2.collectSortedWithOrder(this.items, 0, hasDistinct);
                  break;
               }
            }
         }

      }
   }

   /**
    * Compares children by state.startValue, which must be set. reorder sets it before
    * sorting.
    */
   static class NodeValueComparator implements Comparator {
      private Comparator comparator = null;

      public NodeValueComparator(Comparator comparatorToUse) {
         this.comparator = comparatorToUse;
      }

      /**
       * Delegates to the wrapped value comparator, so ordering follows its collator and comparison
       * kind.
       */
      @Override
      public int compare(Object n1, Object n2) {
         CrystalValue val1 = ((GroupSubtotaller)n1).state.startValue;
         CrystalValue val2 = ((GroupSubtotaller)n2).state.startValue;
         return this.comparator.compare(val1, val2);
      }
   }
}
