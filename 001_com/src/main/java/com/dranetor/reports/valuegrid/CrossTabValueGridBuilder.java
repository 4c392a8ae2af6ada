package com.dranetor.reports.valuegrid;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.IContextNode;
import com.torvevia.reports.dpom.IDataReceiver;
import com.torvevia.reports.dpom.IHandleDataRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.reportdefinition.CalculatedMemberDefinition;
import com.dranetor.reports.reportdefinition.CrossTabDefinition;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GridFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GridObjectDefinition;
import com.dranetor.reports.reportdefinition.GridStyle;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.dranetor.reports.totaller.ITotaller;
import com.dranetor.reports.totaller.ITotallerNode;
import com.dranetor.reports.totaller.ITotallerStatistics;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.summaries.Summary;
import com.dranetor.reports.totaller.totaller90.TotallerFactory;
import com.dranetor.reports.totaller.totaller90.TotallerUtilities;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Builds and populates a value grid for a CrossTab from the CrossTabObject and the
 * row and column totallers.
 */
public class CrossTabValueGridBuilder implements IDataReceiver
{
    private final CrossTabTotallerFactory factory;
    private final CrossTabObject crossTab;
    private final TotallerInfo rowTotallerInfo;
    private ITotaller rowTotaller = null;
    private final TotallerInfo columnTotallerInfo;
    private ITotaller columnTotaller = null;
    private GroupPath key = null;
    private IValueGrid valueGrid = null;

    static CrossTabValueGridBuilder create(
            CrossTabObject crossTab,
            CrossTabTotallerFactory factory,
            TotallerInfo rowTotallerInfo,
            TotallerInfo columnTotallerInfo)
    {
        return new CrossTabValueGridBuilder(crossTab, factory, rowTotallerInfo,
                columnTotallerInfo);
    }

    private CrossTabValueGridBuilder(
            CrossTabObject crossTab,
            CrossTabTotallerFactory factory,
            TotallerInfo rowTotallerInfo,
            TotallerInfo columnTotallerInfo)
    {
        this.crossTab = crossTab;
        this.factory = factory;
        this.rowTotallerInfo = rowTotallerInfo;
        this.columnTotallerInfo = columnTotallerInfo;
    }

    public void oneMoreRecord(IRow row) throws DataProcessingException
    {
        // Both totallers are created on the first record after construction, or after
        // noMoreRecords has released the previous pair. Each batch of records therefore starts
        // from fresh totallers rooted at the root group path.
        createTotallers();
        try
        {
            // Every record goes to both totallers, because the grid needs the row and the column
            // view of the same data.
            rowTotaller.processRow(row);
            columnTotaller.processRow(row);
        }
        catch (TotallerException e)
        {
            throw new DataProcessingException("JRC00003291", "", e);
        }
    }

    private void createTotallers()
    {
        if (rowTotaller == null && columnTotaller == null)
        {
            GroupPath path = GroupPath.ROOT_GROUP_PATH;
            rowTotaller = TotallerFactory
                    .createOnDemand(rowTotallerInfo, false, path, null, null);
            columnTotaller = TotallerFactory.createOnDemand(columnTotallerInfo, false,
                    path, null, null);
        }
    }

    public void noMoreRecords() throws DataProcessingException
    {
        createTotallers();
        try
        {
            // Both totallers must finish before their nodes are read to build the grid.
            rowTotaller.finish();
            columnTotaller.finish();
            valueGrid = CreateValueGrid(crossTab, rowTotaller,
                    columnTotaller);
        }
        catch (TotallerException e)
        {
            throw new DataProcessingException("JRC00003292", "", e);
        }
        finally
        {
            // Release and clearing run even when building fails, so the next record after this
            // starts a new pair of totallers.
            rowTotaller.release();
            columnTotaller.release();
            rowTotaller = null;
            columnTotaller = null;
        }
    }

    public void updateKey(GroupPath key) throws DataProcessingException
    {
        // The key is stored before the factory is notified, so the callback can read it through
        // getKey.
        this.key = key;
        factory.onBuilderFinished(this);
    }

    GroupPath getKey()
    {
        return key;
    }

    IValueGrid getValueGrid()
    {
        return valueGrid;
    }

    // =========================================================================
    // Inner classes for traversing the totaller data structures to build the
    //  value grid.
    // =========================================================================

    /**
     * Builds data structure about the Column Totaller nodes.
     */
    static class ColumnTotallerProcessor implements TotallerUtilities.INodeHandler
    {
        // These data members are constant and can be declared final.
        private final ITotaller totaller;
        private final List<NodeInfo>[] columnNodes;
        private final List<IAdvancedSummaryField> summaryFields;
        private final int levelCount;
        private final IValueGridRW valueGrid;
        private final int columnCount;
        
        static class NodeInfo
        {
            final ITotallerNode.IConditionFieldValue conditionValue;
            final int nodeIndex;
            final int firstChildIndex;
            final int childCount;
            
            NodeInfo(
                    ITotallerNode.IConditionFieldValue conditionValue, 
                    int nodeIndex, 
                    int firstChildIndex, 
                    int childCount)
            {
                this.conditionValue = conditionValue;
                this.nodeIndex = nodeIndex;
                this.firstChildIndex = firstChildIndex;
                this.childCount = childCount;
            }
        }

        private int nextColumnIndex = 0;
        
