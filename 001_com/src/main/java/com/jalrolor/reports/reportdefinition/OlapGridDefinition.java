/*
 * Defines an OLAP grid whose rows and columns each carry a generation field, and derives the
 * grid's levels from runs of those fields' dimensions. A run is a stretch of adjacent rows (or
 * columns) whose dimensions are the same object. countRowDimensions and countColumnDimensions
 * count runs from the front, and the span, level-of, index-for-level and level-count overrides are
 * built on them. getRowDimension and getColumnDimension count runs from the back instead. The grid
 * also owns a style and a list of row/column parameters: addParameterSlots must size that list
 * before loadParameters fills it, and saveParameters writes it back in list order.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.IntegerPairArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OlapGridDefinition extends GridObjectDefinition {

    private OlapGridStyle style = null;

    /**
     * Parameter slots. loadParameters replaces entries by index, so the list's length, not its
     * contents, decides how many records are read.
     */
    private List<OlapGridRowColumnParameter> parameters = null;

    /**
     * The constructor is private, so this is the only way to build one from outside. It starts
     * with a new style and an empty parameter list, so no parameters are read until
     * addParameterSlots grows the list.
     */
    static OlapGridDefinition create() {
        return new OlapGridDefinition(new OlapGridStyle(), new ArrayList<OlapGridRowColumnParameter>());
    }

    private OlapGridDefinition(OlapGridStyle style, List parameters) {
        this.style = style;
        this.parameters = parameters;
    }

    /**
     * Sizing is left to Utils.padList. Call this before loadParameters, which reads exactly
     * getParameterCount() records.
     */
    void addParameterSlots(int count) {
        Utils.padList(this.parameters, count);
    }

    int getParameterCount() {
        return this.parameters.size();
    }

    /**
     * Asserts the slot holds a parameter, so call this only after the slot has been loaded.
     */
    OlapGridRowColumnParameter getParameter(int index) {
        CrystalAssert.assertTrue(this.parameters.get(index) != null);
        return this.parameters.get(index);
    }

    /**
     * Reads one parameter record per existing slot, in index order, and replaces each slot with
     * set. With an empty list nothing is read and the archive is not touched.
     */
    void loadParameters(ITslvInputRecordArchive archive, ReportDefinition context) throws ArchiveException, SaveLoadException {
        int count = this.getParameterCount();

        for(int i = 0; i < count; ++i) {
            OlapGridRowColumnParameter parameter = OlapGridRowColumnParameter.load(archive, context);
            CrystalAssert.assertTrue(parameter != null);
            this.parameters.set(i, parameter);
        }

    }

    /**
     * Writes each parameter in list order, the same order loadParameters reads them back. The slot
     * count at load time must therefore equal the count saved here.
     */
    void saveParameters(ITslvOutputRecordArchive archive, ReportDefinition context) throws ArchiveException, SaveLoadException {
        Iterator iterator = this.parameters.iterator();

        while(iterator.hasNext()) {
            OlapGridRowColumnParameter parameter = (OlapGridRowColumnParameter)iterator.next();
            parameter.write(archive, context);
        }

    }

    @Override
    public OlapGridStyle getStyle() {
        return this.style;
    }

    // Counts the distinct consecutive dimensions among rows 0..lastIndex.
    private int countRowDimensions(int lastIndex) {
        // Rejects a negative or too-large index. An empty row list makes getRowDimensionCount pass
        // -1, which fails this check.
        CrystalAssert.assertTrue(lastIndex >= 0 && lastIndex < this.rows.size());
        int count = 0;
        OlapDimensionFieldDefinition previous = null;

        for(int i = 0; i <= lastIndex; ++i) {
            OlapGridRow row = (OlapGridRow)this.rows.get(i);
            CrystalAssert.assertTrue(row != null);
            OlapGenerationFieldDefinition generationField = row.getGenerationFieldDefinition();
            CrystalAssert.assertTrue(generationField != null);
            OlapDimensionFieldDefinition current = generationField.getDimension();
            // Dimensions are compared by reference and only against the previous row. A dimension
            // that reappears after another one counts again: dimensions A, A, B, A give 3.
            if (current != previous) {
                ++count;
                previous = current;
            }
        }

        return count;
    }

    int getRowDimensionCount() {
        return this.countRowDimensions(this.rows.size() - 1);
    }

    int getColumnDimensionCount() {
        return this.countColumnDimensions(this.columns.size() - 1);
    }

    // Counts the distinct consecutive dimensions among columns 0..lastIndex.
    private int countColumnDimensions(int lastIndex) {
        // Same range rule as countRowDimensions, so an empty column list fails it.
        CrystalAssert.assertTrue(lastIndex >= 0 && lastIndex < this.columns.size());
        int count = 0;
        OlapDimensionFieldDefinition previous = null;

        for(int i = 0; i <= lastIndex; ++i) {
            OlapGridColumn column = (OlapGridColumn)this.columns.get(i);
            CrystalAssert.assertTrue(column != null);
            OlapGenerationFieldDefinition generationField = column.getGenerationField();
            CrystalAssert.assertTrue(generationField != null);
            OlapDimensionFieldDefinition current = generationField.getDimension();
            if (current != previous) {
                ++count;
                previous = current;
            }
        }

        return count;
    }

    OlapGridRow getOlapRow(int index) {
        return (OlapGridRow)this.getRow(index);
    }

    OlapGridColumn getOlapColumn(int index) {
        return (OlapGridColumn)this.getColumn(index);
    }

    // Walks the columns from the last one backwards and returns the dimension at the given position.
    SofaDimension getColumnDimension(int dimensionIndex) {
        SofaDimension dimension = null;
        int count = 0;
        OlapDimensionFieldDefinition previous = null;

        // For column dimensions A, A, B, C, C, index 0 returns the dimension of column 4 (the last
        // C), index 1 that of column 2 (B), and index 2 that of column 1 (the last A). An index of
        // 3 or more leaves the loop and returns null. The value comes from the column's
        // getDimension, not from its generation field.
        for(int i = this.columns.size(); i > 0; --i) {
            OlapGridColumn column = (OlapGridColumn)this.columns.get(i - 1);
            OlapDimensionFieldDefinition current = column.getGenerationField().getDimension();
            if (previous != current) {
                if (count == dimensionIndex) {
                    return column.getDimension();
                }

                ++count;
                previous = current;
            }
        }

        return dimension;
    }

    // Walks the rows from the last one backwards and returns the dimension at the given position.
    SofaDimension getRowDimension(int dimensionIndex) {
        SofaDimension dimension = null;
        int count = 0;
        OlapDimensionFieldDefinition previous = null;

        // Same walk as getColumnDimension, so index 0 is the last run of rows and each run is
        // answered by its last row.
        for(int i = this.rows.size(); i > 0; --i) {
            OlapGridRow row = (OlapGridRow)this.rows.get(i - 1);
            OlapDimensionFieldDefinition current = row.getGenerationFieldDefinition().getDimension();
            if (current != previous) {
                if (count == dimensionIndex) {
                    return row.getSofaDimension();
                }

                ++count;
                previous = current;
            }
        }

        return dimension;
    }

    @Override
    protected int getMaxLevel() {
        // Uses the innermost column dimension and only its first range pair. A range of 2..6 gives
        // 5 columns. If newIntegerPairs throws, the count falls back to 0 - 0 + 1 = 1.
        SofaDimension dimension = this.getColumnDimension(0);
        int first = 0;
        int last = 0;

        try {
            IntegerPairArray ranges = dimension.newIntegerPairs();
            first = ranges.getFirst(0);
            last = ranges.getSecond(0);
        } catch (SofaException e) {
            CrystalAssert.assertTrue(false, e.getMessage());
        }

        return last - first + 1;
    }

    @Override
    protected int getLevelCount() {
        // Mirrors getMaxLevel on the row side. The first range pair of the last row run gives the
        // count, so a range of 1..3 gives 3.
        SofaDimension dimension = this.getRowDimension(0);
        int first = 0;
        int last = 0;

        try {
            IntegerPairArray ranges = dimension.newIntegerPairs();
            first = ranges.getFirst(0);
            last = ranges.getSecond(0);
        } catch (SofaException e) {
            CrystalAssert.assertTrue(false, e.getMessage());
        }

        return last - first + 1;
    }

    @Override
    protected int getCrossTabRowCount() {
        return this.getRowCount();
    }

    @Override
    protected int getCrossTabColumnCount() {
        return this.getColumnCount();
    }

    @Override
    protected int getRowSpanAt(int level) {
        CrystalAssert.assertTrue(level < this.getRowDimensionCount());
        int count = 0;

        // Counts the rows whose level equals the given one, which is the length of that run. With
        // rows A, A, B, level 0 gives 2 and level 1 gives 1. Each getLevelOfRow call rescans from
        // row 0, so the cost grows with the square of the row count.
        for(int i = 0; i < this.rows.size(); ++i) {
            if (this.getLevelOfRow(i) == level) {
                ++count;
            }
        }

        return count;
    }

    @Override
    protected int getColumnSpanAt(int level) {
        CrystalAssert.assertTrue(level < this.getColumnDimensionCount());
        int count = 0;

        // Column counterpart of getRowSpanAt, with the same rescanning cost.
        for(int i = 0; i < this.columns.size(); ++i) {
            if (this.getLevelOfColumn(i) == level) {
                ++count;
            }
        }

        return count;
    }

    @Override
    protected int getRowLevelCount() {
        // Level counts equal run counts, so they agree with the range of levels getLevelOfRow
        // returns, 0 to count - 1.
        return this.getRowDimensionCount();
    }

    @Override
    protected int getColumnLevelCount() {
        return this.getColumnDimensionCount();
    }

    @Override
    protected int getLevelOfRow(int index) {
        // Levels are zero-based from the front: with rows A, A, B, rows 0 and 1 are level 0 and
        // row 2 is level 1. This runs opposite to getRowDimension, where index 0 is the last run.
        return this.countRowDimensions(index) - 1;
    }

    @Override
    protected int getLevelOfColumn(int index) {
        // Column twin of getLevelOfRow, with the same front-based numbering.
        return this.countColumnDimensions(index) - 1;
    }

    @Override
    protected int getRowIndexForLevel(int level) {
        CrystalAssert.assertTrue(level < this.getRowDimensionCount());

        int i;
        // Stops at the first row of the requested level, so with A, A, B level 1 gives 2. If no
        // row matches, the loop ends at rows.size().
        for(i = 0; i < this.rows.size() && this.getLevelOfRow(i) != level; ++i) {
            ;
        }

        return i;
    }

    @Override
    protected int getColumnIndexForLevel(int level) {
        CrystalAssert.assertTrue(level < this.getColumnDimensionCount());

        int i;
        // Returns the first column at the level, or columns.size() if none matches.
        for(i = 0; i < this.columns.size() && this.getLevelOfColumn(i) != level; ++i) {
            ;
        }

        return i;
    }

    @Override
    protected GridRow getRowForColumn(GridColumn column) {
        CrystalAssert.assertTrue(column instanceof OlapGridColumn);
        OlapGridColumn olapColumn = (OlapGridColumn)column;
        // Builds a new row from the column rather than looking one up, so each call gives a
        // distinct OlapGridRow.
        return new OlapGridRow(olapColumn);
    }

    @Override
    protected GridColumn getColumnForRow(GridRow row) {
        CrystalAssert.assertTrue(row instanceof OlapGridRow);
        OlapGridRow olapRow = (OlapGridRow)row;
        // Likewise builds a fresh OlapGridColumn from the row.
        return new OlapGridColumn(olapRow);
    }

    @Override
    protected GridCell createCell(GridRow row, GridColumn column, int rowIndex, int columnIndex) {
        // The cell is created with this grid as its owner and registered at the given indices
        // through addCell before it is returned.
        OlapGridCell cell = new OlapGridCell(this, row, column);
        this.addCell(cell, row, column, rowIndex, columnIndex);
        return cell;
    }

    @Override
    FieldDefinition findFieldDefinitionByName(String fieldName) {
        FieldDefinition definition = super.findFieldDefinitionByName(fieldName);

        // Only generation fields are wrapped in GridGroupingFieldDefinition, with a new wrapper on
        // each lookup. Two lookups of the same name therefore give objects that differ by
        // reference. Other results, including null, pass through unchanged.
        return definition instanceof OlapGenerationFieldDefinition ? new GridGroupingFieldDefinition(definition) : definition;
    }
}
