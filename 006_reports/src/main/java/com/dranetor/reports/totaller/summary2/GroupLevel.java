/*
 * Lays out, sizes and flushes one level of group nodes in a grid, each entry being a GroupNode2
 * this level creates. Each pass walks the entries in order, threading a running row position or
 * the parent node through every child call. layoutGroup lines entries up against the header rows
 * so that rows without an entry still reserve empty cells, and a custom group name comes from the
 * level's name formula when one is set.
 */
package com.dranetor.reports.totaller.summary2;

import com.dranetor.reports.common.mutablevalue.MutableInteger;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.StringValue;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition;
import com.jalrolor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.PrintRecord;
import com.dranetor.reports.reportdefinition.ValueFormatter;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.summaries.GroupLevelTotals;

class GroupLevel extends GroupLevel2 {
   GroupLevel(AbstractEncapsulator newSummaryInfo, GroupLevelTotals newGroupLevelTotals, GroupNode newParentGroup) {
      super(newSummaryInfo, newGroupLevelTotals, newParentGroup);
   }

   GroupNode3 create(Value first, Value rest, Value sorted) {
      return new GroupNode2(this, first, rest, sorted);
   }

   /**
    * Starts from top plus one row per entry, then lets each entry's advance add what it spans; for
    * top 3 and two entries the count is 5 before any advance.
    */
   int computeHeight(int top) {
      int i = top + this.entries.size();

      for(int j = 0; j < this.entries.size(); ++j) {
         GroupNode2 g = (GroupNode2)this.getEntry(j);
         i = g.advance(i);
      }

      return i;
   }

   int passThrough(int y) {
      return y;
   }

   int layoutRows(CrosstabGrid grid, int y) {
      for(int i = 0; i < this.size(); ++i) {
         GroupNode2 g = (GroupNode2)this.getEntry(i);
         y = g.emit(grid, y);
      }

      return y;
   }

   void flushChildren(GroupNode parent) throws TotallerException {
      for(int i = 0; i < this.size(); ++i) {
         GroupNode2 g = (GroupNode2)this.getEntry(i);
         g.flush(parent);
      }

   }

   /**
    * Nothing is reset at this level.
    */
   protected void resetLevel() {
   }

   void layoutGroup(CrosstabGrid grid, NodeSequence rows, GroupNode group, MutableInteger x, MutableInteger y) throws TotallerException {
      RunningSummaryLevel row = null;
      boolean onLeft = false;
      // The level is reduced by one before being compared with the group's offset; depths under
      // the offset lay every entry out directly with the caller's rows and positions.
      int level = this.summaryInfo.getLevel() - 1;
      int levelOffset = this.getSummaryInfo().getGroup().getLevel().getOffset();
      if (level < levelOffset) {
         for(int i = 0; i < this.entries.size(); ++i) {
            GroupNode2 g = (GroupNode2)this.getEntry(i);
            g.layout(grid, rows, x, y);
         }

      } else {
         level -= levelOffset;
         MutableInteger within = new MutableInteger();
         // The first level past the offset starts its rows at zero; deeper levels continue from
         // the caller's y.
         if (level == 0) {
            within.value = 0;
         } else {
            within.value = y.value;
         }

         NodeSequence newRows = null;
         // Above the last row level, the header entry whose range matches this group's start and
         // end values supplies the child sequence to walk; at the last level the rows are used as
         // given.
         if (level != rows.getLevelCount() - 1 - levelOffset) {
            GroupNode3 indexGroup = null;

            for(int i = 0; i < rows.size(); ++i) {
               indexGroup = rows.getEntry(i);
               if (indexGroup.compareRange(((GroupNode3)group).getStartValue(), ((GroupNode3)group).getEndValue()) == 0) {
                  break;
               }

               indexGroup = null;
            }

            newRows = (NodeSequence)indexGroup.getChild();
         } else {
            newRows = rows;
         }

         // Equal counts mean every header row has an entry, laid out one to one; otherwise entries
         // cover only some rows and are matched by range.
         if (newRows.size() == this.entries.size()) {
            onLeft = false;
         } else {
            onLeft = true;
         }

         // Position of the next own entry to match against the rows
         int entryIndex = 0;

         // Entries are matched in order, so both sequences must share one ordering: with rows A,
         // B, C and entries A, C, A is laid out, B gets B.getCount() empty cells, and C is laid
         // out.
         for(int j = 0; j < newRows.size(); ++j) {
            GroupNode2 g = null;
            boolean createEntry = false;
            if (onLeft) {
               row = (RunningSummaryLevel)newRows.getEntry(j);
               if (entryIndex < this.size()) {
                  g = (GroupNode2)this.getEntry(entryIndex);
                  createEntry = g.compareRange(row.getStartKey(), row.getEndKey()) != 0;
               } else {
                  createEntry = true;
               }
            } else {
               g = (GroupNode2)this.getEntry(entryIndex);
               CrystalAssert.check(g != null);
               createEntry = false;
            }

            if (createEntry) {
               // No matching entry: leave the row's cells empty
               int sizeOfRow = row.getCount();

               for(int c = 0; c < sizeOfRow; ++c) {
                  grid.setCell(x.value, within.value++, (CellRecord)null);
               }
            } else {
               ++entryIndex;
               g.layout(grid, newRows, x, within);
            }
         }

         y.value = within.value;
      }
   }

   /**
    * Returns null when no name formula is set; otherwise evaluates it on the current record,
    * wrapping an evaluation failure in TotallerException, and formats the result with the level's
    * sort condition and locale.
    */
   protected StringValue getCustomValue(PrintRecord currentRecord) throws TotallerException {
      IGroupOptions gsettings = this.summaryInfo.getSettings();
      if (gsettings.getNameFormula() == null) {
         return null;
      } else {
         GroupNameFieldDefinition groupProps = this.summaryInfo.getGroupProperties();
         FormulaFieldDefinition nameFormula = gsettings.getNameFormula();
         Value nameFormulaValue = null;

         try {
            if (nameFormula != null) {
               nameFormulaValue = currentRecord.evaluate(nameFormula);
            }
         } catch (ChangeException e) {
            throw new TotallerException(TotallerResources.getFactory(), "Failed to fetchGroupNameFormulaValue", e);
         }

         return ValueFormatter.formatGroupName((StringValue)null, (Value)null, nameFormulaValue, gsettings, true, false, groupProps.getSortCondition(), this.getContextSettings().getLocale());
      }
   }
}
