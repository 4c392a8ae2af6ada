/*
 * Builds and reshapes the value grid of a cross-tab, whose rows and column headings carry group
 * levels through getOrder and whose cells are CrossTabSummaryCell objects. buildGrid sizes the
 * grid and lets the CrossTabTotaller source add headings and apply values; finishBuild lets the
 * source process the grid, and each applySummary call stores one cell while lastRow spots where a
 * row level ends so that row's empty cells can be filled. applyGroupOptions then sorts row groups,
 * applies count or percent limits by removing, clearing or merging rows, and computes running
 * summaries. The code treats rows above a row that have a greater order as its children.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.IntegerPairArray;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.reportdefinition.CrossTabGroupCondition;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.FieldProperties;
import com.jalrolor.reports.reportdefinition.FormattedFieldValue;
import com.jalrolor.reports.reportdefinition.GridGroup;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.IGridValues;
import com.jalrolor.reports.reportdefinition.IGroupOptions;
import com.jalrolor.reports.reportdefinition.SortDirection;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.jalrolor.reports.reportdefinition.SummaryOperation;
import com.jalrolor.reports.totaller.IValueGridCell;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.TotallerResources;
import com.jalrolor.reports.totaller.summaries.ISummaryLookup;
import com.jalrolor.reports.totaller.summaries.SummaryInfo;
import com.jalrolor.reports.totaller.summaries.SummaryManager;
import com.jalrolor.reports.totaller.totallerinfo.CrossTabSubtotalInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Value grid of a cross-tab: row and column headings with summary cells.
class CrossTabGrid extends ValueGrid {

   /**
    * Totaller that fills and processes this grid; buildGrid and finishBuild assert it is set, and
    * setSource can replace it after construction.
    */
   private CrossTabTotaller source;
   /**
    * Row index that applySummary saw last; finishBuild starts it at the current last row, so gap
    * filling in applySummary fires only for a row beyond it whose level differs from the row
    * before.
    */
   private int lastRow;
   /**
    * Supplies the SummaryInfo list, and every summary index in this class is a position in that
    * list.
    */
   private CrossTabSubtotalInfo subtotalInfo;
   private SummaryManager summaryManager;
   /**
    * Upper bound on row and column counts that buildGrid checks as a literal, and the same value
    * indexOfSummary returns when nothing matches.
    */
   static final int MAX_INT16U = 65535;

   /**
    * Asserts that the grid object set by the superclass, subtotalInfo and summaryManager are
    * present; source is stored without a check.
    */
   public CrossTabGrid(GridObject grid, CrossTabSubtotalInfo subtotalInfo,
      CrossTabTotaller source, SummaryManager summaryManager) {
      super(grid);

      this.source = source;
      CrystalAssert.assertTrue(this.gridObject != null);

      CrystalAssert.assertTrue(subtotalInfo != null);
      this.subtotalInfo = subtotalInfo;

      CrystalAssert.assertTrue(summaryManager != null);
      this.summaryManager = summaryManager;
   }

   /**
    * Appends a column heading whose index is the column count before the add, so successive calls
    * number columns 0, 1, 2 and so on; formula, headerFormula and footerFormula become label, name
    * and title.
    */
   void addSummaryCell(int summaryIndex, CrystalValue raw, CrystalValue base,
      CrystalValue summary, boolean hideDetails, String formula,
      String headerFormula, String footerFormula) {
      CrossTabValueGroup cell = null;
      cell = new CrossTabValueGroup(summaryIndex, this.columns.size(), raw, base, summary);
      if (cell != null) {
         cell.setHidden(hideDetails);
         cell.setLabel(formula);
         cell.setName(headerFormula);
         cell.setTitle(footerFormula);
      }
      this.columns.add(cell);
   }

   /**
    * Appends a row owned by this grid, indexed by the row count before the add, with the same
    * label, name and title mapping as addSummaryCell.
    */
   void addRow(int groupIndex, CrystalValue in, CrystalValue out, CrystalValue display,
      boolean hideDetails, String formula, String headerFormula, String footerFormula) {
      ValueGridRow row = null;
      row = new ValueGridRow(groupIndex, this.rows.size(), in, out, display, this);
      if (row != null) {
         row.setHidden(hideDetails);
         row.setLabel(formula);
         row.setName(headerFormula);
         row.setTitle(footerFormula);
      }
      this.rows.add(row);
   }

   @Override
   protected void clearCells() {
      buildGroups(false);
   }

   @Override
   protected void finishGroupHierarchy() {
      buildSortedLists(true);
   }

   /**
    * Both index assignments delegate with the flag set to true.
    */
   @Override
   protected int assignRowIndex(ValueGridGroup group, int index) {
      return indexRowGroup(group, index, true);
   }

   @Override
   protected int assignColumnIndex(ValueGridGroup group, int index) {
      return indexColumnGroup(group, index, true);
   }

   SummaryManager getSummaryManager() {
      return this.summaryManager;
   }

   /**
    * Rejects grids with more than 65535 rows or columns before reserving anything; for example,
    * 70000 rows throws a TotallerException and leaves capacity unchanged.
    */
   public void buildGrid() throws TotallerException {
      CrystalAssert.assertTrue(this.source != null);
      int numRows = this.source.getRowCount();
      int numCols = this.source.getColumnCount();
      if (numRows > 65535 || numCols > 65535) {
         throw new TotallerException(TotallerResources.getFactory(),
            "numRows > MaxInt16u || numCols > MaxInt16u");
      }
      this.reserveCapacity(numRows, numCols);
      this.source.addGrid(this);

      // A level-0 heading info with empty strings and null values is set on the last column before
      // the source applies the grid, and on the last row only after it.
      ValueGridGroupInfo dummyGroupInfo = new ValueGridGroupInfo(0, 0, "", "", "",
         null, null);
      setColumn(dummyGroupInfo, null, getColumnCount() - 1, false);
      this.source.applyGrid(this);
      setRow(dummyGroupInfo, null, getRowCount() - 1, false);
   }

   public void finishBuild() throws TotallerException {
      this.lastRow = getRowCount() - 1;
      CrystalAssert.assertTrue(this.source != null);
      this.source.processGrid(this);

      // Fills gaps in the second-to-last row; for example, with 5 rows it fills row 3, and with
      // fewer than two rows there is no such row.
      if (getRowCount() >= 2) {
         fillRowGaps(getRowCount() - 2);
      }
   }

   void applySummary(int rowNum, int colNum, ISummaryLookup summaryLookup)
      throws TotallerException {
      // a change of group level completes the previous row, so its gaps can be filled
      if (rowNum > this.lastRow && rowNum >= 1
         && getGroupByIndex(rowNum, false).getOrder() != getGroupByIndex(rowNum - 1, false).getOrder()) {
         fillRowGaps(this.lastRow);
      }
      // lastRow advances even when summaryLookup is null, so a row with no summary still counts as
      // visited.
      this.lastRow = rowNum;
      if (summaryLookup == null) {
         return;
      }
      ValueGridRow row = (ValueGridRow) getGroupByIndex(rowNum, false);
      CrystalAssert.assertTrue(row != null);

      // The new cell copies its values from the lookup and is placed at colNum in the row,
      // replacing whatever occupied that slot.
      CrossTabSummaryCell summaryCell = new CrossTabSummaryCell(row, colNum);
      summaryCell.copyFrom(summaryLookup);
      row.setCell(colNum, summaryCell);
   }

   void setSource(CrossTabTotaller source) {
      this.source = source;
   }

   CrossTabTotaller getSource() {
      return this.source;
   }

   List getSummaryInfos() {
      return this.subtotalInfo.getSummaries();
   }

   public int getSummaryCount() {
      return getSummaryInfos().size();
   }

   private SummaryInfo getSummaryInfo(int i) {
      return (SummaryInfo) getSummaryInfos().get(i);
   }

   /**
    * Linear search with equals that returns the first match, or 65535 if no summary field matches;
    * for example, with three summaries and no match it returns 65535.
    */
   private int indexOfSummary(SummaryFieldDefinitionBase summaryField) {
      int n = getSummaryCount();
      for (int i = 0; i < n; ++i) {
         if (getSummaryInfo(i).getSummaryField().equals(summaryField)) {
            return i;
         }
      }
      return 65535;
   }

   CrossTabSubtotalInfo getSubtotalInfo() {
      return this.subtotalInfo;
   }

   CrossTabObject getCrossTabObject() {
      return (CrossTabObject) this.gridObject;
   }

   /**
    * Row group i of the cross-tab is grid level i + 1, because level 0 is omitted. A group with no
    * sort pairs is neither sorted nor limited. A nonzero count limit takes precedence, and the
    * percent limit is used only when the count is 0 and the percent is nonzero. Every row's cells
    * are updated and trimmed after all levels are processed, and computeSummaries runs last so
    * running values follow the final row order.
    */
   void applyGroupOptions() throws TotallerException {
      CrossTabObject crossObj = this.source.getCrossTabObject();
      int numRowGroups = crossObj.getNumRows();
      for (int i = 0; i < numRowGroups; ++i) {
         IGroupOptions groupOptions = crossObj.getRowGroupOptions(i);
         IntegerPairArray sortAndSummaryPairs = groupOptions.getPairs();
         if (sortAndSummaryPairs.size() != 0) {
            // The discard flag picks limitRowsFlat, which drops rows past the limit, over
            // limitRows, which keeps one combined row; the ties flag enables per-parent limiting
            // that extends the count over ties.
            boolean topN = groupOptions.getTopNInfo().isDiscardOtherGroups();
            boolean keepGroupsTogether = groupOptions.getTopNInfo().isWithTies();
            int maxNumDisplayedGroups = groupOptions.getTopNInfo().getCount();
            sortRowGroup(i + 1, sortAndSummaryPairs);
            if (maxNumDisplayedGroups != 0) {
               applyGroupLimit(i + 1, sortAndSummaryPairs, maxNumDisplayedGroups, topN,
                  keepGroupsTogether);
            } else {
               double topNPercent = groupOptions.getTopNInfo().getPercent();
               if (topNPercent != 0.0) {
                  applyPercentLimit(i + 1, crossObj, sortAndSummaryPairs, topNPercent,
                     topN, keepGroupsTogether);
               }
            }
         }
      }
      for (int i = 0; i < getRowCount(); ++i) {
         ValueGridRow row = (ValueGridRow) getGroupByIndex(i, false);
         row.updateCells();
         row.trimCells();
      }
      computeSummaries();
   }

   // Accumulates running summaries across each row or down each column, last cell first.
   private void computeSummaries() throws TotallerException {
      // child carries the result of the previously visited cell, and parent is reset to 0 at the
      // start of each row or column. For example, with columns 0 to 2 the pass gives column 2 a
      // child of 0, column 1 the result of column 2, and column 0 the result of column 1.
      int numSummaries = getSummaryCount();
      double child = 0.0;
      double parent = 0.0;
      for (int i = 0; i < numSummaries; ++i) {
         SummaryInfo summaryInfo = getSummaryInfo(i);
         // Type value 2 walks each row right to left using the column heading's order, value 1
         // walks each column bottom to top using the row's order, and any other type is skipped;
         // every cell must be a CrossTabSummaryCell.
         if (summaryInfo.getSummaryField().getSummaryType().getValue() == 2) {
            for (int j = getRowCount() - 1; j >= 0; --j) {
               parent = 0.0;
               for (int k = getColumnCount() - 1; k >= 0; --k) {
                  int rowColGroupIndex = getGroup(k, false).getOrder();
                  child = parent;
                  CrossTabSummaryCell cell = (CrossTabSummaryCell) getCell(j, k);
                  parent = cell.computeSummaryValue(rowColGroupIndex, i, child);
               }
            }
         } else if (summaryInfo.getSummaryField().getSummaryType().getValue() == 1) {
            for (int k = getColumnCount() - 1; k >= 0; --k) {
               parent = 0.0;
               for (int j = getRowCount() - 1; j >= 0; --j) {
                  int rowRowGroupIndex = getGroupByIndex(j, false).getOrder();
                  child = parent;
                  CrossTabSummaryCell cell = (CrossTabSummaryCell) getCell(j, k);
                  parent = cell.computeSummaryValue(rowRowGroupIndex, i, child);
               }
            }
         }
      }
   }

   @Override
   public boolean isOmitted(int level) {
      return level == 0;
   }

   // Sorts the rows of the given group level within each parent group; the rows
   // above a sorted row that belong to it move along with it.
   private void sortRowGroup(int groupIndex, IntegerPairArray sortAndSummaryPairs)
      throws TotallerException {
      // Level 0 is the omitted level, so it is never sorted.
      if (groupIndex == 0) {
         return;
      }
      // The first pass inserts the last-column cell of each row at groupIndex into dataCellList,
      // sorted only within the segment that begins at groupHeaderIndex; that index moves to the
      // list end whenever an outer row (lower order) appears. The binary search inserts after
      // equal keys, keeping ties in their original order. For example, inserting key 2 into
      // segment [1,3] gives mid 1, then high 1, then low 1, and the list becomes [1,2,3].
      List dataCellList = new ArrayList();
      int groupHeaderIndex = 0;
      for (int i = 0, length = getRowCount(); i < length; ++i) {
         // The last column holds the sort keys, so every row must have a real cell there.
         ValueGridCell cell = (ValueGridCell) getCell(i, getColumnCount() - 1);
         CrystalAssert.assertTrue(!cell.isDefaultCell());
         if (cell.getRow().getOrder() <= groupIndex) {
            if (cell.getRow().getOrder() < groupIndex) {
               groupHeaderIndex = dataCellList.size();
            } else if (dataCellList.size() == groupHeaderIndex) {
               dataCellList.add(cell);
            } else {
               int low = 0;
               int high = dataCellList.size() - groupHeaderIndex;
               int mid = 0;
               mid = (low + high) / 2;
               while (low < high) {
                  ValueGridCell cell2 = (ValueGridCell) dataCellList.get(mid
                     + groupHeaderIndex);
                  CrystalAssert.assertTrue(!cell2.isDefaultCell());
                  if (((CrossTabSummaryCell) cell).compareSortKeys(
                     (CrossTabSummaryCell) cell2, sortAndSummaryPairs) < 0) {
                     high = mid;
                  } else {
                     low = mid + 1;
                  }
                  mid = (low + high) / 2;
               }
               dataCellList.add(mid + groupHeaderIndex, cell);
            }
         }
      }
      // The second pass walks upward from each sorted row and inserts the deeper rows above it
      // just before it, stopping at a row of level groupIndex or lower; i skips past the inserted
      // rows, so children keep their relative order.
      int start;
      for (int i = 0; i < dataCellList.size(); ++i) {
         ValueGridCell cell = (ValueGridCell) dataCellList.get(i);
         int rowNum = cell.getRow().getGroupIndex();
         start = i;
         for (int j = rowNum; j > 0; --j) {
            cell = (ValueGridCell) getCell(j - 1, getColumnCount() - 1);
            if (cell.getRow().getOrder() <= groupIndex) {
               break;
            }
            dataCellList.add(start, cell);
            ++i;
         }
      }
      // The third pass puts each outer row back at its original index; this works because sorting
      // only permutes rows between outer rows, so outer rows keep their positions.
      for (int i = 0; i < getRowCount(); ++i) {
         ValueGridRow row = (ValueGridRow) getGroupByIndex(i, false);
         if (row.getOrder() < groupIndex) {
            ValueGridCell cell = (ValueGridCell) getCell(i, getColumnCount() - 1);
            CrystalAssert.assertTrue(!cell.isDefaultCell());
            dataCellList.add(i, cell);
         }
      }
      // Each row must be placed exactly once; otherwise the rebuilt list would not cover the grid.
      CrystalAssert.assertTrue(dataCellList.size() == getRowCount());
      List rowList = new ArrayList(getRowCount());
      for (int i = 0, length = getRowCount(); i < length; ++i) {
         rowList.add(null);
      }
      // Rows are rebuilt in sorted order and each row's index is reset to its new position.
      for (int i = 0; i < getRowCount(); ++i) {
         ValueGridCell cell = (ValueGridCell) dataCellList.get(i);
         CrystalAssert.assertTrue(!cell.isDefaultCell());
         ValueGridRow row = cell.getRow();
         rowList.set(i, row);
         row.setIndex(i);
      }
      this.rows = rowList;
   }

   /**
    * Limits each parent segment separately: the first outer row ends the segment that starts at
    * currTopN, and findNextGroupRow then jumps i to the first level row after that parent, so the
    * loop's increment continues past it. The boolean argument chooses limitRowsFlat when true and
    * limitRows when false.
    */
   private void processGroupRows(int groupIndex, IntegerPairArray sortAndSummaryPairs,
      int maxNumDisplayedGroups, boolean keepGroupsTogether) throws TotallerException {
      int currMaxNumDisplayedGroups = maxNumDisplayedGroups;
      int currGroupIndex = 0;
      int currTopN = 0;
      for (int i = 0; i < getRowCount(); ++i) {
         ValueGridRow row = (ValueGridRow) getGroupByIndex(i, false);
         if (row.getOrder() < groupIndex) {
            int rows = countMatchingRows(groupIndex, sortAndSummaryPairs, currTopN,
               currMaxNumDisplayedGroups);
            if (keepGroupsTogether) {
               limitRowsFlat(groupIndex, rows, currTopN, true);
            } else {
               limitRows(groupIndex, rows, currTopN, true);
            }
            currTopN = findNextGroupRow(groupIndex, currGroupIndex);
            i = currTopN;
            currMaxNumDisplayedGroups = maxNumDisplayedGroups;
            ++currGroupIndex;
         }
      }
   }

   // Raises the limit so that groups tied with the last one within it are kept too.
   private int countMatchingRows(int groupIndex, IntegerPairArray sortAndSummaryPairs,
      int currTopN, int currMaxNumDisplayedGroups) throws TotallerException {
      int startIndex = currTopN;
      int endIndex = getRowCount();
      int maxNumDisplayedGroups = currMaxNumDisplayedGroups;
      if (endIndex < maxNumDisplayedGroups) {
         return maxNumDisplayedGroups;
      }
      int rowCount = 0;
      ValueGridCell detailCell = null;
      for (int i = startIndex; i < endIndex; ++i) {
         ValueGridRow row = (ValueGridRow) getGroupByIndex(i, false);
         if (row.getOrder() < groupIndex) {
            return maxNumDisplayedGroups;
         } else if (row.getOrder() == groupIndex) {
            if (rowCount == maxNumDisplayedGroups && detailCell != null) {
               ValueGridCell cell = (ValueGridCell) getCell(i, getColumnCount() - 1);
               CrystalAssert.assertTrue(!cell.isDefaultCell());
               int cmp = ((CrossTabSummaryCell) cell).compareSortKeys(
                  (CrossTabSummaryCell) detailCell, sortAndSummaryPairs);
               if (cmp != 0) {
                  return maxNumDisplayedGroups;
               }
               ++maxNumDisplayedGroups;
            }
            ++rowCount;
            if (rowCount == currMaxNumDisplayedGroups) {
               detailCell = (ValueGridCell) getCell(i, getColumnCount() - 1);
               CrystalAssert.assertTrue(!detailCell.isDefaultCell());
            }
         }
      }
      return maxNumDisplayedGroups;
   }

   // Keeps the groups up to the limit and merges the remaining ones into a single row.
   private void limitRows(int groupIndex, int maxNumDisplayedGroups, int currTopN,
      boolean clearDetails) throws TotallerException {
      int rowCount = 0;
      int startIndex = currTopN;
      boolean detailCellIsTiedValue = false;
      int i = startIndex;
      while (i < getRowCount()) {
         int currentGroupIndex = ((ValueGridRow) getGroupByIndex(i, false)).getOrder();
         if (currentGroupIndex > groupIndex) {
            if (rowCount >= maxNumDisplayedGroups) {
               removeRow(i);
            } else {
               ++i;
            }
         } else if (currentGroupIndex == groupIndex) {
            if (rowCount < maxNumDisplayedGroups) {
               ++rowCount;
               ++i;
            } else if (!detailCellIsTiedValue) {
               detailCellIsTiedValue = true;
               clearRow(i);
               ++i;
            } else {
               mergeRowIntoPrevious(i);
               removeRow(i);
            }
         } else if (currentGroupIndex < groupIndex) {
            // With clearDetails the walk ends at the parent row, limiting one segment only;
            // otherwise the count restarts for the next segment.
            if (clearDetails) {
               break;
            }
            ++i;
            rowCount = 0;
            detailCellIsTiedValue = false;
         }
      }
   }

   // Keeps the groups up to the limit and removes the remaining ones.
   private void limitRowsFlat(int groupIndex, int maxNumDisplayedGroups, int currTopN,
      boolean clearDetails) {
      int rowCount = 0;
      int startIndex = currTopN;
      boolean detailCellIsTiedValue = false;
      int i = startIndex;
      while (i < getRowCount()) {
         int currentGroupIndex = ((ValueGridRow) getGroupByIndex(i, false)).getOrder();
         if (currentGroupIndex > groupIndex) {
            if (rowCount >= maxNumDisplayedGroups) {
               removeRow(i);
               detailCellIsTiedValue = true;
            } else {
               ++i;
            }
         } else if (currentGroupIndex == groupIndex) {
            if (rowCount < maxNumDisplayedGroups) {
               ++rowCount;
               ++i;
            } else {
               removeRow(i);
               detailCellIsTiedValue = true;
            }
         } else if (currentGroupIndex < groupIndex) {
            if (clearDetails) {
               break;
            }
            ++i;
            rowCount = 0;
         }
      }
   }

   /**
    * Row 0 has no previous row. The destination row's cells are first moved into a list and their
    * slots cleared. A source cell whose column is empty in the destination is moved over and
    * re-initialised on the destination row; where both rows have a cell, the destination cell
    * attaches the source cell. The destination row must have one slot per column.
    */
   private void mergeRowIntoPrevious(int rowIndex) throws TotallerException {
      if (rowIndex == 0) {
         return;
      }
      this.source.getCrossTabObject();
      ArrayList destinationCells = new ArrayList(getColumnCount());
      for (int i = 0; i < getColumnCount(); ++i) {
         destinationCells.add(null);
      }
      ValueGridRow destinationRow = (ValueGridRow) getGroupByIndex(rowIndex - 1, false);
      ValueGridRow sourceRow = (ValueGridRow) getGroupByIndex(rowIndex, false);
      CrystalAssert.assertTrue(destinationRow.getCellSlotCount() == getColumnCount());
      for (int col = 0; col < destinationRow.getCellSlotCount(); ++col) {
         ValueGridCell cell = destinationRow.getCell(col);
         destinationCells.set(col, cell);
         destinationRow.clearCell(col);
      }
      for (int col = 0; col < sourceRow.getCellSlotCount(); ++col) {
         ValueGridCell sourceCell = sourceRow.getCell(col);
         ValueGridCell destinationCell = (ValueGridCell) destinationCells.get(col);
         if (destinationCell == null && sourceCell != null) {
            destinationCells.set(sourceCell.getColumnIndex(), sourceCell);
            sourceRow.clearCell(col);
            sourceCell.init(destinationRow, sourceCell.getColumnIndex());
         }
         if (destinationCell != null && sourceCell != null) {
            CrystalAssert.assertTrue(!sourceCell.isDefaultCell());
            CrystalAssert.assertTrue(!destinationCell.isDefaultCell());
            destinationCell.attachTo(sourceCell);
         }
      }
      destinationRow.setCells(destinationCells);
   }

   // Turns the row into the one that collects the groups beyond the limit.
   private void clearRow(int rowIndex) {
      CrystalAssert.assertTrue(rowIndex < getRowCount());
      ValueGridRow row = (ValueGridRow) getGroupByIndex(rowIndex, false);
      row.setFirstValue(null);
      row.setSecondValue(null);
      row.setThirdValue(null);
      row.setOthersGroup(true);
   }

   /**
    * Each removal renumbers every row so that row indexes match list positions, which makes the
    * cost linear per removal.
    */
   private void removeRow(int rowIndex) {
      CrystalAssert.assertTrue(rowIndex < getRowCount());
      this.rows.remove(rowIndex);
      for (int i = 0; i < getRowCount(); ++i) {
         ValueGridRow row = (ValueGridRow) getGroupByIndex(i, false);
         row.setIndex(i);
      }
   }

   // Fills the empty cells of a row from the cells of its child rows above it.
   private void fillRowGaps(int rowIndex) throws TotallerException {
      ValueGridRow row = (ValueGridRow) getGroupByIndex(rowIndex, false);
      if (rowIndex == 0) {
         return;
      }
      for (int col = 0; col < getColumnCount(); ++col) {
         ValueGridCell cell = row.findCell(col);
         if (cell == null) {
            ValueGridCell destinationCell = null;
            for (int i = rowIndex; i > 0; --i) {
               ValueGridRow upperRow = (ValueGridRow) getGroupByIndex(i - 1, false);
               if (upperRow.getOrder() <= row.getOrder()) {
                  break;
               }
               if (upperRow.getOrder() == row.getOrder() + 1) {
                  ValueGridCell sourceCell = upperRow.findCell(col);
                  if (sourceCell != null) {
                     if (destinationCell == null) {
                        destinationCell = new CrossTabSummaryCell(row, col, true);
                     }
                     destinationCell.attachTo(sourceCell);
                  }
               }
            }
            row.setCell(col, destinationCell);
         }
      }
   }

   @Override
   protected ValueGridCell createCell(ValueGridRow row, int summaryIndex) {
      return new CrossTabSummaryCell(row, summaryIndex);
   }

   /**
    * With the ties flag, limiting is done per parent and extended over ties; otherwise a positive
    * limit is applied in one walk from row 0 without clearDetails, so the count restarts at each
    * outer row.
    */
   private void applyGroupLimit(int groupIndex, IntegerPairArray sortAndSummaryPairs,
      int maxNumDisplayedGroups, boolean topN, boolean keepGroupsTogether)
      throws TotallerException {
      if (keepGroupsTogether) {
         CrystalAssert.assertTrue(maxNumDisplayedGroups > 0);
         processGroupRows(groupIndex, sortAndSummaryPairs, maxNumDisplayedGroups, topN);
      } else if (maxNumDisplayedGroups > 0) {
         if (topN) {
            limitRowsFlat(groupIndex, maxNumDisplayedGroups, 0, false);
         } else {
            limitRows(groupIndex, maxNumDisplayedGroups, 0, false);
         }
      }
   }

   /**
    * Only the first sort pair is used: its first value is the direction code and its second is an
    * index into the cross-tab's summary fields. Each parent segment gets its own percent count,
    * optionally extended over ties, before it is limited; top counts the parents processed so far
    * for findNextGroupRow.
    */
   private void applyPercentLimit(int groupIndex, CrossTabObject crossObj,
      IntegerPairArray sortAndSummaryPairs, double percentLimit, boolean topN,
      boolean keepGroupsTogether) throws TotallerException {
      int top = 0;
      int currTopN = 0;
      int direction = sortAndSummaryPairs.getFirst(0);
      int summaryIndex = sortAndSummaryPairs.getSecond(0);
      CrystalAssert.assertTrue(summaryIndex >= 0);
      SummaryFieldDefinition summaryField = crossObj
         .getSummaryField(summaryIndex);
      CrystalAssert.assertTrue(summaryField != null);
      for (int i = 0; i < getRowCount(); ++i) {
         ValueGridRow row = (ValueGridRow) getGroupByIndex(i, false);
         if (row.getOrder() >= groupIndex) {
            continue;
         }
         int rows = computePercentCount(groupIndex, summaryField, percentLimit, currTopN,
            SortDirection.fromCode(direction));
         if (keepGroupsTogether) {
            rows = countMatchingRows(groupIndex, sortAndSummaryPairs, currTopN, rows);
         }
         if (topN) {
            limitRowsFlat(groupIndex, rows, currTopN, true);
         } else {
            limitRows(groupIndex, rows, currTopN, true);
         }
         currTopN = findNextGroupRow(groupIndex, top);
         i = currTopN;
         ++top;
      }
   }

   // Counts the groups needed to reach the given percentage of the summary total;
   // a negative first value shifts all values so that they are not negative.
   private int computePercentCount(int groupIndex, SummaryFieldDefinition summaryField,
      double percentLimit, int i, SortDirection sortDirection) throws TotallerException {
      int percentCount = 0;
      double currPercent = 0.0;
      int end = getRowCount() - 1;
      double total = 0.0;
      int minMax = 0;
      int nullCount = 0;
      double minMaxVal = 0.0;
      boolean minMaxFound = false;
      for (int topIdx = i; topIdx < end; ++topIdx) {
         ValueGridRow row = (ValueGridRow) getGroupByIndex(topIdx, false);
         final int rGroupIndex = row.getOrder();
         if (rGroupIndex < groupIndex) {
            end = topIdx;
            break;
         }
         if (rGroupIndex > groupIndex) {
            continue;
         }
         CrystalValue value = row.getSummaryValue(summaryField);
         boolean valueIsNull = false;
         double valueDouble = 0.0;
         if (value == null) {
            valueIsNull = true;
         } else {
            CrystalAssert.assertTrue(value instanceof NumericValue);
            valueDouble = ((NumericValue) value).getDouble();
         }
         if (!minMaxFound) {
            if (!valueIsNull) {
               minMaxVal = valueDouble;
               if (sortDirection.getCode() == 0) {
                  minMaxFound = true;
               }
            } else if (sortDirection.getCode() == 1) {
               minMaxFound = true;
            }
         }
         total += valueDouble;
         ++minMax;
         if (valueIsNull) {
            ++nullCount;
         }
      }
      CrystalAssert.assertTrue(nullCount <= minMax);
      if (minMaxVal < 0.0) {
         total -= minMaxVal * (minMax - nullCount);
      }
      // A zero total returns a count of 0, which avoids dividing by zero.
      if (total == 0.0) {
         return percentCount;
      }
      for (int j = i; j < end; ++j) {
         ValueGridRow row = (ValueGridRow) getGroupByIndex(j, false);
         if (row.getOrder() == groupIndex) {
            CrystalValue value = row.getSummaryValue(summaryField);
            boolean valueIsNull = value == null;
            double valueDouble = 0.0;
            if (!valueIsNull) {
               CrystalAssert.assertTrue(value instanceof NumericValue);
               valueDouble = ((NumericValue) value).getDouble();
            }
            if (minMaxVal < 0.0 && !valueIsNull) {
               valueDouble -= minMaxVal;
            }
            currPercent += valueDouble / total * 100.0;
            ++percentCount;
            if (currPercent >= percentLimit) {
               return percentCount;
            }
         }
      }
      return percentCount;
   }

   // Returns the first row of the given level after the parent row with the given ordinal.
   private int findNextGroupRow(int groupIndex, int currGroupIndex) {
      int end = getRowCount();
      int foundCount = 0;
      for (int i = 0; i < end; ++i) {
         ValueGridRow row = (ValueGridRow) getGroupByIndex(i, false);
         final int rGroupIndex = row.getOrder();
         if (rGroupIndex >= groupIndex) {
            continue;
         }
         if (foundCount == currGroupIndex) {
            for (int j = i + 1; j < end; ++j) {
               row = (ValueGridRow) getGroupByIndex(j, false);
               if (row.getOrder() == groupIndex) {
                  return j;
               }
            }
         }
         ++foundCount;
      }
      return end;
   }

   @Override
   protected CrystalValue getValue(ValueGridGroup group) {
      GridGroup gridGroup = group.getGridGroup(this.getGridObject());
      return formatGroupValue(((CrossTabGroupCondition) gridGroup.getCondition()).getGroupOptions(),
         group.getValue(), group.getStartValue(), group.getEndValue(),
         group.isOthersGroup(), gridGroup.getFieldObject().getFieldProperties(),
         this.getGridObject().getReportDefinition().getLocale());
   }

   /**
    * Under sort code 3 the first value fills d0 and the second fills sd; under any other code sd
    * takes the hierarchy value, or the first value if there is none, and d0 stays null. A non-null
    * hierarchy value always fills d1, and a true reverseSort replaces d0 with -1.
    */
   private static CrystalValue formatGroupValue(IGroupOptions go, CrystalValue currFirst,
      CrystalValue currSecond, CrystalValue currHierValue, boolean reverseSort,
      FieldProperties fp, Locale locale) {
      CrystalValue d0 = null;
      CrystalValue d1 = null;
      CrystalValue sd = null;
      if (go.getSortDirection().getCode() == 3) {
         if (currFirst != null) {
            d0 = currFirst;
         }
         if (currSecond != null) {
            sd = currSecond;
         }
      } else {
         if (currHierValue != null) {
            sd = currHierValue;
         } else if (currFirst != null) {
            sd = currFirst;
         }
      }
      if (currHierValue != null) {
         d1 = currHierValue;
      }
      CrystalValue negative = NumberValue.fromDouble(-1.0);
      if (reverseSort) {
         d0 = negative;
      }
      return FormattedFieldValue.formatGroupName(d0, sd, d1, go, true, reverseSort, fp,
         locale);
   }

   /**
    * Both indexes at -1 is rejected. A single fetcher is created once and then moved by later
    * calls, so every caller shares the same object and sees the latest position.
    */
   public IFetchFieldValues getFieldValues(int rowGroupIndex, int colGroupIndex) {
      if (rowGroupIndex == -1 && colGroupIndex == -1) {
         throw new IllegalArgumentException();
      }
      if (this.fetchValues == null) {
         this.fetchValues = new SummaryAwareFetchFieldValues(this, rowGroupIndex,
            colGroupIndex);
      } else {
         this.fetchValues.setPosition(rowGroupIndex, colGroupIndex);
      }
      return this.fetchValues;
   }

   /**
    * Reads the cell through the stored order; a missing cell makes fetchFromCell throw unless the
    * field is a noOperation summary.
    */
   public CrystalValue getFieldValue(FieldDefinition field, int rowIndex, int colIndex)
      throws FieldFetchException {
      ValueGridCell cell = getCellInStoredOrder(rowIndex, colIndex);
      return fetchFromCell(cell, field, rowIndex, colIndex);
   }

   @Override
   protected CrystalValue fetchValue(FieldDefinition field, int rowIndex,
      int colIndex, boolean forRead) throws FieldFetchException {
      // The forRead flag is passed to getOrAddCell, which decides whether a missing cell is added.
      ValueGridCell cell = getOrAddCell(rowIndex, colIndex, forRead);
      return fetchFromCell(cell, field, rowIndex, colIndex);
   }

   public CrystalValue getCellFieldValue(FieldDefinition field, IValueGridCell cell)
      throws FieldFetchException {
      return fetchFromCell((ValueGridCell) cell, field, 0, 0);
   }

   /**
    * Every cell must be a CrossTabSummaryCell. Any exception from the cell's fetch is rethrown as
    * a FieldFetchException that keeps the original as its cause.
    */
   private CrystalValue fetchFromCell(ValueGridCell cell, FieldDefinition field, int rowIndex,
      int colIndex) throws FieldFetchException {
      if (field.isSummaryField()) {
         CrystalAssert.assertTrue(field instanceof SummaryFieldDefinitionBase);
         SummaryFieldDefinitionBase summaryField = (SummaryFieldDefinitionBase) field;
         // A noOperation summary gives null even when the cell is missing.
         if (summaryField.getOperation() == SummaryOperation.noOperation) {
            return null;
         }
      }
      if (cell == null) {
         throw new FieldFetchException(TotallerResources.getFactory(),
            "Failed to find field definition in cell");
      } else {
         CrossTabSummaryCell summaryCell = (CrossTabSummaryCell) cell;
         CrystalValue value = null;
         try {
            value = summaryCell.fetchValue(field);
         } catch (Exception e) {
            throw new FieldFetchException(TotallerResources.getFactory(),
               "Failed to find field definition in cell", e);
         }
         return value;
      }
   }

   /**
    * The result depends only on summaryIndex, which must be a valid position in the summary list.
    */
   public FieldDefinition getFieldDefinition(int rowGroupIndex, int colGroupIndex,
      int summaryIndex) {
      SummaryInfo summaryInfo = (SummaryInfo) getSummaryInfos().get(summaryIndex);
      return summaryInfo.getSummaryField();
   }

   /**
    * Returns null for every input, and getHeadingInfoAt does the same.
    */
   public IGridValues.GridHeadingInfo getHeadingInfo(int dimensionIndex, int summaryIndex) {
      return null;
   }

   public IGridValues.GridHeadingInfo getHeadingInfoAt(int dimensionIndex, int summaryIndex) {
      return null;
   }

   public int getHeadingLevelCount() {
      return 2;
   }

   public int getSummaryFieldCount() {
      return getSummaryInfos().size();
   }

   /**
    * The heading count is the cross-tab's row group count, and getGroupCount is its column group
    * count.
    */
   public int getHeadingCount() {
      return getCrossTabObject().getNumRows();
   }

   public int getGroupCount() {
      return getCrossTabObject().getNumColumns();
   }
}
