/*
 * Fills and persists grids built by subclasses of ValueGrid. The subclass creates the grid from a
 * file, groups and cells are then placed through the methods here, and the subclass's finish
 * completes the grid. Group and cell methods address rows and columns in stored order, so indexes
 * must name existing slots.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.totaller.IGridFieldValues;
import com.jalrolor.reports.totaller.IValueGridCell;
import com.jalrolor.reports.totaller.IValueGridCreator;
import com.jalrolor.reports.totaller.IValueGridGroup;
import com.jalrolor.reports.totaller.TotallerException;

public abstract class ValueGridCreator implements IValueGridCreator
{
    @Override
    public abstract IGridFieldValues createFieldValues(GridObject gridObject,int rowCount,int columnCount,LEBufferedRandomAccessFile leBufferedRandomAccessFile) throws SaveLoadException;

    @Override
    public void addColumnGroup(IGridFieldValues gridFieldValues,ValueGridGroupInfo valueGridGroupInfo,int index) {
        ((ValueGrid)gridFieldValues).setColumn(valueGridGroupInfo,null,index,false);
        ValueGridGroup valueGridGroup=(ValueGridGroup)gridFieldValues.getGroup(index,false);
        valueGridGroup.setFlags(valueGridGroupInfo.index);
    }

    @Override
    public void addRowGroup(IGridFieldValues gridFieldValues,ValueGridGroupInfo valueGridGroupInfo,int index) {
        ((ValueGrid)gridFieldValues).setRow(valueGridGroupInfo,null,index,false);
        ValueGridRow valueGridRow=(ValueGridRow)gridFieldValues.getGroupByIndex(index,false);
        valueGridRow.setFlags(valueGridGroupInfo.index);
    }

    @Override
    public void initCells(IGridFieldValues gridFieldValues,int rowIndex,int cellCount) {
        ValueGridRow valueGridRow=(ValueGridRow)gridFieldValues.getGroupByIndex(rowIndex,false);
        valueGridRow.allocateCells(cellCount);
    }

    @Override
    public void setCell(IGridFieldValues gridFieldValues,int rowIndex,int columnIndex,IValueGridCell cell) {
        // Stores the cell in the row at this stored index under columnIndex.
        ValueGridRow valueGridRow=(ValueGridRow)gridFieldValues.getGroupByIndex(rowIndex,false);
        valueGridRow.setCell(columnIndex,cell);
    }

    @Override
    public void clearCells(IGridFieldValues gridFieldValues) {
        ((ValueGrid)gridFieldValues).clearCells();
    }

    @Override
    public void setNullsSuppressed(IGridFieldValues gridFieldValues,boolean nullsSuppressed) {
        ((ValueGrid)gridFieldValues).setNullsSuppressed(nullsSuppressed);
    }

    @Override
    public abstract IValueGridCell readCell(LEBufferedRandomAccessFile leBufferedRandomAccessFile,IValueGridGroup valueGridGroup,int index) throws SaveLoadException;

    @Override
    public abstract void finish(IGridFieldValues gridFieldValues);

    @Override
    public abstract void writeCell(LEBufferedRandomAccessFile leBufferedRandomAccessFile,ValueGridCell valueGridCell) throws TotallerException;
}
