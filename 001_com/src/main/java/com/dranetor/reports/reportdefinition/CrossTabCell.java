package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.reportdefinition.RowColNumberPair;

/**
 * A GridCell of a cross-tab: one summary field object per summary field, kept in a FieldGrid
 * whose arrangement (one per row or all in one row) is the cross-tab's arrangement. The cell's
 * size is the size of its field grid with the cell's padding around it, counted as GridGroup
 * counts a group's (twice the top and bottom padding, twice the left and right), so a row's labels
 * keep the height of its fields inside their margins.
 */
public class CrossTabCell extends GridCell
{
    // the summary field objects of this cell
    private FieldGrid fieldGrid = null;

    // used when the cell is loaded from an archive; load sets the arrangement from the archive
    private CrossTabCell()
    {
        fieldGrid = new FieldGrid(FieldGrid.FieldGridArrangementType.VERTICAL);
    }

    CrossTabCell(GridObjectDefinition objectDefinition, GridRow row, GridColumn column,
                 FieldGrid.FieldGridArrangementType arrangement)
    {
        super(objectDefinition, row, column);
        fieldGrid = new FieldGrid(arrangement);
    }

    /**
     * Brings the cell's size and cached offsets up to date with its field objects, which the field
     * grid lays out from the cell's position (each summary in its own row or column of the grid).
     */
    @Override
    void refresh()
    {
        fieldGrid.updateAll();
        TwipSize fieldsSize = fieldGrid.getSize();
        setSize(new TwipSize(fieldsSize.getWidth() + 2 * (getLeftPadding() + getRightPadding()),
                             fieldsSize.getHeight() + 2 * (getTopPadding() + getBottomPadding())));
        fieldGrid.layoutVertically(getPosition().y);
        fieldGrid.layoutHorizontally(getPosition().x);
        clearPositionCache();
    }

    /**
     * The gap between two neighbouring summary objects of this cell.
     */
    int getSpacing()
    {
        return fieldGrid.getHorizontalGap();
    }

    FieldGrid.FieldGridArrangementType getArrangement()
    {
        return fieldGrid.getArrangementType();
    }

    void setArrangement(FieldGrid.FieldGridArrangementType arrangement)
    {
        fieldGrid.setArrangementType(arrangement);
        refresh();
    }

    @Override
    protected void applyField(FieldDefinition fieldDef, ObjectInGridFormatOptions formatOptions)
    {
        FieldObject field = createFieldObject(fieldDef, formatOptions);
        assert field != null;
        addFieldObject(field);
    }

    @Override
    public FieldObject getFieldObject(int index)
    {
        assert index < getFieldCount();
        return fieldGrid.getObjectByIndex(index);
    }

    @Override
    public int getRowCount()
    {
        return fieldGrid.getRowCount();
    }

    @Override
    public int getColumnCount()
    {
        return fieldGrid.getColumnCount();
    }

    @Override
    protected FieldObject getFieldObjectAt(int iRowOffset, int iColOffset)
    {
        return fieldGrid.getObjectAt(iRowOffset, iColOffset);
    }

    @Override
    public int getFieldCount()
    {
        return fieldGrid.getObjectCount();
    }

    @Override
    protected FieldDefinition getFieldDefinition(int index)
    {
        return getFieldObject(index).getFieldDefinition();
    }

    @Override
    protected void removeFieldAt(int index)
    {
        assert index < getFieldCount();
        FieldObject field = fieldGrid.removeObjectByIndex(index);
        if (field != null)
        {
            field.unregisterName();
        }
        refresh();
    }

    @Override
    protected void addFieldObject(FieldObject value)
    {
        fieldGrid.insertObject(value, getFieldCount());
        refresh();
    }

    @Override
    protected void insertFieldObject(FieldObject value, int index)
    {
        fieldGrid.insertObject(value, index);
        refresh();
    }

    @Override
    protected void clearFields()
    {
        fieldGrid.disposeObjects();
        refresh();
    }

    @Override
    protected int getMaxRow()
    {
        return getRowCount() - 1;
    }

    @Override
    protected int getMaxColumn()
    {
        return getColumnCount() - 1;
    }

