/*
 * Lets a subclass supply node primitives (children and siblings, row count and start offset,
 * record ranges, start and end formulas, summary values, condition matching, logging), and answers
 * ITotallerNode from them, mostly by forwarding each interface method to one primitive. Two
 * methods have logic of their own. getCount maps a record number within the node to a view record,
 * either from the start offset or by walking the ranges. getAncestor climbs getParent until it
 * reaches a requested group level. A last block answers SubtotalNodeView members from the same
 * primitives, for subclasses that also implement that interface.
 */
package com.dranetor.reports.totaller.totaller90;

import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.totaller.ITotallerNode;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;

/**
 * Base of the totaller's tree nodes: a subclass supplies the navigation, range, formula and
 * summary primitives, and the remaining ITotallerNode members are answered from them.
 */
abstract class TotallerNodeBase implements ITotallerNode
{
   public abstract int getChildCount();

   public abstract ITotallerNode getSubtotalChild(int rowPosition);

   public abstract boolean hasNextSibling();

   public abstract ITotallerNode getPreviousNode() throws TotallerException;

   public abstract int getRowCount();

   public abstract int getStartOffset();

   public abstract int getPosition(boolean relative);

   public abstract int getRangeCount();

   public abstract int getRangeStart(int index);

   public abstract int getRangeEnd(int index);

   public abstract boolean isMergeable();

   /** The key of this node's summaries in the summary manager (ISummaryLookup.getLookupKey). */
   public abstract int getLookupKey();

   public abstract boolean isRange();

   public abstract boolean isHierarchical();

   public abstract FormulaValue getStartFormula() throws TotallerException;

   public abstract FormulaValue getEndFormula() throws TotallerException;

   public abstract CrystalValue getFieldValue(IAdvancedSummaryField field) throws TotallerException;

   public abstract int getGroupLevel();

   public abstract void logNode(String message, boolean compact, boolean indent);

   public abstract boolean hasNoLookup();

   public abstract CrystalValue getValue(IField field) throws FieldFetchException;

   public abstract IConditionFieldValue getConditionFieldValue() throws TotallerException;

   public abstract boolean matchesCondition(IConditionFieldValue conditionObject) throws TotallerException;

   @Override
   public CrystalValue getFieldValue(IField field) throws FieldFetchException {
      return getValue(field);
   }

   @Override
   public ITotallerNode getFirstChild() throws TotallerException {
      // Null rather than an exception when the node has no children, so a caller can test the
      // result instead of calling hasChildren first.
      return hasChildren() ? getChild(0) : null;
   }

   @Override
   public int countChildren(boolean relative) throws TotallerException {
      return getPosition(relative);
   }

   @Override
   public int getIndex() {
      return getRangeCount();
   }

   @Override
   public int getValueIndex(int index) {
      return getRangeStart(index);
   }

   @Override
   public int getRecordIndex(int index) {
      return getRangeEnd(index);
   }

   /**
    * The view (sort-order) record of this node's index-th record, the position SavedDataRowset.seek
    * reads for a row: a merged node's ranges are walked as Totaller's record translation walks them.
    */
   @Override
   public int getCount(int index) throws TotallerException {
      // A node without ranges holds its records in one run from its start offset: with offset 40,
      // record 2 is 42.
      if (!isRange()) {
         return getStartOffset() + index;
      }
      // Each range has a start and, from getRangeEnd, a count of records; the index is reduced by
      // each count it passes. Ranges (start 10, count 3) and (start 50, count 4) with index 5: 5
      // is not below 3, so the index becomes 2; 2 is below 4, so the result is 52.
      for (int range = 0; range < getRangeCount(); range++) {
         if (index < getRangeEnd(range)) {
            return getRangeStart(range) + index;
         }
         index -= getRangeEnd(range);
      }
      // Reached when the index is at or past the sum of all range counts, or when the node reports
      // no ranges.
      throw new TotallerException("JRC00002139", "", TotallerResources.getFactory(),
                                  "Record number does not map to a valid subtotaller");
   }

   @Override
   public int getGroupPathLevel() throws TotallerException {
      return getGroupPath().getGroupLevel();
   }

   @Override
   public boolean isComplete() throws TotallerException {
      return isHierarchical();
   }

   @Override
   public boolean isEmpty() {
      return isRange();
   }

   @Override
   public IConditionFieldValue getConditionValue() throws TotallerException {
      return getConditionFieldValue();
   }

   @Override
   public boolean matches(IConditionFieldValue conditionValue) throws TotallerException {
      return matchesCondition(conditionValue);
   }

   @Override
   public CrystalValue getNodeSummaryValue(IAdvancedSummaryField summaryField) throws TotallerException {
      return getFieldValue(summaryField);
   }

   @Override
   public void describe(String prefix, boolean compact, boolean indent) {
      logNode(prefix, compact, indent);
   }

   @Override
   public boolean isGroup() {
      return !isRange();
   }

   @Override
   public int getSize() {
      return getRowCount();
   }

   /**
    * The ancestor at the given group level: this node itself at its own level, else the parents
    * are walked up; null when the level lies below this node.
    */
   @Override
   public ITotallerNode getAncestor(int level) throws TotallerException {
      ITotallerNode node = this;
      // Climbs while the current node sits deeper than the requested level; a level deeper than
      // this node's own stops the loop at once.
      while (node != null && node.getGroupPath().getGroupLevel() > level) {
         node = node.getParent();
      }
      // The climb can overshoot when parent levels skip a value: a node at 3 whose parent is at 0
      // gives null for level 1, as does a request for level 5 from a node at 3.
      return node != null && node.getGroupPath().getGroupLevel() == level ? node : null;
   }

   @Override
   public FormulaValue getFormulaValue() throws TotallerException {
      return getStartFormula();
   }

   @Override
   public FormulaValue getDefaultValue() throws TotallerException {
      return getEndFormula();
   }

   @Override
   public int getLevel2() {
      return getStartOffset();
   }

   @Override
   public boolean isLastChild() throws TotallerException {
      return !hasNoLookup();
   }

   /*
    * SubtotalNodeView, for the subclasses that implement it: the members answered from the
    * primitives above.
    */

   public int getBaseLevel() {
      return getLevel();
   }

   public boolean isUngrouped() {
      return isRange();
   }

   /**
    * Both values of relative give the same start offset.
    */
   public int getStartRecord(boolean relative) {
      return getStartOffset();
   }

   public int getRangeValue(int index) {
      return getRangeStart(index);
   }

   public int getRangeRecordCount(int index) {
      return getRangeEnd(index);
   }

   public int getNumRecords() {
      return getRowCount();
   }
}
