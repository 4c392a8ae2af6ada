/*
 * Wraps one Subtotaller together with the GroupPath that locates it, so the flat subtotal
 * structure can be walked as an ITotallerNode tree. Navigation builds new wrapper nodes on demand
 * from the Subtotaller's parent or child SubtotallerLevel and derives the matching child, sibling
 * or parent GroupPath for each. When a level has no further sibling, next and previous traversal
 * fall back to the totaller's findNode, looked up by row position. Range, summary, formula and
 * lookup queries go to the wrapped subtotaller, range details through a cast to its concrete type.
 * Hierarchy info is built on first request and cached, and condition matching checks value types
 * before using the totaller's comparator.
 */
package com.dranetor.reports.totaller.totaller90;

import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.IHierarchyInfo;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.totaller.ITotaller;
import com.dranetor.reports.totaller.ITotallerNode;
import com.dranetor.reports.totaller.TotallerException;

/**
 *  Define a node corresponding to one subtotal in the 
 *  "flat" group structure.
 */

class SubtotalTotallerNode
   extends TotallerNodeBase
   implements ITotallerNode, SubtotalNodeView

{
   /**
    * Shared by every node derived from this one; getNextNode and getPreviousNode use it for
    * position lookups across parent boundaries.
    */
   private final ITotaller totaller;
   private final  Subtotaller subtotaller;
   /**
    * Its group level equals the subtotaller's level, and its index at that level is this node's
    * slot among its siblings.
    */
   private final GroupPath groupPath;
   /**
    * Stays null until getHierarchyInfo first runs.
    */
   private IHierarchyInfo hierarchyInfo = null;

/*
===============================================================================
 *
 * Constructor
 *
===============================================================================
*/
    SubtotalTotallerNode(ITotaller t, Subtotaller st, GroupPath currentGroupPath)
    {
      totaller = t;
      subtotaller = st;
      groupPath = currentGroupPath;
      // Callers must pass a path for the same level as the subtotaller, or this assertion fails.
      CrystalAssert.ASSERT(subtotaller.getLevel() == groupPath.getGroupLevel());
    }


/*
===============================================================================
 *
 *  Hierarchical Access Methods (first level)
 *
===============================================================================
*/

   @Override
   public boolean hasChildren() {
      return subtotaller.getChildCount() != 0;
   }

   @Override
   public int getChildCount() {
      return subtotaller.getChildCount();
   }

   @Override
   public ITotallerNode getChild(int index) {
      if (index >= getChildCount()) {
         throw new IndexOutOfBoundsException();
      }
      // The same index selects both the level entry and the child group path, which keeps the two
      // in step.
      SubtotallerLevel nextLevel = subtotaller.getChildLevel();
      GroupPath path = groupPath.getChildGroupPath(index);
      Subtotaller child = nextLevel.getEntry(index);
      CrystalAssert.ASSERT(child != null);
      return new SubtotalTotallerNode(totaller, child, path);
   }

   @Override
   public ITotallerNode getSubtotalChild(int index) {

      Subtotaller result = null;
      SubtotalTotallerNode newChild = null;

      int startIndex = subtotaller.getPosition();
      // Accepts only row positions inside this node's range; for example, position 10 with 5 rows
      // accepts 10 to 14, and 15 throws.
      if (index < startIndex || index > startIndex + getRowCount() - 1)
         throw new IndexOutOfBoundsException();

      SubtotallerLevel nextLevel = subtotaller.getChildLevel();
      if (nextLevel != null) {
          // findSubtotaller locates the child that covers the row index, and indexOf then gives
          // that child's slot for building its GroupPath.
          result = nextLevel.findSubtotaller(groupPath.getGroupLevel(), index, null);
          CrystalAssert.ASSERT(result != null);
          int childIndex = nextLevel.indexOf(result);
          GroupPath childPath = groupPath.getChildGroupPath(childIndex);
          newChild = new SubtotalTotallerNode(totaller, result, childPath);
      }
      // Null when there is no child level, which is the same case in which hasNoLookup reports
      // true.
      return newChild;
   }

/*
------------------------------------------------------------------------------
# Horizontal access
------------------------------------------------------------------------------
*/

   @Override
   public boolean hasNextSibling() {
      boolean result = false;  // leaf

      final int  groupLevel = groupPath.getGroupLevel();
      // Group level 0 is the top node and has no siblings; below it, a sibling exists only if the
      // next index is within the parent level's entry count.
      if (groupLevel > 0) {
         final int index = groupPath.getGroupIndex(groupLevel);
         result = (index + 1) < subtotaller.getParentLevel().getEntryCount();
      }
      return result;
   }

    

   @Override
   public ITotallerNode getNextSibling() {
      ITotallerNode result = null;

      SubtotallerLevel thisLevel = this.subtotaller.getParentLevel();
      // A null parent level means there is no sibling, so the result stays null.
      if (thisLevel != null) {
         int levels = groupPath.getGroupLevel();
         int index = groupPath.getGroupIndex(levels);

         if (index + 1 < thisLevel.getEntryCount() ) {
            Subtotaller result_node
               = thisLevel.getEntry(index + 1);
            GroupPath nextSiblingPath = groupPath.getNextSiblingGroupPath();
            SubtotalTotallerNode nextSibling = new SubtotalTotallerNode(totaller, result_node, nextSiblingPath);
            result = nextSibling;
         }
      }
      return result;
   }

   @Override
   public ITotallerNode getPreviousSibling() {
      ITotallerNode result = null;

      int levels = groupPath.getGroupLevel();
      int index = groupPath.getGroupIndex(levels);
      if ( index > 0) {
         GroupPath previousSiblingPath = groupPath.getPrevSiblingGroupPath();
         SubtotallerLevel thisLevel = this.subtotaller.getParentLevel();
         // An index above 0 is taken to imply that a parent level exists.
         assert thisLevel != null;
            Subtotaller resultNode = thisLevel.getEntry(index - 1);
            assert resultNode != null;
            SubtotalTotallerNode previousSibling = new SubtotalTotallerNode(totaller, resultNode, previousSiblingPath);
            result = previousSibling;
      }
      return result;
   }

   @Override
   public ITotallerNode getNextNode() throws TotallerException {
      ITotallerNode result = null;
      SubtotallerLevel thisLevel = this.subtotaller.getParentLevel();
      if (thisLevel != null) {
         int levels = groupPath.getGroupLevel();
         int index = groupPath.getGroupIndex(levels);
         // Uses the next sibling when there is one; otherwise it asks the totaller for the node at
         // the same level that starts right after this range, so traversal crosses into the next
         // parent's children. For example, position 20 with 4 rows looks up position 24.
         if ((index + 1) < thisLevel.getEntryCount()) {
            result = getNextSibling();
         } else {
            int position = getPosition(true)+getRowCount();
            result = totaller.findNode(levels, position);
         }
      }
      return result;
   }
    
   @Override
   public ITotallerNode getPreviousNode() throws TotallerException {
      ITotallerNode result = null;
      // Position 0 has nothing before it; otherwise the previous sibling is used, or, for a first
      // child, the node covering the row just before this node's position.
      if (getPosition(true) > 0) {
         int levels = groupPath.getGroupLevel();
         int index = groupPath.getGroupIndex(levels);
         if (index > 0) {
            result = getPreviousSibling();
         } else {
            result = totaller.findNode(levels, getPosition(true) - 1);
         }
      }
      return result;
   }

   @Override
   public ITotallerNode getParent() {
      ITotallerNode result = null;
      int levels = groupPath.getGroupLevel();
      if (levels > 0) {
         GroupPath parentGroupPath = groupPath.getParentGroupPath();
         // The parent is the subtotaller that owns this node's level, paired with the path that
         // has the last index dropped.
         Subtotaller parentNode = this.subtotaller.getParentLevel().getSubtotaller();
         result = new SubtotalTotallerNode(totaller, parentNode, parentGroupPath);
      }
      return result;
   }

   /*
    * Range information functions
    */

   @Override
   public int getRowCount() {
      return subtotaller.getRowCount();
   }

   @Override
   public int getStartOffset() {
      return subtotaller.getStartOffset();
   }

   /*
    * Warning! this is position in range partition;
    *          x is ignored.
    */
   @Override
   public int getPosition(boolean x) {
      return subtotaller.getPosition();
   }

   /*
    * Number of ranges covered by this node.
    */
   @Override
   public int getRangeCount() {

      // A node that is not a range counts as one range; range nodes report their count from the
      // HierarchySubtotaller or from the RangeSummaryNode's pair list.
      if (subtotaller.isRange()) {
         if (subtotaller instanceof HierarchySubtotaller) {
            return ((HierarchySubtotaller) subtotaller).getRangeCount();
         }
         CrystalAssert.ASSERT(subtotaller instanceof RangeSummaryNode);
         RangeSummaryNode sn = (RangeSummaryNode) subtotaller;
         return sn.getPairCount();
      } else {
         return 1;
      }
   }

   @Override
   public int getRangeStart(int index) {
      if (subtotaller instanceof HierarchySubtotaller) {
         return ((HierarchySubtotaller) subtotaller).getRangeStart(index);
      }
      CrystalAssert.ASSERT(subtotaller instanceof RangeSummaryNode);
      RangeSummaryNode sn = (RangeSummaryNode) subtotaller;
      return sn.getFirstAt(index);
   }

   @Override
   public int getRangeEnd(int index) {
      if (subtotaller instanceof HierarchySubtotaller) {
         // Returns the length of the range, not an end offset: a RangeSummaryNode pair (100, 5)
         // gives start 100 and a result of 5 here.
         return ((HierarchySubtotaller) subtotaller).getRangeLength(index);
      }
      CrystalAssert.ASSERT(subtotaller instanceof RangeSummaryNode);
      RangeSummaryNode sn = (RangeSummaryNode) subtotaller;
      return sn.getSecondAt(index);
   }

   @Override
   public int getLevel() {
      return subtotaller.getLevel();
   }

   @Override
   public GroupPath getGroupPath() {
      return groupPath;
   }

   @Override
   public boolean isMergeable() {
      return subtotaller.isMergeable();
   }

   @Override
   public int getLookupKey() {
      return subtotaller.getLookupKey();
   }

   @Override
   public boolean isRange() {
      return subtotaller.isRange();
   }

   @Override
   public boolean isHierarchical() {
      return subtotaller.isHierarchical();
   }

   /*
    * Formula stuff.
    */
   @Override
   public FormulaValue getStartFormula()
      throws TotallerException {
      return subtotaller.getStartFormula();
   }

   @Override
   public FormulaValue getEndFormula() throws TotallerException{
      return subtotaller.getEndFormula();
   }

   /*
    * Summary handling.
    * @param field The field
    */
   @Override
   public CrystalValue getFieldValue(IAdvancedSummaryField field) throws TotallerException {
      return subtotaller.getFieldValue(field);
   }

   @Override
   public int getGroupLevel()
   {
      return subtotaller.getGroupLevel();
   }

   // logging functions

   @Override
   public void logNode(String message, boolean compact, boolean indent) {
      subtotaller.logNode(message, compact, indent);
   }

   @Override
   public boolean hasNoLookup() {
      // There is no lookup exactly when there is no child level.
      return subtotaller.getChildLevel() == null;
   }

   @Override
   public IHierarchyInfo getHierarchyInfo() {
      if (hierarchyInfo == null) {
         // Built once from the subtotaller's current values and reused on every later call.
         hierarchyInfo = new HierarchyInfo(subtotaller.getUnsetIndex(),
                                           subtotaller.getDefaultIndex(),
                                           subtotaller.getDefaultCount(),
                                           subtotaller.getLength());
      }
      return hierarchyInfo;
   }

   @Override
   public CrystalValue getValue(IField field) throws FieldFetchException {
      if (field instanceof IAdvancedSummaryField) {
         try {
            return getFieldValue((IAdvancedSummaryField)field);
         } catch (TotallerException e) {
            // Summary failures surface to field callers as FieldFetchException, with the
            // TotallerException kept as the cause.
            throw new FieldFetchException("JRC00003624", "", e);
         }
      } else {
         // Only advanced summary fields are supported; with assertions on, the assert fails before
         // the IllegalArgumentException is thrown.
         assert(false);
         throw new IllegalArgumentException("TotallerNode only support get value for summary field");
      }
   }
   /**
    * get the condition field value which contains a pair of the start and end values
    */
   @Override
   public IConditionFieldValue getConditionFieldValue() throws TotallerException {
      CrystalValue start = subtotaller.getStartValue();
      CrystalValue end = subtotaller.getEndValue();

      // Packs the subtotaller's start and end values into the pair type that matchesCondition
      // casts back to.
      return new ConditionFieldValueComparator.FieldValuePair(start, end);
   }

   private boolean sameValueType(CrystalValue getPreviousSObase, CrystalValue getPreviousGroupCOBase) {
      // Two nulls count as the same type, but a null against a non-null value does not.
      return (getPreviousSObase != null ? getPreviousSObase.getValueType() : null)
            == (getPreviousGroupCOBase != null ? getPreviousGroupCOBase.getValueType() : null);
   }
   /**
    * The method is to match the field condition of this node against the given condition object.
    * @param conditionObject a condition object contains the actual field condition
    * @return true if it matches, otherwise false
    * @throws TotallerException
    */
   @Override
   public boolean matchesCondition(IConditionFieldValue conditionObject) throws TotallerException {
       assert (conditionObject instanceof ConditionFieldValueComparator.FieldValuePair);

       ConditionFieldValueComparator.FieldValuePair condValue = (ConditionFieldValueComparator.FieldValuePair)conditionObject;

       ConditionFieldValueComparator.FieldValuePair myValue = (ConditionFieldValueComparator.FieldValuePair)getConditionFieldValue();

       // Mismatched value types on either the start or the end value return false before the
       // comparator is reached.
       if (!sameValueType(myValue.primary, condValue.primary))
           return false;
       if (!sameValueType(myValue.secondary, condValue.secondary))
           return false;

       // The comparator compares the requested pair with the subtotaller itself, and only a result
       // of 0 counts as a match.
       int compare = subtotaller.getTotallerInfo().getConditionFieldComparator().compare(condValue, subtotaller);

       return (0 == compare);
   }
/*
------------------------------------------------------------------------------
# SubtotalNodeView: the record-translation view the totaller reads
------------------------------------------------------------------------------
*/

   @Override
   public int getGroupValue() {
      // The group value is the node's position in the range partition, the same value getPosition
      // returns.
      return subtotaller.getPosition();
   }

   @Override
   public String getName() {
      // String.valueOf gives "null" when the start value is null.
      return String.valueOf(subtotaller.getStartValue());
   }

   /**
    * A node below the top that is the first of its parent's children opens a new group.
    */
   @Override
   public boolean startsNewGroup() {
      int level = groupPath.getGroupLevel();
      // The top level never opens a group; at a deeper level, only the child at index 0 does.
      return level > 0 && groupPath.getGroupIndex(level) == 0;
   }

   @Override
   public GroupKey getKey() {
      // The method reference reads getStartValue each time the key is evaluated, rather than
      // capturing the value when getKey is called.
      return subtotaller::getStartValue;
   }
}