    /**
     * The shape of a cross-tab cell follows its arrangement (one object per row, or all in one
     * row), so it cannot be set row by row.
     */
    @Override
    protected void setRowCount(int rowCount)
    {
        throw new UnsupportedOperationException("the rows of a cross-tab cell follow its arrangement");
    }

    @Override
    protected void setColumnCount(int columnCount)
    {
        throw new UnsupportedOperationException("the columns of a cross-tab cell follow its arrangement");
    }

    @Override
    public void setHeight(int heightTwips)
    {
        fieldGrid.setHeight(heightTwips);
        refresh();
    }

    @Override
    public void setWidth(int widthTwips)
    {
        fieldGrid.setWidth(widthTwips);
        refresh();
    }

    @Override
    protected RowColNumberPair findRowColumn(ReportObject obj, TwipRect virtualBounds)
    {
        RowColNumberPair pair = fieldGrid.findObjectPosition(obj, virtualBounds);
        if (pair != null)
        {
            // the found object was resized to the bounds
            refresh();
        }
        return pair;
    }

    @Override
    protected boolean layoutCell(TwipRect bounds, int rowNumber, int columnNumber, boolean byRow)
    {
        if (byRow)
        {
            fieldGrid.setRowHeight(rowNumber, bounds.getHeight());
        }
        else
        {
            fieldGrid.setColumnWidth(columnNumber, bounds.getWidth());
        }
        refresh();
        return true;
    }

    @Override
    protected boolean fitsInArea(TwipRect virtualBounds, int iRowOffset, int iColOffset, boolean bForceFullCoverage)
    {
        TwipRect area = new TwipRect(getPosition(), getSize()).adjust(iColOffset, iRowOffset, 0, 0);
        if (bForceFullCoverage)
        {
            return virtualBounds.getLeft() >= area.getLeft() && virtualBounds.getTop() >= area.getTop()
                && virtualBounds.getRight() <= area.getRight() && virtualBounds.getBottom() <= area.getBottom();
        }
        return area.intersects(virtualBounds);
    }

    @Override
    protected boolean containsObject(ReportObject targetObj)
    {
        return fieldGrid.containsObject(targetObj);
    }

    /**
     * Sets the reference's summary number to the index of the field object in this cell.
     */
    @Override
    protected boolean containsReference(ReportObject objToFind, ReportObjectReference targetObj)
    {
        for (int i = 0, n = getFieldCount(); i < n; i++)
        {
            if (objToFind.equals(getFieldObject(i)))
            {
                targetObj.summaryNumber = i;
                return true;
            }
        }
        return false;
    }

    @Override
    protected ReportObject resolveReference(ReportObjectReference ref)
    {
        assert ref.summaryNumber < getFieldCount();
        return getFieldObject(ref.summaryNumber);
    }

    /**
     * A begin record, the cell record, the field grid records and an empty end record. load reads
     * the same sequence.
     */
    @Override
    void writeRecord(ITslvOutputRecordArchive archive, ReportDefinitionModel reportContext) throws SaveLoadException, ArchiveException
    {
        archive.startRecord(8662, 3072, 1);
        super.writeRecord(archive, reportContext);
        archive.endRecord();

        fieldGrid.saveToTslv(archive, reportContext);

        archive.startRecord(8663, 3072, 0);
        archive.endRecord();
    }

    static CrossTabCell load(ITslvInputRecordArchive archive, ReportDefinitionModel context, Section section,
                             GridObjectDefinition definition) throws SaveLoadException, ArchiveException
    {
        CrossTabCell cell = new CrossTabCell();
        // the definition must be set first: readRecord finds the row and column through it
        cell.objectDefinition = definition;
        assert definition != null;

        archive.loadNextRecord(8662, 3072, 8001);
        cell.readRecord(archive);
        archive.skipRestOfRecord();

        GridObject gridObject = definition.getGridObject();
        assert gridObject != null;
        cell.fieldGrid.loadFromTslv(archive, context, section, gridObject);

        archive.loadNextRecord(8663, 3072, 8001);
        archive.skipRestOfRecord();

        cell.refresh();
        return cell;
    }
}
