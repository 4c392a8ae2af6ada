/*
 * Grid model for a cross tab whose cells hold one binary summary value each. The nested
 * OlapCellSerializer builds the grid from an OlapGridObject definition and writes each cell as a
 * fixed-size block of raw bytes. It reads cells back from the same layout, and its finishReading
 * marks the grid as read. cellAt hands out a single reusable CrossTabCellFactory. That context
 * routes summary fields to getCellValue on this grid and generation fields to the group value of
 * the current row or column axis.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.stream.DataStream;
import com.dranetor.reports.common.value.FormulaType;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.jalrolor.reports.reportdefinition.OlapGenerationFieldDefinition;
import com.dranetor.reports.reportdefinition.IntervalProvider;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.reportdefinition.OlapGridObject;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.dranetor.reports.totaller.CellValue;
import com.dranetor.reports.totaller.Grid;
import com.dranetor.reports.totaller.GridAxis;
import com.dranetor.reports.totaller.GridCellReader;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.summary2.AbstractSummaryEngine;
import com.dranetor.reports.totaller.grid.GridCell;
import com.dranetor.reports.totaller.grid.GridChangeContext;
import com.dranetor.reports.totaller.summary2.GridModel;
import com.dranetor.reports.totaller.grid.GroupAxis;
import com.dranetor.reports.totaller.grid.SummaryAxis;

import java.io.IOException;

class CrossTabCellSet extends GridModel
{
    /**
     * Stays false until OlapCellSerializer.finishReading sets it to true once all cell values have
     * been read.
     */
    private boolean flag = false;

    /**
     * Zero until finishReading stores the row count minus one, for example 4 for a grid of 5 rows.
     */
    private int count = 0;

    CrossTabCellSet(GridObject crossTabDefinition)
    {
        super(crossTabDefinition);
    }

    void setFlag(boolean flag)
    {
        this.flag = flag;
    }

    boolean getFlag()
    {
        return this.flag;
    }

    void setCount(int count)
    {
        this.count = count;
    }

    int getCount()
    {
        return this.count;
    }

    /**
     * At least one of row and col must be set; -1 in one of them addresses a row-only or
     * column-only position. The same context object is created once and then only repositioned. A
     * caller keeping the result of cellAt(2, -1) sees it move when cellAt(-1, 3) is called next.
     */
    public ChangeContext cellAt(int row, int col)
    {
        CrystalAssert.check(row != -1 || col != -1);
        if (this.currentCell == null)
        {
            this.currentCell = new CrossTabCellFactory(this, row, col);
        }
        else
        {
            this.currentCell.setPosition(row, col);
        }
        return this.currentCell;
    }

    /**
     * Cells come from createCell or readCellValue, both of which build CrossTabCellValue, so the
     * cast below holds for any cell found.
     */
    public Value getCellValue(FieldDefinition2 fd, int rowIndex,
                                           int colIndex) throws ChangeException
    {
        // get CrossTabCell from the Grid
        GridCell cell = getCell(rowIndex, colIndex);

        // throw exception if not found
        if (cell == null)
        {
            // A missing cell at the given row and column is reported with the same message as a
            // field the cell cannot evaluate.
            throw new ChangeException(TotallerResources.getFactory(),
                    "Failed to find field definition in cell");
        }

        // otherwise get value:
        CrossTabCellValue cTabCell = (CrossTabCellValue) cell;

        Value value = null;

        try
        {
            value = cTabCell.getValue(fd);
        }
        catch (TotallerException e)
        {
            // Wraps the totaller failure and keeps it as the cause.
            throw new ChangeException(TotallerResources.getFactory(),
                    "Failed to find field definition in cell", e);
        }

        return value;
    }

    /**
     * Only dimension 0 is supported.
     */
    public FieldDefinition2 getCellRange(int rowIndex, int colIndex, int dimension)
    {
        // Only the first dimension is accepted, matching the single dimension reported by
        // getDimensionCount.
        CrystalAssert.check(dimension == 0);

        // The row and column positions are mapped to their axes, and the axis indices then select
        // the cell definition whose first dimension gives the field.
        GridAxis rowAxis = this.getRowAxis(rowIndex, false);
        GridAxis colAxis = this.getColumnAxis(colIndex, false);
        return this.gridDefinition.getCellDefinition(rowAxis.getIndex(),
                colAxis.getIndex()).getDimension(dimension).getField();
    }

    public IntervalProvider.ValueRange getRowStyle(int rowIndex, int colIndex)
    {
        CrystalAssert.check(false, "to be implemented");
        return null;
    }

    public IntervalProvider.ValueRange getColumnStyle(int rowIndex, int colIndex)
    {
        CrystalAssert.check(false, "to be implemented");
        return null;
    }

    public int getRowSpan()
    {
        CrystalAssert.check(false, "to be implemented");
        return 0;
    }

    public int getColumnSpan()
    {
        CrystalAssert.check(false, "to be implemented");
        return 0;
    }

    public int getColumnCount()
    {
        CrystalAssert.check(false, "to be implemented");
        return 0;
    }

    public int getDimensionCount()
    {
        return 1;
    }

    /**
     * Returns the cross tab definition underlying the grid.
     */
    OlapGridObject getCrossTabDefinition()
    {
        // createGrid asserts the definition is an OlapGridObject, so this cast matches grids built
        // there.
        return (OlapGridObject) this.gridDefinition;
    }

    protected void applyRowGroups()
    {
        this.buildRowAxis(true);
    }

    protected void applyColumnGroups()
    {
        this.buildColumnAxis(false);
    }

    /**
     * Both child-index lookups delegate to the three-argument overloads with false as the last
     * argument.
     */
    protected int firstChildIndex(GroupAxis parentSummary, int groupIndex)
    {
        return this.firstChildIndex(parentSummary, groupIndex, false);
    }

    protected int lastChildIndex(GroupAxis parentSummary, int groupIndex)
    {
        return this.lastChildIndex(parentSummary, groupIndex, false);
    }

    /**
     * Every cell this grid creates is a CrossTabCellValue for the given summary axis and group
     * index.
     */
    protected GridCell createCell(SummaryAxis t, int groupIndex)
    {
        return new CrossTabCellValue(t, groupIndex);
    }

    /**
     * Creates cross tab grids and reads and writes their cell values.
     */
    static class OlapCellSerializer extends AbstractSummaryEngine implements GridCellReader
    {

        /**
         * The input stream is not read here: the grid starts empty with only its group numbers
         * set, and cells are filled later through readCellValue.
         */
        public Grid createGrid(GridObject gridDefinition, int groupNumberX,
                               int groupNumberY, DataStream input) throws ReportException
        {
            CrystalAssert.check(gridDefinition instanceof OlapGridObject);

            CrossTabCellSet crossTabCellSet = new CrossTabCellSet(
                    gridDefinition);
            // Add group information
            crossTabCellSet.setGroupNumbers(groupNumberX, groupNumberY);
            return crossTabCellSet;
        }

        /**
         * Each cell occupies exactly VALUE_SIZE bytes in the stream, the same count writeCellValue
         * writes. The bytes are turned into a BINARY value using the stream's encoding.
         */
        public CellValue readCellValue(DataStream input, GridAxis t,
                                       int index) throws ReportException
        {
            SummaryAxis st = (SummaryAxis) t;
            CrossTabCellValue cellValue = new CrossTabCellValue(st, index);
            try
            {
                byte[] bytes = new byte[CrossTabCellValue.VALUE_SIZE];
                input.readFully(bytes);
                cellValue.setValue(Value.fromBytes(bytes,
                        0,
                        CrossTabCellValue.VALUE_SIZE,
                        FormulaType.BINARY,
                        false,
                        input.getEncoding()));
            }
            catch (IOException ioe)
            {
                // I/O failures surface as ReportException with the original exception kept.
                throw new ReportException(ioe);
            }
            return cellValue;
        }

        /**
         * Mirrors readCellValue: the cell's raw value bytes are written as BINARY with length
         * VALUE_SIZE, so the two methods must agree on that size.
         */
        public void writeCellValue(DataStream output, GridCell cell)
                throws TotallerException
        {
            CrossTabCellValue crossTabCell = (CrossTabCellValue) cell;
            try
            {
                // Write the raw bytes of the summary value
                output.write(FormulaType.BINARY,
                        crossTabCell.getValueBytes(),
                        CrossTabCellValue.VALUE_SIZE);
            }
            catch (IOException ioe)
            {
                throw new TotallerException(DataEngineResources.getFactory(),
                        "ErrorWriteOlapCellValues",
                        ioe);
            }
        }

        /**
         * Runs after the cells are read. The grid must be a CrossTabCellSet, as created by
         * createGrid.
         */
        public void finishReading(Grid grid)
        {
            CrossTabCellSet set = (CrossTabCellSet) grid;
            set.setFlag(true);
            set.setCount(set.getRowCount() - 1);
        }
    }

    /**
     * Change context bound to one grid position. Its row and column fields are updated by cellAt
     * through setPosition.
     */
    static class CrossTabCellFactory extends GridChangeContext
    {
        CrossTabCellFactory(CrossTabCellSet grid, int row, int col)
        {
            super(grid, row, col);
        }

        /**
         * Summary fields are tested first, so a field matching both types is treated as a summary.
         */
        public Value getValue(FieldDefinition2 field)
                throws ChangeException
        {
            // Summary fields are evaluated for the cell, group fields
            // for the group of the row or column
            if (field instanceof SummaryFieldDefinitionBase)
            {
                return this.cellValueOf(field);
            }
            else if (field instanceof OlapGenerationFieldDefinition)
            {
                return this.groupValueOf(field);
            }
            else
            {
                return super.getValue(field);
            }
        }

        /** Perform evaluation for the cell group summaries. */
        private Value cellValueOf(FieldDefinition2 field)
                throws ChangeException
        {
            // Looks up the value in the cell at the context's current row and column, and fails
            // with ChangeException if no cell or value is found.
            return this.grid.getCellValue(field,
                    this.row,
                    this.column);
        }

        /**
         * Return the value of the group of the current row or column.
         */
        private Value groupValueOf(FieldDefinition2 field)
                throws ChangeException
        {
            // A column of -1 means the context stands on a row, so the row axis gives the group.
            // Otherwise the row must be -1: for cellAt(-1, 3), column axis 3 supplies the group
            // value.
            if (this.column == -1)
            {
                // Group of the row
                GroupAxis lGroup = (GroupAxis) this.grid.getRowAxis(this.row,
                        false);
                return ((CrossTabCellSet) this.grid).getGroupValue(lGroup);
            }
            else
            {
                // Group of the column
                CrystalAssert.check(this.row == -1);
                GroupAxis lGroup = (GroupAxis) this.grid.getColumnAxis(this.column,
                        false);
                return ((CrossTabCellSet) this.grid).getGroupValue(lGroup);
            }
        }
    }
}