        ColumnTotallerProcessor(ITotaller totaller, IValueGridRW valueGrid)
        {
            this.totaller = totaller;
            this.valueGrid = valueGrid;

            CrossTabTotallerInfo info = (CrossTabTotallerInfo) totaller.getInfo();
            /*
            *  Subtract 1 to get total levels -- columnLevelCount doesn't include
            *  the root level!
            */
            levelCount = info.getLevelCount() - 1;
            // One list per level, with index 0 for the root level.
            columnNodes = new List[levelCount + 1];
            for (int i = 0; i <= levelCount; i++)
            {
                columnNodes[i] = new ArrayList<NodeInfo>();
            }

            // Index i in this list is the value index within a cell for the deepest level's
            // summaries.
            summaryFields = info.getSummaryFieldListForNthLevel(levelCount, true);
            
            // Number of rows in the value grid; the last row holds the column totals.
            columnCount = valueGrid.getNRows();    
        }
        
        void traverse() throws CrystalException
        {
            // A depth of levelCount + 1 covers the root and every column level.
            TotallerUtilities.walkContextNodes((IContextNode)totaller.findNodeByPath(GroupPath.ROOT_GROUP_PATH), levelCount + 1, this);
        }
        
        List<NodeInfo>[] getNodes()
        {
            return columnNodes;
        }
        
        public void OnContextNode(IContextNode node) throws CrystalException
        {
            assert(node instanceof ITotallerNode);
            ITotallerNode node1 = (ITotallerNode) node;
            int groupLevel = node1.getGroupPath().getGroupLevel();
            // Column indices follow visit order, so every group's column comes after its
            // children's columns. The root is visited last and takes the final column, the one
            // that holds the row totals.
            int nodeIndex = nextColumnIndex;
            int cc = node1.getChildCount();
            int firstChildIndex =
                (cc > 0) ? columnNodes[groupLevel + 1].size() - cc : -1;
            
            ITotallerNode.IConditionFieldValue conditionValue = node1.getConditionValue();
            NodeInfo nodeInfo = new NodeInfo(
                    conditionValue, nodeIndex, firstChildIndex, cc);
            columnNodes[groupLevel].add(nodeInfo);

            GroupPath path = node1.getGroupPath();
            FormulaValue associatedValue = node1.getFormulaValue();
            FormulaValue associatedAttribute = node1.getDefaultValue();
            valueGrid.setColumnGroupPath(nodeIndex, path);
            valueGrid.setColumnAssociatedValueAndAttribute(
                    path, associatedValue, associatedAttribute);
            
            // The root column's entry in the last row is the grand total, which
            // RowTotallerProcessor writes from the row totaller.
            if (groupLevel != 0)
            {
                // We need to set summaries.  There are none for the root.
                if (totaller.getInfo().getSummaryCount() > 0) 
                {
                    for (int i = 0; i < summaryFields.size(); ++i)
                    {
                        IAdvancedSummaryField field = summaryFields.get(i);
                        // NOT_TOTALLED and GRID_FORMULA fields have no totaller value; grid
                        // formulas are filled later by applyGridFormulas.
                        if (field.getOperation() != SummaryOperation.PLACE_HOLDER &&
                            field.getOperation() != SummaryOperation.NO_OPERATION)
                        {
                            CrystalValue value = totaller
                                    .getSummaryValue(node1.getGroupPath(),
                                            field);
                            valueGrid.setCellValue(
                                    columnCount - 1, nodeIndex, i, value);
                        }
                    }
                }
            }

            nextColumnIndex++;
        }
    }

    /**
     * Processes data from the row totaller, setting summary values from the row totaller
     * directly.  We assume that summary values for the row Total are actually calculated
     * by the row totaller -- they aren't rolled up by the column totaller.
     *
     * When we get to the leaf nodes of the row totaller, we copy the summary values for
     * this leaf to the grid cell for this row and column.  However, we have to search the
     * column totaller parse node tree at that time to find the proper grid column index
     * for this row totaller leaf.
     */
    static class RowTotallerProcessor implements TotallerUtilities.INodeHandler2
    {
        /** Column nodes, per the ColumnTotallerProcessor. */
        private final List[] columnNodes;

        /** 
         * The row totaller which we're matching nodes up with.  Note that everything
         *  about the rows should be considered fixed at this point; the only thing that
         *  can be changing is the contents of the summary fields.
         */
        private final ITotaller rowTotaller;
        private final int maxLevel;
        
        /** The list of summary fields for row level, which we're copying to the valueGrid. */
        private final List<IAdvancedSummaryField> summaryFields;

        private final int depthDifference;
        private final IValueGridRW valueGrid;
        private final int columnCount;
        private int nextRowIndex = 0;
        private int lastRowGroupIndex = -1;
        private final int[] columnChildIndices;

        RowTotallerProcessor(
                ITotaller rowTotaller, 
                IValueGridRW valueGrid, 
                List[] columnNodes)
        {
            int columnLevel = columnNodes.length - 1;
            this.rowTotaller = rowTotaller;
            this.valueGrid = valueGrid;
            this.columnCount = valueGrid.getNColumns();
            this.columnNodes = columnNodes;
            CrossTabTotallerInfo info = (CrossTabTotallerInfo) rowTotaller.getInfo();
            maxLevel = info.getLevelCount() - 1;
            // The row totaller's levels include the column levels beneath the row levels, so this
            // difference is the number of row levels. For example, four levels below the root with
            // two column levels leaves two row levels.
            depthDifference = maxLevel - columnLevel;
            // As in ColumnTotallerProcessor, index i in this list is the value index within a
            // cell.
            summaryFields = info.getSummaryFieldListForNthLevel(maxLevel, true);
            columnChildIndices = new int[columnLevel + 1];
        }
        
        void traverse() throws TotallerException
        {
            TotallerUtilities.walkTotallerNodesWithAccessTimeToDepth(rowTotaller.findNodeByPath(GroupPath.ROOT_GROUP_PATH), maxLevel + 1, this);
        }
        
