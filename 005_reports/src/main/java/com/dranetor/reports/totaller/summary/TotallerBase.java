package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.ObjectState;
import com.dranetor.reports.common.StateHolder;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.GridSection;
import com.dranetor.reports.totaller.CrossTabGrid;
import com.dranetor.reports.totaller.PositionInfo;
import com.dranetor.reports.totaller.SpanInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * This base class keeps the levels, rows and totallers of a grid.
 */
public abstract class TotallerBase extends StateHolder implements
                                                   CrossTabGrid
{

   /**
    * Columns are held as FieldEntryList and rows as SectionNode, as the getters cast them.
    */
   protected List groupLevels;
   protected List groupNodes;
   /**
    * The cached lists are read only at render time, for linked (levels) or right-aligned (rows)
    * grids.
    */
   protected List cachedLevels = null;
   protected List cachedNodes = null;
   protected List detailLinks = null;
   protected List summaryLinks = null;
   protected TotalField defaultTotaller = null;

   protected GridSection reportContext;

   protected boolean initialized = false;

   // Host object that may provide a formula context.
   protected FieldKey formulaHost;

   TotallerBase(GridSection cContext)
   {
      reportContext = cContext;

      groupLevels = new ArrayList();
      groupNodes = new ArrayList();
      CrystalAssert.check(groupLevels != null);
      CrystalAssert.check(groupNodes != null);
   }

   /**
    * Returns the formula host.
    */
   FieldKey getFormulaHost()
   {
      return formulaHost;
   }

   /**
    * Returns the formula host as a FormulaContext, or null if it is none.
    */
   FormulaContext getFormulaContext()
   {
      // A null host, or one that is not a FormulaContext, gives null.
      return ( formulaHost instanceof FormulaContext ? (FormulaContext)
         formulaHost : null);
   }

   /**
    * Resets this grid to its default state.
    */
   public void applyDefaults()
   {
      setState(ObjectState.DEFAULT);
   }

   /**
    * Returns the count of column levels added to this Grid.
    */
   public int getGroupLevelCount()
   {
      // A null list counts as zero.
      return ( groupLevels != null ? groupLevels.size() : 0);
   }

   /**
    * Returns the count of detail rows added to this Grid.
    */
   public int getDetailCount()
   {
      return ( groupNodes != null ? groupNodes.size() : 0);
   }

   /**
    * Returns the totaller of the cell at (level, detail), or the default
    * totaller if the cell has none.
    */
   public SpanInfo getSpan(int level, int detail)
   {
      // Render-time lookup, so cached lists may be used.
      FieldEntryList column = (FieldEntryList) getColumn(level, true);
      CrystalAssert.check(column != null);

      SectionNode row = (SectionNode) getRow(detail, true);

      // The field is found by the row node's own index, not by the detail argument.
      int rowPosition = row.getIndex();
      TotalField response = column.findField(rowPosition);

      if ( response == null)
      {
         // The default totaller is one shared instance. setContext rebinds it, so a returned
         // default holds only until the next fallback.
         response = this.getDefaultTotaller();
         response.setContext(column, rowPosition);
      }

      return response;
   }

   /**
    * Returns the column level at the specified index.
    * If renderTime is true and the grid is linked, then
    * the cached list is used.
    */
   public PositionInfo getColumn(int level, boolean renderTime)
   {
      // A level beyond the cached list falls back to groupLevels rather than failing.
      if ( reportContext.isLinked() && (cachedLevels != null)
         && renderTime && (level < cachedLevels.size()))
      {
         CrystalAssert.check( (cachedLevels != null) && (level < cachedLevels.size()));
         return (FieldEntryList) cachedLevels.get(level);
      }
      else
      {
         // An out-of-range level throws IndexOutOfBoundsException from the list.
         return (FieldEntryList) groupLevels.get(level);
      }
   }

   /**
    * Returns the row-level node at the specified row.
    * If renderTime is true and the grid is right-aligned, then
    * the cached list is used.
    */
   public PositionInfo getRow(int row, boolean renderTime)
   {
      if ( reportContext.isRightAligned() && (cachedNodes != null)
         && renderTime && (row < cachedNodes.size()))
      {
         CrystalAssert.check( (cachedNodes != null) && (row < cachedNodes.size()));
         return (SectionNode) cachedNodes.get(row);
      }
      else
      {

         return (SectionNode) groupNodes.get(row);
      }
   }

   /**
    * Returns the default totaller, creating it on first use.
    */
   TotalField getDefaultTotaller()
   {
      if ( defaultTotaller == null)
      {
         // Created once with no column and row 0; getSpan sets its context on each use.
         defaultTotaller = createTotaller(null, 0);
      }
      return defaultTotaller;
   }

   /**
    * Returns false by default.
    */
   boolean supportsLevel(int level)
   {
      // Subclasses that support levels override this.
      return false;
   }

   /**
    * Returns the count of levels that are not isNew();
    */
   int countGroupsNotNew()
   {
      int count = 0;
      int levelCount = getGroupLevelCount();
      for (int i = 0; i < levelCount; ++i )
      {
         // Counts read the live lists, never the render-time cache.
         FieldEntryList column = (FieldEntryList) getColumn(i, false);
         CrystalAssert.check(column != null);
         if ( !column.isNew())
         {
            ++count;
         }
      }

      return count;
   }

   /**
    * Returns the count of detail rows that are not isNew();
    */
   int countDetailsNotNew()
   {
      int count = 0;
      int rowCount = getDetailCount();
      for (int i = 0; i < rowCount; ++i )
      {
         SectionNode row = (SectionNode) getRow(i, false);
         CrystalAssert.check(row != null);
         if ( !row.isNew())
         {
            ++count;
         }
      }

      return count;
   }

   GridSection getReportContext()
   {
      return reportContext;
   }

   boolean isInitialized()
   {
      return initialized;
   }

   /**
    * Creates a new totaller for the given column and row.
    */
   protected abstract TotalField createTotaller(FieldEntryList
      column, int row);

   /**
    * Returns the sum of the given node.
    */
   Value getGroupValue(GroupNodeBase row)
   {
      CrystalAssert.check(row != null);
      return row.getSum();
   }

   /**
    * Creates a list of the nodes linked at a specific level.
    * @param detailCrossTab true for the summary links, false for the detail links
    * @param level the level to get links
    */
   public List getCells(boolean detailCrossTab, int level)
   {
      ArrayList result = new ArrayList();
      // true selects summaryLinks and false selects detailLinks.
      if ( detailCrossTab)
      {
         collectLinked(summaryLinks, level, result);
      }
      else
      {
         collectLinked(detailLinks, level, result);
      }
      return result;
   }

   /**
    * Recursively adds the nodes linked at a specific level.
    * @param peers
    * @param level
    * @param result receives the linked nodes
    */
   private void collectLinked(List peers, int level, List result)
   {
      // Peers must be in ascending column order. Scanning stops at the first peer past the level;
      // for level 2, columns 1,2,3,2 recurse into the first, add the second and skip the rest.
      int count = peers.size();
      for (int i = 0; i < count; i++ )
      {
         GroupNodeBase peer = (GroupNodeBase) peers.get(i);
         int value = peer.getColumn();
         if ( value == level)
         {
            result.add(peer);
         }
         else if ( value < level)
         {
            collectLinked(peer.getChildren(), level, result);
         }
         else
         {
            return;
         }
      }
   }
}
