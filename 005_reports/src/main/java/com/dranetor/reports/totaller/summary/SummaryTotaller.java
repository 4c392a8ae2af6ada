package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.context.TrailerSection;

/**
 * The SummaryTotaller manages an individual subtotal.
 */
class SummaryTotaller extends ChildTotaller
{
   // Key that identifies the summary of this subtotaller.
   private Value m_groupKey = null;

   /**
    * Creates a new summary subtotaller keeping the first and second
    * values of the group and the key of the summary.
    *
    * @param totaller BaseTotaller
    * @param first Value
    * @param second Value
    * @param summaryKey Value
    */
   SummaryTotaller(BaseTotaller totaller, Value first, Value
                   second, Value summaryKey)
   {
      super(first, second, totaller);
      m_groupKey = summaryKey;
   }

   /**
    * Creates the child totaller for the next level, or returns null when
    * there is no further level.
    */
   BaseTotaller createChild()
   {
      GroupLevelTotaller child = null;

      // The child's level index is this node's group count. Group count 2 with 3 cells gives a
      // child from item 2; with 2 cells, none.
      int position = getGroupCount();
      int count = getFormulaSpec().getDefinition().getCellCount();

      if ( count > position)
      {
         TrailerSection section = getFormulaSpec().getItem
            (position);

         child = new GroupLevelTotaller(getOwner(), section,
                                    this);
      }

      return child;
   }


   /**
    * Lets the child adjust the position when this level is below the
    * column total.
    */
   int adjustPosition(int position)
   {
      GroupLevelTotaller child = (GroupLevelTotaller) getChild();

      // Only levels above the column total let the child adjust the position.
      if ( ( child != null) &&
           ( getGroupCount() <
             getFormulaSpec().getDefinition().getColumnTotal()))
      {
         return child.countWithSections(position);
      }

      return position;
   }

   /**
    * Returns the count unchanged.
    */
   int passThrough(int count)
   {
      return count;
   }

   /**
    * Writes the column field of this subtotaller to the grid at the
    * given position and returns the next position.
    */
   int writeTotal(SummaryGrid display, int position)
   {
      // Above the column total, the child's sections are written first, and this total follows at
      // the position they leave.
      if ( ( getChild() != null) &&
           ( getGroupCount() <
             getFormulaSpec().getDefinition().getColumnTotal()))
      {
         position = ( (GroupLevelTotaller) getChild()).sumSectionsFrom
            (display, position);
      }

      Value groupValue1 = null;
      Value groupValue2 = null;
      Value value1 = null;

      if ( getFirstValue() != null)
      {
         value1 = getFirstValue();
      }

      if ( getSecondValue() != null)
      {
         groupValue2 = getSecondValue();
      }

      if ( m_groupKey != null)
      {
         groupValue1 = m_groupKey;
      }

      // The first value is the lower bound and the second the upper; the summary key goes
      // separately. Position 4 is written and 5 is returned.
      display.setColumnField(new TotalSpec(getSpec().getLevel(), 0,
          "", "", "", value1, groupValue2), groupValue1, position++, false);

      return position;

   }

   /**
    * Returns the key that identifies the summary of this subtotaller.
    */
   Value getSummaryKey()
   {
      return m_groupKey;
   }

   /**
    * Updates the sections of the child and lets the formatter reorder
    * the given node.
    */
   void notifyTotaller(TotalNode child) throws TotallerException
   {
      // Child sections are updated before the formatter reorders the given node.
      GroupLevelTotaller next = (GroupLevelTotaller) getChild();
      if ( next != null )
      {
         next.updateSections(this);
      }

      if ( child != null)
      {
         getFormatter().reorderGroup(child, this);
      }
   }

   /**
    * Emits the sections of the child, then a summary cell, and advances
    * the row or column count.
    */
   void emitGroup(SummaryGrid display, LevelNode formatter, RecordCounter
      recordCount, RecordCounter columnCount) throws TotallerException
   {
      GroupLevelTotaller next = (GroupLevelTotaller) getChild();

      if ( next != null )
      {
         next.emitSections(display, formatter, this,
            recordCount, columnCount);
      }

      // The cell uses the counters as they stand, after the child has advanced them.
      display.setCellSummary(recordCount.count, columnCount.count, this);

      // This test uses getGroupCount() - 1, one lower than in writeTotal. With column total 2,
      // counts 1 and 2 advance the row, and 3 the column.
      if ( ( getGroupCount() - 1) <
           getFormulaSpec().getDefinition().getColumnTotal())
      {
         recordCount.count++;
      }
      else
      {
         columnCount.count++;
      }
   }

   /**
    * Does nothing for a summary.
    */
   public void addRecordState(RecordCounter recordCount, EntryIndex position)
   {
   }

   /**
    * Does nothing for a summary.
    */
   public void addRange(RecordCounter maxRow, RecordCounter maxColumn)
   {
   }
}
