package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.reportdefinition.GridCell;
import com.dranetor.reports.reportdefinition.GridObject;

import java.awt.Graphics2D;
import java.util.List;

public class FormattedGridCell implements IGridCell
{

    /**
     * The parent grid object.
     */
    private FormattedGridObject parentObject;


    /**
     * The position of the cell, in twips.
     */
    private TwipPoint position = TwipPoint.ZERO_POSITION;

    /**
     * The index of the row to which this cell belongs.
     */
    private int rowIndex;

    /**
     * The index of the column to which this cell belongs.
     */
    private int columnIndex;

    /**
     * The container for the actual cell content.
     */
    protected final FormattedFieldGrid fieldGrid;


    /**
     * Creates a new grid cell.
     * @param aGridObject
     *          the parent grid object
     * @param aGridCell
     *          the cell definition object
     */
    FormattedGridCell(final FormattedGridObject aGridObject,
                      final GridCell aGridCell)
    {
        // Content lives in a new field grid built from the cell definition; size and children are
        // delegated to it rather than stored on the cell.
        this(aGridObject, new FormattedFieldGrid(aGridCell));
    }


    /**
     * Creates a new grid cell.
     * @param aGridObject
     *          the parent grid object
     * @param aFieldGrid
     *          the field grid containing the cell content, must not be null
     */
    FormattedGridCell(final FormattedGridObject aGridObject,
                      final FormattedFieldGrid aFieldGrid)
    {
        // Indices start at 0 and are set later by the owner through setRowIndex/setColumnIndex;
        // the position stays at ZERO_POSITION until setX/setY.
        parentObject = aGridObject;
        rowIndex = 0;
        columnIndex = 0;
        fieldGrid = aFieldGrid;
        // Every size, child and paint call delegates to fieldGrid, so a null here would fail on
        // first use.
        CrystalAssert.ASSERT(fieldGrid != null);
    }

    /**
     * Sets the size of the cell content.
     * @param size
     *          the new size, in twips
     */
    void setSize(TwipSize size)
    {
        fieldGrid.setSize(size);
    }

    /**
     * Returns the size of the cell content.
     * @return the size of this cell
     */
    TwipSize getSize()
    {
        return fieldGrid.getSize();
    }

    /**
     * Returns the width of the cell, in twips.
     * @return the width of the cell, in twips
     */
    public int getWidth()
    {
        return getSize().getWidth();
    }

    /**
     * Sets the width of the cell, in twips.
     * @param aWidth
     *          the new width, in twips
     */
    public void setWidth(int aWidth)
    {
        // Width and height share one TwipSize in the field grid, so setting one rebuilds the size
        // with the other kept as is.
        setSize(new TwipSize(aWidth, getHeight()));
    }

    /**
     * Returns the height of the cell, in twips.
     * @return the height of the cell, in twips
     */
    public int getHeight()
    {
        return getSize().getHeight();
    }

    /**
     * Sets the height of the cell, in twips.
     * @param aHeight
     *          the new height, in twips
     */
    public void setHeight(int aHeight)
    {
        setSize(new TwipSize(getWidth(), aHeight));
    }

    /**
     * Returns the position of the top-left corner of the cell, in twips
     * @return the position of the top-left corner of the cell, in twips
     */
    public TwipPoint getPosition()
    {
        return position;
    }

    /**
     * The position is replaced, not mutated, so a TwipPoint handed out by getPosition earlier
     * keeps its old value.
     */
    void setX(int aValue)
    {
        position = new TwipPoint(aValue, position.y);
    }

    void setY(int aValue)
    {
        position = new TwipPoint(position.x, aValue);
    }

    /**
     * Returns the index of the row to which this cell belongs.
     * @return the index of the row to which this cell belongs
     */
    public int getRowIndex()
    {
        return rowIndex;
    }

    /**
     * Returns the index of the column to which this cell belongs.
     * @return the index of the column to which this cell belongs
     */
    public int getColumnIndex()
    {
        return columnIndex;
    }

    void setRowIndex(int anIndex)
    {
        rowIndex = anIndex;
    }

    void setColumnIndex(int anIndex)
    {
        columnIndex = anIndex;
    }

    /**
     * Returns the row to which this cell belongs.
     * @return the row to which this cell belongs
     */
    public FormattedGridRow getRow()
    {
        // Resolved through the parent on each call, so a stale rowIndex returns whatever row now
        // sits at that index.
        return parentObject.getRow(rowIndex);
    }

    /**
     * Returns the column to which this cell belongs.
     * @return the column to which this cell belongs
     */
    public FormattedGridColumn getColumn()
    {
        return parentObject.getColumn(columnIndex);
    }

