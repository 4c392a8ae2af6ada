package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.reportdefinition.GridObject;
import com.dranetor.reports.reportdefinition.ReportObjectBase;

import java.awt.Graphics2D;
import java.util.List;

/**
 * An object placed in a grid container, wrapping a formatted field grid.
 */
public class FormatChild implements FormattableObject
{

    /** The container of drawing objects */
    private ContainerFormatter container;

    /** The row where this drawing object is located. */
    private int rowIndex;

    /** The column where this drawing object is located. */
    private int columnIndex;

    /** The top left of the object in the container.*/
    private TwipPoint formatState;

    /*
     * The formatted content of this drawing object; never null.
     */
    protected final FormattedFieldGrid formatted;

    // Creates a FormatChild whose content is a new grid for the given report object.
    FormatChild(ContainerFormatter container, ReportObjectBase i)
    {
        // The grid is created here from the report object, so this child owns its content grid.
        this(container,
             new FormattedFieldGrid(i));
    }

    /**
     * Starts at the container's origin in row 0, column 0; the caller places it afterwards through
     * the setters.
     */
    FormatChild(ContainerFormatter container,
                FormattedFieldGrid formatted)
    {
        this.formatState = TwipPoint.ZERO_POSITION;
        this.container = container;
        this.rowIndex = 0;
        this.columnIndex = 0;
        this.formatted = formatted;
        // Every other method delegates to formatted without a null check, so a null grid is
        // rejected here.
        CrystalAssert.check(this.formatted != null);
    }

    /**
     * Sets the size of the drawing object in the grid.
     * @param w the size of the drawing object in the grid.
     */
    void setSize(TwipSize w)
    {
        // The size is held by the content grid, not here, so this child and its grid always report
        // the same size.
        formatted.setSize(w);
    }

    /**
     * Gets the size of the drawing object in the grid.
     * @return the size of the drawing object in the grid.
     */
    TwipSize getSize()
    {
        return formatted.getSize();
    }

    /**
     * The width of the drawing object in twips.
     * @return the width of the drawing object.
     */
    public int getWidth() {
        return getSize().getWidth();
    }

    /**
     * Sets the width of the drawing object.
     * @param w the width of the drawing object.
     */
    public void setWidth(int w) {
        // Keeps the current height and replaces only the width.
        setSize(new TwipSize(w, this.getHeight()));
    }

    /**
     * The height of the drawing object in twips.
     * @return the height of the drawing object.
     */
    public int getHeight() {
        return getSize().getHeight();
    }

    /**
     * Sets the height of the drawing object.
     * @param h the height of the drawing object.
     */
    public void setHeight(int h) {
        // Keeps the current width and replaces only the height.
        setSize(new TwipSize(this.getWidth(), h));
    }

    /**
     * Return the coordinates of the top left of the field object in the
     * container in twips.
     * @return the top left of the drawing object in the container.
     */
    public TwipPoint getFormatState()
    {
        return formatState;
    }

    void setFormatStateX(int fsx)
    {
        // A new TwipPoint replaces the old one, so a TwipPoint returned earlier by getFormatState
        // keeps its old values.
        formatState = new TwipPoint(fsx, formatState.y);
    }

    void setFormatStateY(int fsy)
    {
        formatState = new TwipPoint(formatState.x, fsy);
    }

    /**
     * Gets the row index of the object in the drawing object container.
     * @return the row where this object is located in the drawing object
     * container.
     */
    public int getRowIndex()
    {
        return rowIndex;
    }

    /**
     * Gets the column index of the object in the drawing object container.
     * @return the column where this object is located in the drawing object
     * container.
     */
    public int getColumnIndex()
    {
        return columnIndex;
    }

    /**
     * Sets the row index of the object in the drawing object container.
     * @param r the new row where this information is located in the drawing
     * object container.
     */
    void setRowIndex(int r)
    {
        rowIndex = r;
    }

    /**
     * Sets the column index of the object in the drawing object container.
     * @param c the new place where this information is located in the drawing
     * object container.
     */
    void setColumnIndex(int c)
    {
        columnIndex = c;
    }

    /**
     * Return the object row which corresponds to the rowIndex.
     * @return the row which corresponds to the rowIndex.
     */
    public GridAxis getRow()
    {
        // The index is passed to the container as it stands; it is not range-checked here.
        return container.getRowAt(rowIndex);
    }

    /**
     * Return the object column which corresponds to the columnIndex.
     * @return the column which corresponds to the columnIndex.
     */
    public GridColumn getColumn()
    {
        return container.getColumnAt(columnIndex);
    }

    public int getChildCount()
    {
        return formatted.getChildCount();
    }


    public FormattedObject getChild(int childNumber)
    {
        return formatted.getChild(childNumber);
    }

    void addChild(FormattedObject child)
    {
        formatted.addChild(child);
    }

    void insertChild(FormattedObject child, TwipPoint childLocation)
    {
        formatted.insertChild(child, childLocation);
    }

    public FormattedFieldGrid getFormatted()
    {
        return formatted;
    }

    FormattedObject getFormattedObject()
    {
        return formatted;
    }

    /**
     * Draw the object in the drawing area.
     * @param g the drawing area where the object will be painted.
     * @param ps the page state information.
     * @throws FormatterException if the object can not be drawn.
     */
    public void draw(Graphics2D g, PrintState ps)
        throws FormatterException
    {
        formatted.draw(g, ps);
    }

    public LayoutResult layout(TwipPoint availRegion, List childObjects)
    {
        LayoutResult result = formatted.layout(availRegion, childObjects);
        // A result naming the wrapped grid itself is reported as null, so callers only get results
        // that name some other object.
        if ((result != null) && formatted.equals(result.item))
        {
            return null;
        }
        return result;
    }

    /**
     * Checks to see if object will be in the clipping area.
     * @param g the drawing area.
     * @return whether the object will be painted if drawn
     */
    public boolean isVisible(Graphics2D g)
    {
        // Visibility uses the stored top left and the grid's size, so both must be set before this
        // is asked.
        return AbstractFormatObject.isInClip(g, getFormatState(), getSize());
    }

    public void prepareEncapsulation(EncapsulationInfo encapInfo)
        throws EncapsulationException
    {
        formatted.prepareEncapsulation(encapInfo);
    }

    public void encapsulate(EncapsulationInfo encapInfo, ITslvOutputRecordArchive encap)
        throws EncapsulationException, ArchiveException
    {
        // The spans come from the grid object that owns the container, not from this child's
        // content.
        GridObject gridObj = (GridObject) getReportGrid();
        int colSpan = gridObj.getColumnSpan();
        int rowSpan = gridObj.getRowSpan();

        // The written position is this child's indices offset by those spans, e.g. row 2 with a
        // row span of 1 and column 0 with a column span of 3 give (3, 3).
        encapInfo.setGridPosition(this.getRowIndex() + rowSpan, this.getColumnIndex() + colSpan);
        formatted.encapsulate(encapInfo, encap);
    }

    protected GridObject getReportGrid()
    {
        // The container's owner must be a GridObject or this cast throws.
        return ((GridObject) container.getOwner());
    }
}
