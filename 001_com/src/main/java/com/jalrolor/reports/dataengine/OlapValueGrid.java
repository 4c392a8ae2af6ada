/*
 * Value grid for OLAP grid objects whose cells each hold one value. OlapCreator builds the grid
 * with reserved capacity, writes and reads each cell's value through a buffered random-access
 * file, and after loading marks the grid filled and moves it to the last row. Field lookups end in
 * fetchFromCell, which asks the cell for the value of a field definition. OlapFetchFieldValues
 * sends summary fields to a cell lookup and generation fields to the row or column group value,
 * chosen by which index is -1.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.IGridValues;
import com.jalrolor.reports.reportdefinition.OlapGenerationFieldDefinition;
import com.jalrolor.reports.reportdefinition.OlapGridObject;
import com.jalrolor.reports.reportdefinition.OlapGridSummaryFieldDefinition;
import com.jalrolor.reports.totaller.IGridFieldValues;
import com.jalrolor.reports.totaller.IValueGridCell;
import com.jalrolor.reports.totaller.IValueGridCreator;
import com.jalrolor.reports.totaller.IValueGridGroup;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.TotallerResources;
import com.jalrolor.reports.totaller.totaller90.ValueGrid;
import com.jalrolor.reports.totaller.totaller90.ValueGridCell;
import com.jalrolor.reports.totaller.totaller90.ValueGridCreator;
import com.jalrolor.reports.totaller.totaller90.ValueGridFetchFieldValues;
import com.jalrolor.reports.totaller.totaller90.ValueGridGroup;
import com.jalrolor.reports.totaller.totaller90.ValueGridRow;

import java.io.IOException;

class OlapValueGrid extends ValueGrid
{

    /**
     * Factory that creates, serializes and finishes OLAP grids; readCell and writeCell must stay
     * mirror images.
     */
    static class OlapCreator extends ValueGridCreator
        implements IValueGridCreator
    {

        @Override
        public IGridFieldValues createFieldValues(GridObject gridobject, int i, int j, LEBufferedRandomAccessFile lebufferedrandomaccessfile)
            throws SaveLoadException
        {
            // Only OlapGridObject grids are accepted; i and j are handed to reserveCapacity.
            CrystalAssert.check(gridobject instanceof OlapGridObject);
            OlapValueGrid olapvaluegrid = new OlapValueGrid(gridobject);
            olapvaluegrid.reserveCapacity(i, j);
            return olapvaluegrid;
        }

        @Override
        public IValueGridCell readCell(LEBufferedRandomAccessFile lebufferedrandomaccessfile, IValueGridGroup ivaluegridgroup, int i)
            throws SaveLoadException
        {
            // The new cell is attached to the given group, cast to ValueGridRow, at index i.
            ValueCell oacell = new ValueCell((ValueGridRow)ivaluegridgroup, i);
            try
            {
                // Reads what writeCell wrote: writeValue puts the size (VALUE_SIZE) before the
                // value, and readValue reads that size and then the value, decoded with the
                // file's own encoding.
                CrystalValue crystalvalue = lebufferedrandomaccessfile.readValue(ValueCell.VALUE_TYPE);
                oacell.setValue(crystalvalue);
                return oacell;
            }
            catch(IOException ioexception)
            {
                // I/O failures are rethrown as SaveLoadException, keeping the cause.
                throw new SaveLoadException(ioexception);
            }
        }

        @Override
        public void writeCell(LEBufferedRandomAccessFile lebufferedrandomaccessfile, ValueGridCell valuegridcell)
            throws TotallerException
        {
            ValueCell oacell = (ValueCell)valuegridcell;
            try
            {
                // Writes the mirror image of readCell: VALUE_TYPE type, VALUE_SIZE bytes.
                lebufferedrandomaccessfile.writeValue(ValueCell.VALUE_TYPE, oacell.getValue(), ValueCell.VALUE_SIZE);
            }
            catch(IOException ioexception)
            {
                // Write failures become a TotallerException under ErrorWriteOlapCellValues,
                // keeping the cause.
                throw new TotallerException(DataEngineResources.getFactory(), "ErrorWriteOlapCellValues", ioexception);
            }
        }

        /**
         * After a load every cell already holds its value, so the grid is marked filled and
         * positioned on the last row.
         */
        @Override
        public void finish(IGridFieldValues igridfieldvalues)
        {
            OlapValueGrid olapvaluegrid = (OlapValueGrid)igridfieldvalues;
            olapvaluegrid.setCellsFilled(true);
            // With 5 rows the current index becomes 4; with no rows it becomes -1.
            olapvaluegrid.setCurrentIndex(olapvaluegrid.getRowCount() - 1);
        }

        OlapCreator()
        {
        }
    }

    /**
     * Field fetcher tied to a row and column index; getFieldValues reuses one instance and moves
     * it with setPosition.
     */
    static class OlapFetchFieldValues extends ValueGridFetchFieldValues
    {

        @Override
        public CrystalValue fetchFieldValue(FieldDefinition fielddefinition)
            throws FieldFetchException
        {
            // Summary fields are checked first, then generation fields; any other field goes to
            // the base fetcher.
            if(fielddefinition instanceof OlapGridSummaryFieldDefinition)
                return fetchSummaryValue(fielddefinition);
            if(fielddefinition instanceof OlapGenerationFieldDefinition)
                return fetchGenerationValue(fielddefinition);
            else
                return super.fetchFieldValue(fielddefinition);
        }

        private CrystalValue fetchSummaryValue(FieldDefinition fielddefinition)
            throws FieldFetchException
        {
            // Looks the cell up in stored order at the fetcher's current row and column.
            return grid.getFieldValue(fielddefinition, rowIndex, colIndex);
        }

        private CrystalValue fetchGenerationValue(FieldDefinition fielddefinition)
            throws FieldFetchException
        {
            // A column index of -1 means a row heading, so the group is found by row index;
            // otherwise the row index must be -1 and the column group is used. Position (3, -1)
            // gives row group 3's value.
            ValueGridGroup valuegridgroup;
            if(colIndex == -1)
            {
                valuegridgroup = (ValueGridGroup)grid.getGroupByIndex(rowIndex, false);
                return ((OlapValueGrid)grid).getGroupValue(valuegridgroup);
            } else
            {
                CrystalAssert.check(rowIndex == -1);
                valuegridgroup = (ValueGridGroup)grid.getGroup(colIndex, false);
                return ((OlapValueGrid)grid).getGroupValue(valuegridgroup);
            }
        }

        OlapFetchFieldValues(OlapValueGrid olapvaluegrid, int i, int j)
        {
            super(olapvaluegrid, i, j);
        }
    }


    /**
     * New grids start unfilled at index 0; OlapCreator.finish changes both after a load.
     */
    OlapValueGrid(GridObject gridobject)
    {
        super(gridobject);
        cellsFilled = false;
        currentIndex = 0;
    }

    void setCellsFilled(boolean flag)
    {
        cellsFilled = flag;
    }

    boolean isCellsFilled()
    {
        return cellsFilled;
    }

    void setCurrentIndex(int i)
    {
        currentIndex = i;
    }

    int getCurrentIndex()
    {
        return currentIndex;
    }

    @Override
    public IFetchFieldValues getFieldValues(int i, int j)
    {
        // At least one index must be set; the single fetcher is created on first use and
        // repositioned afterwards, so a fetcher returned earlier moves when this is called again.
        CrystalAssert.check(i != -1 || j != -1);
        if(fetchValues == null)
            fetchValues = new OlapFetchFieldValues(this, i, j);
        else
            fetchValues.setPosition(i, j);
        return fetchValues;
    }

    @Override
    protected CrystalValue fetchValue(FieldDefinition fielddefinition, int i, int j, boolean flag)
        throws FieldFetchException
    {
        // The flag is passed through to getOrAddCell unchanged.
        ValueGridCell valuegridcell = getOrAddCell(i, j, flag);
        return fetchFromCell(valuegridcell, fielddefinition, i, j);
    }

    @Override
    public CrystalValue getFieldValue(FieldDefinition fielddefinition, int i, int j)
        throws FieldFetchException
    {
        // Uses getCellInStoredOrder rather than getOrAddCell; a null result makes fetchFromCell
        // throw.
        ValueGridCell valuegridcell = getCellInStoredOrder(i, j);
        return fetchFromCell(valuegridcell, fielddefinition, i, j);
    }

    @Override
    public CrystalValue getCellFieldValue(FieldDefinition fielddefinition, IValueGridCell ivaluegridcell)
        throws FieldFetchException
    {
        ValueGridCell valuegridcell = (ValueGridCell)ivaluegridcell;
        // Row and column are passed as 0 because fetchFromCell does not use them.
        return fetchFromCell(valuegridcell, fielddefinition, 0, 0);
    }

    public CrystalValue fetchFromCell(ValueGridCell valuegridcell, FieldDefinition fielddefinition, int i, int j)
        throws FieldFetchException
    {
        // A null cell and a TotallerException from the cell both end as FieldFetchException with
        // the same message.
        if(valuegridcell == null)
            throw new FieldFetchException(TotallerResources.getFactory(), "Failed to find field definition in cell");
        ValueCell olapgridcellcontents = (ValueCell)valuegridcell;
        CrystalValue crystalvalue = null;
        try
        {
            crystalvalue = olapgridcellcontents.fetchValue(fielddefinition);
        }
        catch(TotallerException totallerexception)
        {
            throw new FieldFetchException(TotallerResources.getFactory(), "Failed to find field definition in cell", totallerexception);
        }
        return crystalvalue;
    }

    @Override
    public FieldDefinition getFieldDefinition(int i, int j, int k)
    {
        // Only field index 0 is expected: row i and column j are mapped to groups, their group
        // indices pick the grid object's cell, and field k of that cell gives the definition.
        CrystalAssert.check(k == 0);
        IValueGridGroup ivaluegridgroup = getGroupByIndex(i, false);
        IValueGridGroup ivaluegridgroup1 = getGroup(j, false);
        return gridObject.getCell(ivaluegridgroup.getGroupIndex(), ivaluegridgroup1.getGroupIndex()).getFieldObject(k).getFieldDefinition();
    }

    @Override
    public boolean isOmitted(int i)
    {
        // No index is reported as omitted.
        return false;
    }

    @Override
    public int getGroupCount()
    {
        CrystalAssert.check(false, "to be implemented");
        return 0;
    }

    @Override
    public int getHeadingLevelCount()
    {
        return 1;
    }

    @Override
    public int getHeadingCount()
    {
        CrystalAssert.check(false, "to be implemented");
        return 0;
    }

    @Override
    public int getSummaryCount()
    {
        CrystalAssert.check(false, "to be implemented");
        return 0;
    }

    @Override
    public IGridValues.GridHeadingInfo getHeadingInfo(int i, int j)
    {
        CrystalAssert.check(false, "to be implemented");
        return null;
    }

    @Override
    public IGridValues.GridHeadingInfo getHeadingInfoAt(int i, int j)
    {
        CrystalAssert.check(false, "to be implemented");
        return null;
    }

    OlapGridObject getOlapGridObject()
    {
        return (OlapGridObject)gridObject;
    }

    @Override
    protected void clearCells()
    {
        // Clearing cells is done by rebuilding the groups with true.
        buildGroups(true);
    }

    @Override
    protected void finishGroupHierarchy()
    {
        buildSortedLists(false);
    }

    @Override
    protected int assignRowIndex(ValueGridGroup valuegridgroup, int i)
    {
        return indexRowGroup(valuegridgroup, i, false);
    }

    @Override
    protected int assignColumnIndex(ValueGridGroup valuegridgroup, int i)
    {
        return indexColumnGroup(valuegridgroup, i, false);
    }

    @Override
    protected ValueGridCell createCell(ValueGridRow valuegridrow, int i)
    {
        // Cells are ValueCell so readCell, writeCell and fetchFromCell can cast them.
        return new ValueCell(valuegridrow, i);
    }

    /**
     * Set by OlapCreator.finish after a load.
     */
    private boolean cellsFilled;
    private int currentIndex;
}