        public void OnTotallerNode(ITotallerNode node, TotallerUtilities.AccessTime time) 
        throws TotallerException
        {
            // For nodes below the row levels, this is the row of the enclosing leaf row group.
            // That group's own AFTER visit, and the increment with it, has not happened yet.
            int rowIndex = nextRowIndex;
            int level = node.getLevel();
            
            // Levels up to depthDifference are row groups and each takes a grid row. Deeper levels
            // are the column groups nested under a leaf row, and they map to cells of that row.
            if (level <= depthDifference)
            {
                if (time == TotallerUtilities.AccessTime.ENTER)
                {
                    if (depthDifference >= 2)
                    {
                        if (level == depthDifference - 1)
                        {
                            // Predicts the row that the upcoming level depthDifference - 1 group
                            // will take: its leaf rows come first and it follows them. Starting
                            // from -1, a first such group with three leaf children lands on row 3,
                            // after rows 0 to 2.
                            lastRowGroupIndex += 1 + node.getChildCount();
                        }
                    }
                }
                else if (time == TotallerUtilities.AccessTime.EXIT)
                {
                    if (depthDifference >= 2)
                    {
                        if (level < depthDifference - 1)
                        {
                            // A group above that level also takes a row of its own once its
                            // subtree is done, so the prediction for the next group moves past it.
                            lastRowGroupIndex += 1;
                        }
                    }

                    // The row's totals go into the last column.
                    if (rowTotaller.getInfo().getSummaryCount() >  0)
                    {
                        for (int i = 0; i < summaryFields.size(); ++i)
                        {
                            IAdvancedSummaryField field = summaryFields.get(i);
                            if (field.getOperation() !=
                                SummaryOperation.PLACE_HOLDER &&
                                field.getOperation() !=
                                SummaryOperation.NO_OPERATION)
                            {
                                CrystalValue value = rowTotaller
                                        .getSummaryValue(node.getGroupPath(), field);
                                valueGrid.setCellValue(
                                        rowIndex, columnCount - 1, i, value);
                            }
                        }
                    }

                    GroupPath path = node.getGroupPath();
                    valueGrid.setRowGroupPath(rowIndex, path);
                    FormulaValue associatedValue = node.getFormulaValue();
                    FormulaValue associatedAttribute = node.getDefaultValue();
                    valueGrid.setRowAssociatedValueAndAttribute(
                            path, associatedValue, associatedAttribute);
                    nextRowIndex++;
                }
            }
            else if (time == TotallerUtilities.AccessTime.ENTER)
            {
                int columnIndex = -1;
                int columnIndexLevel = level - depthDifference;
                
                CrystalAssert.ASSERT(columnIndexLevel > 0);
                // columnChildIndices holds, per column level, the list position of the column node
                // matched for the current ancestor. Entry 0 stays 0 because the root is the only
                // level 0 node. Matching in the BEFORE visit records a parent's position before
                // its children look it up.
                ColumnTotallerProcessor.NodeInfo columnInfo = (ColumnTotallerProcessor.NodeInfo)
                        columnNodes[columnIndexLevel - 1].get(
                        columnChildIndices[columnIndexLevel - 1]);
                
                List nodes = columnNodes[columnIndexLevel];
                // Only the children of the matched parent column are searched, so equal condition
                // values under different parents cannot be confused.
                for (int k = columnInfo.firstChildIndex; 
                        k <  columnInfo.firstChildIndex + columnInfo.childCount; 
                        ++k)
                {
                    ColumnTotallerProcessor.NodeInfo ni = (ColumnTotallerProcessor.NodeInfo) nodes.get(k);
                    if (node.matches(ni.conditionValue))
                    {
                        columnIndex = ni.nodeIndex;
                        columnChildIndices[columnIndexLevel] = k;
                        break;
                    }
                }
                
                if (columnIndex < 0)
                {
                    throw new IllegalStateException("Programming error, couldn't"
                           + " find the rowTotaller node in columnTotaller!");
                }
               
                if (rowTotaller.getInfo().getSummaryCount() > 0)
                {
                    for (int i = 0; i < summaryFields.size(); ++i)
                    {
                        IAdvancedSummaryField field = summaryFields.get(i);
                        if (field.getOperation() !=
                            SummaryOperation.PLACE_HOLDER &&
                            field.getOperation() !=
                            SummaryOperation.NO_OPERATION)
                        {
                            // A single row level has no parent row groups to accumulate, so the
                            // plain value is stored directly.
                            if (lastRowGroupIndex < 0)
                            {
                                CrystalValue value = rowTotaller
                                    .getSummaryValue(node.getGroupPath(), field);
                                valueGrid.setCellValue(rowIndex, columnIndex, i, value);
                            }
                            else
                            {
                                // With two or more row levels, the leaf's Summary is also merged
                                // into the cell of its parent row group. That cell keeps the
                                // Summary object itself until rollUpSummaries replaces it with a
                                // plain value.
                                Summary summary = rowTotaller
                                    .getSummary(node.getGroupPath(), field);
                                CrystalValue value = summary.getValue();
                                valueGrid.setCellValue(rowIndex, columnIndex, i, value);
                                Object wsummaryCell = valueGrid
                                        .fetchCellValue(lastRowGroupIndex, columnIndex, i);
                                // The first leaf to reach a parent cell creates a fresh Summary of
                                // the same kind; later leaves merge into the one stored there.
                                if (wsummaryCell == SpecialCrystalValue.UNINITIALIZED)
                                {
                                    Summary wsummary = Summary.forSummary(summary, false);
                                    valueGrid.setCellValue(lastRowGroupIndex, columnIndex, i, wsummary);
                                    wsummary.mergeWith(summary);
                                }
                                else
                                {
                                    ((Summary)wsummaryCell).mergeWith(summary);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rolls up the summaries not on the lowest level group.
     */
    static void rollUpSummaries(IValueGridRW valueGrid, int level) 
    throws TotallerException
    {
        // With a single row level, no cell holds a merged Summary.
        if (level <= 1) 
        {
            return; // There's no summary mis-match.
        }
        
        int nRows = valueGrid.getNRows();
        int nColumns = valueGrid.getNColumns();
        int nSummaryFields = valueGrid.getNValuesPerCell();
        
        // Wordier summaries.
        Summary[][][] wsummaries = new Summary[level-2][nColumns-1][nSummaryFields];
        // Rows are in post-order, so every group's children are rolled into the accumulators
        // before the group's own row is reached.
        for (int i = 0; i < nRows; ++i)
        {
            int groupLevel = valueGrid.getRowGroupPath(i).getGroupLevel();
            // Leaf rows already hold values set directly, and the level 0 row holds column totals
            // from the column totaller.
            if (groupLevel >= level || groupLevel <= 0) 
            {
                continue;   // Only intermediate row groups are rolled up.
            }
            // wsummaries[g-1] gathers the children of a level g row group, for g from 1 to level -
            // 2. The last column is skipped because row totals come from the totaller.
            for (int j = 0; j < nColumns - 1; ++j) 
            {
                for (int k = 0; k < nSummaryFields; ++k)
                {
                    // Rows one level above the leaves hold the Summary objects merged by
                    // RowTotallerProcessor, or UNINITIALIZED where no leaf reached the cell.
                    if (groupLevel == level - 1) 
                    {
                        Object summaryCell = valueGrid.fetchCellValue(i, j, k);
                        if (summaryCell == SpecialCrystalValue.UNINITIALIZED) 
                        {
                            continue;
                        }
                        Summary summary = (Summary) summaryCell;
                        if (groupLevel >= 2)
                        {
                            if (wsummaries[groupLevel-2][j][k] == null) 
                            {
                                // Need a wordier summary.
                                Summary wsummary = Summary.forSummary(summary, false);
                                wsummaries[groupLevel-2][j][k] = wsummary; 
                            }
                            wsummaries[groupLevel-2][j][k].mergeWith(summary);
                        }
                        // The Summary object in the cell is replaced by its value, so the
                        // percentage code that runs later sees only values.
                        valueGrid.setCellValue(
                                i, j, k, summary.getValue());
                    }
                    else if (wsummaries[groupLevel-1][j][k] != null)
                    {
                        Summary wsummary = wsummaries[groupLevel-1][j][k];
                        valueGrid.setCellValue(i, j, k, wsummary.getValue());
                        if (groupLevel >= 2)
                        {
                            if (wsummaries[groupLevel-2][j][k] == null)
                            {
                                Summary wwsummary = Summary.forSummary(wsummary, false);
                                wsummaries[groupLevel-2][j][k] = wwsummary;
                            }
                            wsummaries[groupLevel-2][j][k].mergeWith(wsummary);
                        }
                        // Cleared so the next sibling group starts from an empty accumulator.
                        wsummaries[groupLevel-1][j][k] = null;
                    }
                }
            }
        }
    }

    // two cached percentage values
    private static final CurrencyValue HUNDRED_PERCENT_CURRENCY = 
            CurrencyValue.fromDouble(100.0);
    private static final NumberValue HUNDRED_PERCENT_NUMBER = 
            NumberValue.fromDouble(100.0);

    /**
     * Calculates {@code total} as a percentage of {@code value}.
     * 
     * @param value The reference value (a hundred percent).
     * @param total The value to express as a percentage.
     * @return The percentage, null if {@code value} is zero.
     */
    private static CrystalValue percentOf(CrystalValue value, CrystalValue total)
    {
        // If the value is Uninitialized, just leave it that way.
        if ((value == SpecialCrystalValue.UNINITIALIZED) ||
            (total == SpecialCrystalValue.UNINITIALIZED))
        {
            return SpecialCrystalValue.UNINITIALIZED;
        }
        // Both arguments must be numeric values at this point; other value types fail the cast.
        double v = ((NumericValue)value).getDouble();
        double t = ((NumericValue)total).getDouble();
        if (v != 0.0)
        {
            // The result is total as a percentage of value: a value of 200 and a total of 50 give
            // 25. A zero value yields null. The result type follows
            // total.
            t = t / v * 100.0;
            if (total instanceof CurrencyValue)
            {
                return (t == 100.0 ? HUNDRED_PERCENT_CURRENCY : 
                    CurrencyValue.fromDouble(t));
            }
            else
            {
                return (t == 100.0 ? HUNDRED_PERCENT_NUMBER : 
                    NumberValue.fromDouble(t));
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * 
     * @param valueGrid The value grid.  Percentages are computed in place.
     * @param valueIndex The summary index for a field that must be a data value.
     * @param groupLevel Requested percentages must be this group level or higher!
     * @param direction If true, calculate rows' percentages in direction of increasing
     *  index.  If false, calculate columns' percentages in direction of increasing
     *  index.
     */
    private static void computePercentages(
            IValueGridRW valueGrid, 
            int valueIndex, 
            int groupLevel,  
            boolean direction)
    {
        if (direction)
        {
            /*
             *  Rows deeper than the requested group level are taken as percentages
             *   of the following row at that level; rows above it get a hundred.
             */
            int nColumns = valueGrid.getNColumns();
            int startRow = -1;
            int nRows = valueGrid.getNRows();
            for (int i = 0; i < nRows; ++i)
            {
                int rowLevel = valueGrid.getRowGroupPath(i).getGroupLevel();
                // Rows are in post-order, so the deeper rows before a row at the requested level
                // are its descendants. startRow marks the first of them.
                if (rowLevel > groupLevel)
                {
                    if (startRow < 0)
                    {
                        startRow = i;
                    }
                }
                else if (rowLevel == groupLevel)
                {
                    if (startRow < 0)
                    {
                        startRow = i;
                    }
                    // value is read once before the inner loop, so the row at the requested level
                    // is handled last, as k == i, and becomes 100 only after its descendants have
                    // used its original value. With a group of 200 and children of 50 and 150, the
                    // rows become 25, 75 and 100.
                    for (int j = 0; j < nColumns; ++j) 
                    {
                        CrystalValue value = (CrystalValue)
                                valueGrid.fetchCellValue(i, j, valueIndex);
                        for (int k = startRow; k <= i; ++k) 
                        {
                            CrystalValue total = (CrystalValue)
                                    valueGrid.fetchCellValue(
                                    k, j, valueIndex);
                            valueGrid.setCellValue(k, j, valueIndex, 
                                    percentOf(value, total));
                        }
                    }
                    // Reset so the next group's run starts at its first descendant.
                    startRow = -1;
                }
                else
                {
                    // Rows above the requested level, including the grand total row, are their own
                    // reference. They give 100, or null where the value is zero.
                    for (int j = 0; j < nColumns; ++j) 
                    {
                        CrystalValue value = (CrystalValue)
                                valueGrid.fetchCellValue(i, j, valueIndex);
                        valueGrid.setCellValue(i, j, valueIndex, 
                                percentOf(value, value));
                    }
                }
            }
        }
        else
        {
            /*
             *  Columns deeper than the requested group level are taken as percentages
             *   of the following column at that level; columns above it get a hundred.
             */
            int startColumn = -1;
            int nColumns = valueGrid.getNColumns();
            int nRows = valueGrid.getNRows();
            for (int i = 0; i < nColumns; ++i)
            {
                int columnLevel = valueGrid.getColumnGroupPath(i).getGroupLevel();
                // Same scheme as the row case, with the columns in post-order along the column
                // totaller.
                if (columnLevel > groupLevel)
                {
                    if (startColumn < 0)
                    {
                        startColumn = i;
                    }
                }
                else if (columnLevel == groupLevel)
                {
                    if (startColumn < 0)
                    {
                        startColumn = i;
                    }
                    for (int j = 0; j < nRows; ++j) 
                    {
                        CrystalValue value = (CrystalValue)
                                valueGrid.fetchCellValue(j, i, valueIndex);
                        for (int k = startColumn; k <= i; ++k) 
                        {
                            CrystalValue total = (CrystalValue)
                                    valueGrid.fetchCellValue(
                                    j, k, valueIndex);
                            valueGrid.setCellValue(j, k, valueIndex, 
                                    percentOf(value, total));
                        }
                    }
                    startColumn = -1;
                }
                else
                {
                    for (int j = 0; j < nRows; ++j) 
                    {
                        CrystalValue value = (CrystalValue)
                                valueGrid.fetchCellValue(j, i, valueIndex);
                        valueGrid.setCellValue(j, i, valueIndex, 
                                percentOf(value, value));
                    }
                }
            }
        }
    }

    /**
     * Computes the percentages for all percentage summary fields of the cross tab.
     */
    private static void applyPercentageFields(
            CrossTabObject crossTab, IValueGridRW valueGrid)
    {
        GridObjectDefinition objectDefinition = crossTab.getGridDefinition();
        int nFields = objectDefinition.getFieldCount();
        
        for (int i = 0; i < nFields; ++i)
        {
            FieldDefinition fieldDefinition = objectDefinition.getFieldDefinition(i);
            if (fieldDefinition instanceof SummaryFieldDefinition)
            {
                SummaryFieldDefinition sfd = (SummaryFieldDefinition) fieldDefinition;
                if (sfd.isPercentage())
                {
                    // The field's position in the grid definition is used as its value index
                    // within each cell.
                    computePercentages(valueGrid,
                            i,
                            sfd.getPercentageLevel(),
                            sfd.getSummaryType() == 
                            SummaryFieldDefinitionBase.SummaryType.ROW_PERCENTAGE_TYPE);
                }
            }
        }
    }
    
    private static class IndexAndGroupPath
    {
        final int index;
        final GroupPath groupPath;
        IndexAndGroupPath(int index, GroupPath groupPath)
        {
            this.index = index;
            this.groupPath = groupPath;
        }
    }
    
    private static int[] buildIndexMap(ITotaller totaller, int theLevel, int nInstances)
    {
        final IndexAndGroupPath[] indexAndPaths = new IndexAndGroupPath[nInstances];
        try
        {
            TotallerUtilities.INodeHandler nodeHandler = new TotallerUtilities.INodeHandler()
            {
                private int next = 0;
                
                public void OnContextNode(IContextNode node) throws CrystalException
                {
                    // More visited nodes than nInstances means the grid size disagrees with the
                    // totaller.
                    if (next >= nInstances)
                    {
                        throw new IllegalStateException("Programming error, wrong value"
                                + " for nInstances!");
                    }
                    GroupPath groupPath = node.getGroupPath();
                    // Each node gets its visit position as index, so the map can still be built
                    // after the sort reorders the array.
                    indexAndPaths[next] = new IndexAndGroupPath(next++, groupPath);
                }
            };            
            
            TotallerUtilities.walkContextNodes((IContextNode)
                    totaller.findNodeByPath(GroupPath.ROOT_GROUP_PATH), theLevel, nodeHandler);
        }
        catch (CrystalException e)
        {   // This exception is impossible, but the interface requires it.
            throw new IllegalStateException("Programming error, this exception is"
                    + " unexpected!");
        }
        
        // Nodes are ordered by group path, independent of the order in which the totaller visits
        // them.
        Arrays.sort(indexAndPaths, new Comparator<IndexAndGroupPath>() 
            {
                public int compare(IndexAndGroupPath first, IndexAndGroupPath second)
                {
                    return first.groupPath.compareTo(second.groupPath);
                }
            });
        
        int[] map = new int[nInstances];
        for (int i = 0; i < nInstances; ++i)
        {
            // map takes a visit position to a sorted position: if the node visited second sorts
            // first, map[1] is 0.
            map[indexAndPaths[i].index] = i;
        }
        
        return map;
    }

    public static IValueGridRW CreateValueGrid(CrossTabObject crossTab, ITotaller rowTotaller, ITotaller columnTotaller) 
    throws TotallerException
    {
        TotallerInfo rowInfo = rowTotaller.getInfo();
        TotallerInfo columnInfo = columnTotaller.getInfo();
        ITotallerStatistics rowStats = rowTotaller.getStatistics();
        ITotallerStatistics columnStats = columnTotaller.getStatistics();
        /*
         *  Subtract to get total levels -- columnLevelCount doesn't include
         *  the root level!
         */
        int columnLevelCount = columnInfo.getLevelCount() - 1;
        /*
         *  Similarly, subtract both to get total levels and get rid of the column
         *  levels.
         */
        int rowLevelCount = rowInfo.getLevelCount() - 1 - columnLevelCount;

        /*
         *  Row and column count also include summary rows and columns!
         *  
         *  Number of columns is equal to total number of column level nodes (not 
         *  counting root), plus one for row totals.
         */
        int nColumns = 1;   // Summary column.
        // For example, two column levels with 3 groups at level 1 and 7 at level 2 give 1 + 3 + 7
        // = 11 columns.
        for (int i = 1; i <= columnLevelCount; ++i)
        {
            /*
             *  Number of group nodes in a particular level in columnTotaller is
             *  (conveniently!) equal to the number of columns (not counting row
             *  total column) that we'll need at the same position in the column layout.
             *   
             *  The number of group nodes for a given level, getNGroups(level), does NOT
             *  include the total nodes!
             */
            nColumns += columnStats.getValueCount(i);
        }
        /*
         *  Number of rows is equal to total number of row level nodes (not counting
         *  root), plus one for column totals.
         */
        int nRows = 1;      // Summary row.
        // Only the row levels are counted here; the column levels nested in the row totaller add
        // cells, not rows.
        for (int i = 1; i <= rowLevelCount; ++i)
        {
            /*
             *  Number of group nodes in a particular level in rowTotaller is (conveniently!) 
             *  equal to the number of rows (not counting column total row) that we'll
             *  need at the same position in the row layout.
             *   
             *  The number of group nodes for a given level, getNGroups(level), does NOT
             *  include the total nodes!
             */
            nRows += rowStats.getValueCount(i);
        }

        /*
         *  Make a basic value grid -- all we have to do with this is fill it.
         *  
         *  We STILL have to do more processing, to reverse rows or columns and to
         *  do the calculations we were asked for -- percentages.
         */
        int nValuesPerCell = crossTab.getSummaryCount();
        BasicValueGrid primaryValueGrid = new
                BasicValueGrid(nRows, nColumns, nValuesPerCell);
        IValueGridRW valueGrid = primaryValueGrid;
        
        GridStyle gridStyle = crossTab.getGridDefinition().getGridStyle();
        if (crossTab.isRowTotalsOnTop() || crossTab.isColumnTotalsOnLeft())
        {
            /*
             *  We need to alter rows and/or columns a little bit.  This class
             *  fakes out the other parts of the CrossTab engine about this.
             */
            int[] rowIndexMap = crossTab.isRowTotalsOnTop() ? 
                    buildIndexMap(rowTotaller, rowLevelCount, primaryValueGrid.getNRows()) : null;
            int[] columnIndexMap = crossTab.isColumnTotalsOnLeft() ? 
                    buildIndexMap(columnTotaller, columnLevelCount, primaryValueGrid.getNColumns()) : null;
            // The processors write through the wrapper, which receives the index maps; the primary
            // grid is the one returned.
            valueGrid = new SwitchedValueGrid(primaryValueGrid, rowIndexMap, columnIndexMap);
        }

        // This traverser builds the column heads.
        ColumnTotallerProcessor columnProcessor = 
            new ColumnTotallerProcessor(columnTotaller, valueGrid);
        try
        {
            // Column traversal must come first, because the row processor locates each leaf's
            // column through the node lists built here.
            columnProcessor.traverse();
        }
        catch (CrystalException e)
        {
            throw new TotallerException("JRC00003293", "", e);
        }
        List[] colNodes = columnProcessor.getNodes();
        
        // Traverse the totaller rows, copying summary data. 
        RowTotallerProcessor rowProcessor = 
            new RowTotallerProcessor(rowTotaller, valueGrid, colNodes);
        // The roll-up and the percentages must follow this traversal. The roll-up turns the
        // Summary objects left in parent rows into values, and the percentages read values only.
        rowProcessor.traverse();

        /*
         *  Roll up row and column totals.
         */
        rollUpSummaries(valueGrid, rowLevelCount);
        
        /*
         *  Process percentage calculations for total levels.
         */ 
        applyPercentageFields(crossTab, valueGrid);

        // CreateSecondPassValueGrid and evaluateGridFormula cast the result to BasicValueGrid. The
        // cast holds because this method returns the primary grid on every path.
        return primaryValueGrid;
    }

    /**
     * Creates the value grid and then applies the grid formulas and the calculated
     * members to it.
     * 
     * @param crossTab
     * @param rowTotaller
     * @param columnTotaller
     * @return A value grid with grid formula values and calculated members applied.
     * @throws TotallerException
     */
    public static IValueGridRW CreateSecondPassValueGrid(
            CrossTabObject crossTab, ITotaller rowTotaller, ITotaller columnTotaller, 
            IHandleDataRequest processingContext)
    throws TotallerException
    {
        IValueGridRW valueGrid = CreateValueGrid(crossTab, rowTotaller, columnTotaller);
        
        try
        {
            // Grid formula cells are filled before any calculated member is evaluated or inserted.
            applyGridFormulas(crossTab, valueGrid, processingContext);
            applyCalculatedMembers(crossTab, valueGrid, processingContext);
    
            return valueGrid;
        }
        catch (FormulaException e)
        {
            // We want a nicer looking message in this case for associated formulas.
            throw new GeneralException("JRC99999999", "",
                    ValueGridResources.getFactory(), "AdvancedCalculationFeatureInvalid");
        }
    }

    /**
     * Code that will run when we need to get all our grid formulas processed.
     *
     * @throws FormulaException				if there is any kind of formula evaluation
     * problem
     */
    private static void applyGridFormulas(
            CrossTabObject crossTab, IValueGridRW valueGrid, IHandleDataRequest processingContext)
    throws FormulaException
    {
        // We need the following set of values to be able to evaluate the formulas
        CrossTabDefinition ctd = crossTab.getGridDefinition();

        // walk through all the summary fields in the CT
        for (int index = 0; index < ctd.getFieldCount(); index++)
        {
            FieldDefinition fd = ctd.getFieldDefinition(index);
            if (fd instanceof SummaryFieldDefinition)
            {
                SummaryFieldDefinition sfd = (SummaryFieldDefinition) fd;
                if (sfd.getOperation() == SummaryOperation.NO_OPERATION)
                {
                    // Grid formula summaries whose summarized field is not a
                    // GridFormulaFieldDefinition are left as they are.
                    if (sfd.getSummarizedField() instanceof GridFormulaFieldDefinition)
                    {
                        FormulaFieldDefinition gridFormulaFd =
                                (FormulaFieldDefinition) sfd.getSummarizedField();

                        /* Now apply the grid formula in sfd to the value grid */
                        evaluateGridFormula(gridFormulaFd, index, crossTab, valueGrid, processingContext);
                    }
                }
            }
        }
    }

    /**
     * This is the method which calculates the value for a single Grid
     * Formula field.
     *
     * @param gridFormulaFd					The FieldDefinition for the grid formula
     * field we're applying to our value grid.
     * @param fieldIndex					To make this as fast as possible,
     * pass in the value grid index of the field we're applying
     *                                      to the value grid.
	 * @param crossTab						the cross tab object with which
	 *                                      the value grid is associated
	 * @param valueGrid						the value grid we're applying the formula
	 *                                      to
     */
    private static void evaluateGridFormula(
            FormulaFieldDefinition gridFormulaFd, 
            int fieldIndex, 
            CrossTabObject crossTab, 
            IValueGridRW valueGrid, 
            IHandleDataRequest processingContext)
    throws FormulaException
    {
        // cycle through all the rows and columns applying the formula. Note
        // that we generate a CrossTabValueGridFetchFieldValues object.
        for (int rowIndex = 0; rowIndex < valueGrid.getNRows(); rowIndex++)
        {
            // Cells are evaluated row by row, left to right, and each result is stored at once. A
            // formula that reads other cells of its own field therefore sees new values for
            // earlier cells and old values for later ones.
            for (int columnIndex = 0; columnIndex < valueGrid.getNColumns(); columnIndex++)
            {
                // Evaluate the grid formula
                CrystalValue gridFormulaValue = gridFormulaFd
                        .evaluate(
                        		new CrossTabValueGridFetchFieldValues(
        		     			valueGrid, rowIndex, columnIndex, crossTab, processingContext));

                // Special values such as UNINITIALIZED are not stored; the cell gets the zero
                // value of the field's type instead.
                if (gridFormulaValue instanceof SpecialCrystalValue)
                {
                	// replace special values with a value of the field's data type
                    gridFormulaValue = 
                            ((BasicValueGrid) valueGrid).zeroValueForField(
                            		gridFormulaFd, fieldIndex, crossTab);
                }
                
                // set the value in the value grid
                valueGrid.setCellValue(rowIndex, columnIndex, fieldIndex, gridFormulaValue);
            }
        }
    }

    /**
     * Applies all the calculated members associated with the crossTab.
     * 
     * @param crossTab
     * @param valueGrid The value grid.  It must already contain a complete set of rows/
     * columns for all non-calculated members' groups.
     * @throws FormulaException
     */
    private static void applyCalculatedMembers(
            CrossTabObject crossTab, IValueGridRW valueGrid, IHandleDataRequest processingContext)
    throws FormulaException
    {
        // work on all the calc mems
        CrossTabDefinition ctd = crossTab.getGridDefinition();
        for (int index = 0; index < ctd.getCalculatedMemberCount(); index++)
        {
            CalculatedMemberDefinition cmd = ctd.getCalculatedMember(index);
            applyCalculatedMember(cmd, valueGrid, processingContext);
        }
    }

    /**
     * Inserts the calculated member wherever its formula evaluates to true.
     *
     * @param cmd
     * @param valueGrid
     * @throws FormulaException
     */
    private static void applyCalculatedMember(
            CalculatedMemberDefinition cmd, IValueGridRW valueGrid, IHandleDataRequest processingContext)
    throws FormulaException
    {
        FormulaFieldDefinition ffd = cmd.getInsertConditionFormula();
        assert (ffd != null);

        // what level are we at: the member's stored int16u (getSortOrder), which the value grid's
        // CalculatedMemberDigest tracks with the two stored flags.
        int theGroupLevel = cmd.getSortOrder();

        // is the calc mem on row or column group
        boolean isOnRow = cmd.getEnabled();

        // Down-left, Down-right, etc. for tab on rows/columns above this
        // calculated member. Set: the member goes after the matched group (the stored second flag).
        boolean upDown = cmd.getSuppressed();
        CrossTabObject crossTab = cmd.getCrossTab();
        int pos = -1;
        // Each pass finds the next row or column at the member's level or one level above it,
        // searching after pos.
        while ((pos = findNextMatchingIndex(valueGrid, theGroupLevel, isOnRow, pos)) >= 0)
        {
            GroupPath pathForCalculatedMember = findCalculatedMemberPath(
                    valueGrid, theGroupLevel, pos, isOnRow, upDown,
                    isOnRow ? crossTab.isRowTotalsOnTop() : crossTab.isColumnTotalsOnLeft());
            if (pathForCalculatedMember == null)
            {
                // pos stays at the match, so the next search starts just after it.
                continue;
            }
            
            // call the formula
            int rowIndex = -1;
            int columnIndex = -1;
            // Only the index on the member's axis is set; the other one stays -1.
            if (isOnRow)
            {
                rowIndex = pos;
            }
            else
            {
                columnIndex = pos;
            }
            CrystalValue crystalValue = ffd
                    .evaluate(
                    		new CrossTabValueGridFetchFieldValues(
            				valueGrid, rowIndex, columnIndex, crossTab, processingContext));

            // Do what the formula tells us to do.
            if (BooleanValue.getAsBoolean(crystalValue, false))
            {
                ((BasicValueGrid) valueGrid).insertCalculatedMember(
                        cmd, pathForCalculatedMember, processingContext);
                int newIdx = isOnRow ? valueGrid.getRowIndex(pathForCalculatedMember) : 
                        valueGrid.getColumnIndex(pathForCalculatedMember);
                // If the new entry landed after the match, pos moves to it. Either way the next
                // search starts beyond the inserted entry, so it is never matched again.
                pos = newIdx > pos ? newIdx : pos + 1; // Should always be true!
            }
        }
    }
    
    /**
     * 
     * @param grid
     * @param formulaGroupLevel
     * @param idxIsRow
     * @param index
     * @param isUpDown
     * @param isLeftRight true when a parent's total row or column comes before its children
     *  (row totals on top, column totals on the left)
     * @return A suggested group path for the calculated member at the index described,
     *  or null if there is no logical way to make a calculated member at that index.
     */
    private static GroupPath findCalculatedMemberPath(
            IValueGrid grid, int formulaGroupLevel,int index, 
            boolean idxIsRow, boolean isUpDown, boolean isLeftRight)
    {
        assert(formulaGroupLevel != 0);
        
        GroupPath groupPath = grid.getGroupPath(index, idxIsRow);
        // At the formula's level, the member goes after this group when upDown is set, or at this
        // group otherwise.
        if (groupPath.getGroupLevel() == formulaGroupLevel)
        {
            // At the formula's level: after this group, or at it.
            return (isUpDown ? groupPath.getNextSiblingGroupPath() : groupPath);
        }
        // Otherwise the index holds a group one level up, since isLevelMatch lets only these two
        // levels through.
        assert(formulaGroupLevel == groupPath.getGroupLevel() + 1);
        GroupPath parentGroupPath = groupPath;
        try
        {
            // This throws for root children.  Root nodes can't have siblings!
            if (!isUpDown && isLeftRight)
            {
                parentGroupPath = groupPath.getPrevSiblingGroupPath();
            }
            else if (isUpDown && !isLeftRight)
            {
                parentGroupPath = groupPath.getNextSiblingGroupPath();
            }
        }
        catch (IllegalStateException e)
        {
            /*
             *  There's no sibling group before or after, so the calculated member
             *   formula cannot have any result.
             */
            return null;
        }
        // A sibling path can be formed even when no row or column exists for it, so it is checked
        // against the grid.
        if (!grid.exists(parentGroupPath, idxIsRow))
        {
            return null;
        }
        GroupPath rval = null;
        // Up-down puts the member at the parent's first child. Otherwise it follows the parent's
        // last child in the grid, or becomes the first child when the parent has none there.
        if (isUpDown)
        {
            rval = parentGroupPath.getChildGroupPath(0);
        }
        else
        {
            GroupPath lastChildPath = grid.getLastChild(parentGroupPath, idxIsRow);
            rval = lastChildPath == null ?
                    parentGroupPath.getChildGroupPath(0) : lastChildPath.getNextSiblingGroupPath(); 
        }
        
        return rval;
    }

    /**
     * Finds the next index of a group or group subtotal at the requested group level.
     * 
     * @param grid
     * @param formulaGroupLevel
     * @param idxIsRow
     * @param lastIndex
     * @return Index of group or group subtotal at the requested group level, or -1 if
     *  there is no such index.
     */
    private static int findNextMatchingIndex(
            IValueGrid grid, int formulaGroupLevel, boolean idxIsRow, int lastIndex)
    {
        // A negative lastIndex starts the search from the first entry.
        int beg = lastIndex < 0 ? 0 : lastIndex + 1;
        int end = idxIsRow ? grid.getNRows() : grid.getNColumns();
        for (int i = beg; i < end; ++i)
        {
            if (isLevelMatch(grid.getGroupPath(i, idxIsRow), formulaGroupLevel))
            {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * 
     * @param candidate
     * @param formulaLevel
     * @return True if the <code>candidate</code> matches <code>formulaLevel</code>,
     *  that is, it's exactly group level equal to <code>formulaLevel</code> or 
     *  group level <code>formulaLevel</code> - 1.
     */
    private static boolean isLevelMatch(GroupPath candidate, int formulaLevel)
    {
        int gl = candidate.getGroupLevel();
        // For a formula level of 2, groups at levels 2 and 1 match; for level 0, only level 0
        // matches.
        return (gl == formulaLevel || formulaLevel > 0 &&
                gl == formulaLevel - 1);
    }
}