    /**
     * Returns the number of sub-objects contained in this cell.
     * @return the number of sub-objects contained in this cell
     */
    public int getChildCount()
    {
        return fieldGrid.getChildCount();
    }

    /**
     * Returns the specified sub-object contained in this cell.
     * @param anIndex
     *          the index of the sub-object to be returned
     * @return the specified sub-object in this cell
     */
    public IFormattedObject getChild(int anIndex)
    {
        return fieldGrid.getChild(anIndex);
    }

    /**
     * Adds a sub-object to this cell
     * @param aFormattedObject
     *          the sub-object to be added
     */
    void addChild(final IFormattedObject aFormattedObject)
    {
        fieldGrid.addChild(aFormattedObject);
    }

    /**
     * Places a sub-object already added to this cell (addChild) at the given offset.
     * @param aFormattedObject
     *          the sub-object to be placed
     * @param aOffset
     *          the position of the sub-object
     */
    void addChildAt(final IFormattedObject aFormattedObject,
                    final TwipPoint aOffset)
    {
        fieldGrid.setPosition(aFormattedObject, aOffset);
    }

    /**
     * Returns the container of the formatted fields for this cell.
     * @return the container of the formatted fields for this cell
     */
    public FormattedFieldGrid getFieldGrid()
    {
        return fieldGrid;
    }

    /**
     * Same object as getFieldGrid, exposed through the IFormattedObject type for callers that work
     * on formatted objects.
     */
    IFormattedObject getFieldGridObject()
    {
        return fieldGrid;
    }

    /**
     * Paints the current object and its children.
     * @param g
     *          the graphics that is used to paint
     */
    public void paint(Graphics2D g)
    {
        fieldGrid.paint(g);
    }

    /**
     * Hit-tests the content of this cell.
     * @param point
     *          The point that is being tested
     * @param scaledPath
     *          The list of hit test information collected so far
     * @param path
     *          The group path of the tested object
     * @return The hit test information for the hit object, or null if nothing
     *         or only the field grid itself was hit
     */
    public HitTestInfo hitTest(TwipPoint point, List<HitTestInfo> scaledPath,
                               GroupPath path)
    {
        // A hit on the field grid itself counts as no hit on the cell, so callers only get
        // sub-objects back.
        HitTestInfo htt = fieldGrid.hitTestSelf(point, scaledPath, path);
        if (htt != null && this.fieldGrid.equals(htt.formattedObject))
        {
            htt = null;
        }
        return htt;
    }

    /**
     * Checks if the cell bounding rectangle intersects the clip region.
     * @param g The graphics being used for painting
     */
    public boolean isInClip(Graphics2D g)
    {
        // Uses the cell's own position and size, both in twips; the conversion to points happens
        // in isRectInClip.
        return FormattedGridGroup.isRectInClip(g, getPosition(), getSize());
    }

    /**
     * Invokes the encapsulation procedure for the field grid contained by this
     * cell.
     * @param info
     *          the encapsulation information to be used
     * @throws EncapsulationException
     *          forwarded if thrown
     * @see FormattedFieldGrid
     */
    public void prepare(final EncapsulationInfo info)
    throws EncapsulationException
    {
        fieldGrid.prepare(info);
    }

    /**
     * Encapsulates the cell into the archive.
     * @param someInfo
     *          information needed for encapsulation
     * @param anArchive
     *          the archive to write to
     * @throws EncapsulationException
     *          if encapsulation fails
     * @throws ArchiveException
     *          if writing to the archive fails
     */
    public void encapsulate(final EncapsulationInfo someInfo,
                            final ITslvOutputRecordArchive anArchive)
    throws EncapsulationException, ArchiveException
    {
        // The indices are offset by the grid object's row and column offsets
        final GridObject gridObject = getGridObject();
        // The offsets are the ones the labels are numbered with: GridObjectFormatter places the
        // label of row j at j + getRowLabelStart() and that of column j at j + getColumnLabelStart().
        // With rowOffset 10, row 2 is written as row 12.
        final int columnOffset = gridObject.getColumnLabelStart();
        final int rowOffset = gridObject.getRowLabelStart();
        // This must come before fieldGrid.encapsulate, which writes with whatever row and column
        // someInfo holds at that moment.
        someInfo.setRowColNumber(getRowIndex() + rowOffset,
                getColumnIndex() + columnOffset);
        // write the cell now
        fieldGrid.encapsulate(someInfo, anArchive);
    }

    /**
     * The cast assumes the parent's report object is a GridObject; any other type throws
     * ClassCastException.
     */
    protected GridObject getGridObject()
    {
        return (GridObject)this.parentObject.getReportObject();
    }

}
