package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.formatter.formatter.drawing.AdornmentRenderer;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.GridGroup;
import com.dranetor.reports.reportdefinition.GridObject;
import com.dranetor.reports.reportdefinition.LineInGridObjectOptions;
import com.dranetor.reports.reportdefinition.LineInGridType;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for cell groups for rows and columns.
 * <p>
 * It provides facilities for drawing borders for the row or column
 * and access to the cells of the group.
 * </p>
 */
public abstract class FormattedGridGroup
{

    /**
     * Grid object to which this grid group belongs.
     */
    protected FormattedGridObject gridObject;

    /**
     * Grid group option set.
     *
     */
    protected GridGroup gridGroup;

    /**
     * Set of cells for this group.
     *
     */
    private List<FormattedGridCell> cells = null;

    /**
     * The position of the group, in twips.
     */
    protected TwipPoint position = TwipPoint.ZERO_POSITION;

    /**
     * The height and width of the group, in twips.
     */
    protected TwipSize size = TwipSize.ZERO_SIZE;

    /**
     * Position of the object in the grid object grouping
     * Immutable
     */
    protected final int index;

    /**
     * Creates a new grid group.
     * @param aGridObject
     *          the parent grid object
     * @param aGridGroup
     *          the grid group definition
     * @param i
     *          the index of the group
     */
    FormattedGridGroup (FormattedGridObject aGridObject,
            GridGroup aGridGroup, int i)
    {
        // The index is fixed once here; size and position begin at zero and are set during layout.
        gridObject = aGridObject;
        gridGroup = aGridGroup;
        index = i;
    }

    /**
     * The index of the group within the group list.
     */
    int getIndex()
    {
        return index;
    }

    /**
     * Returns the number of cells contained by this group.
     * @return The number of cells contained by this group
     */
    public int getCellCount()
    {
        // The list is created on the first addCell, so a group that has never had a cell reports
        // 0.
        return (cells == null ? 0 : cells.size() );
    }

    /**
     * Returns the cell at the specified index of the list
     * @param index
     *          The index of the searched cell
     * @return The cell at the specified index. Null if there are no cells.
     */
    public FormattedGridCell getCell(int index)
    {
        // The null return covers only a group that never had cells; a bad index on an existing
        // list throws IndexOutOfBoundsException.
        if(cells == null)
            return null;
        else
            return (cells.get(index));
    }

    /**
     * Returns the position of the group, in twips.
     *
     * @return the position of the group, in twips
     */
    public TwipPoint getPosition()
    {
        return position;
    }
    /**
     * Returns the height and width of this group.
     * @return the height and width of this group
     */
    public TwipSize getSize()
    {
        return size;
    }

    void setSize(TwipSize size)
    {
        this.size = size;
    }

    /**
     * Returns the width of this group.
     * @return the width of this group
     */
    public int getWidth()
    {
        return size.cx;
    }

    /**
     * Sets the width of the group, in twips.
     *
     * @param aValue
     *            the new width, in twips
     */
    public void setWidth(int aValue)
    {
        setSize(new TwipSize(aValue, getHeight()));
    }

    /**
     * Returns the height of this group.
     * @return the height of this group
     */
    public int getHeight()
    {
        return size.cy;
    }

    /**
     * Sets the height of the group, in twips.
     *
     * @param aValue
     *            the new height, in twips
     */
    public void setHeight(int aValue)
    {
        setSize(new TwipSize(getWidth(), aValue));
    }

    /**
     * The group's extent down the page, its height: a crosstab grand-total line runs this far along
     * a column and starts this far below a row.
     */
    int getExtent()
    {
        return getHeight();
    }

    /** The group's breadth across the page, its width. */
    int getBreadth()
    {
        return getWidth();
    }

    /** Sets the group's width; the column groups also hand it on to their cells. */
    void propagateWidth(int width)
    {
        setWidth(width);
    }

    /** Sets the group's height; the row groups also hand it on to their cells. */
    void propagateHeight(int height)
    {
        setHeight(height);
    }

    /** Whether the width is fixed; the column groups say so. */
    boolean isFixedWidth()
    {
        return false;
    }

    /** Whether the height is fixed; the row groups say so. */
    boolean isFixedHeight()
    {
        return false;
    }

    void setY(int aValue)
    {
        position = new TwipPoint(position.x, aValue);
    }

    void setX(int aValue)
    {
        position = new TwipPoint(aValue, position.y);
    }

    GridGroup getGridGroup()
    {
        return this.gridGroup;
    }

    boolean isSpacer()
    {
        return false;
    }

    /**
     * Whether this group lays out a row of the grid; only FormattedGridRow answers true.
     */
    boolean isRow()
    {
        return false;
    }



    /**
     * Adds the specified cell to this grid group.
     * @param aCell
     *      the cell that is added to this group.
     */
    void addCell(FormattedGridCell aCell)
    {
        if(cells == null)
            cells = new ArrayList<FormattedGridCell>();
        cells.add(aCell);
    }

    /**
     * Removes the specified cell from this grid group.
     * @param aCell
     *      the cell that will be removed.
     */
    void removeCell(FormattedGridCell aCell)
    {
        // Removal uses equals on the list, and only the first matching entry goes.
        if(cells != null)
            cells.remove(aCell);
    }

    /**
     * Returns the width of this group plus its left padding.
     * @return the width including padding, in twips
     */
    public int getOuterWidth()
    {
        // Outer extents come from the GridGroup definition, not from the laid-out size field, so
        // they can differ from getWidth/getHeight.
        assert gridGroup != null;
        return gridGroup.getWidth() + gridGroup.getLeftPadding();
    }

    /**
     * Returns the height of this group plus its top padding.
     * @return the height including padding, in twips
     */
    public int getOuterHeight()
    {
        assert gridGroup != null;
        return gridGroup.getHeight() + gridGroup.getTopPadding();
    }

    int getLeftPadding()
    {
        assert gridGroup != null;
        return gridGroup.getLeftPadding();
    }

    int getTopPadding()
    {
        assert gridGroup != null;
        return gridGroup.getTopPadding();
    }

    int getRightPadding()
    {
        assert gridGroup != null;
        return gridGroup.getRightPadding();
    }

    int getBottomPadding()
    {
        assert gridGroup != null;
        return gridGroup.getBottomPadding();
    }

    FieldObject getField()
    {
        return this.gridGroup.getField();
    }

    /**
     * Draws the right border of this cell group using the given graphics
     * environment.
     * @param g
     *              The graphics environment to use for drawing borders
     * @param lineStyle
     *              Style for grid drawing
     */
    void drawRightBorder(Graphics2D g, LineInGridObjectOptions lineStyle)
    {
        final GridLineInfo li = this.createRightBorderLine(lineStyle);
        if (li != null) drawRightLine(g, li);
    }

    /**
     * Creates the line instance that would be drawn by the drawRightBorder method.
     * Returns null if the group has no cells.
     * @param lineStyle
     */
    GridLineInfo createRightBorderLine(LineInGridObjectOptions lineStyle)
    {
        // The horizontal line runs along the group's top edge over its width size.cx, extended by
        // the grid's right-border extent, and is drawn with isHorizontal true.
        if (getCellCount() == 0) return null; // don't draw right border when no cells
        GridObject gridObject = getGridObject();
        int start = 0;
        int length = gridObject.getLineWidth(LineInGridType.cellsRightBorder);
        TwipPoint position = getPosition();
        int len = this.size.cx;
        return new GridLineInfo(position, len, start, length, lineStyle);
    }

    /**
     * Draws the bottom border of this cell group using the given graphics
     * environment.
     * @param g
     *              The graphics environment to use for drawing borders
     * @param lineStyle
     *              Style for grid drawing
     */
    void drawBottomBorder(Graphics2D g ,LineInGridObjectOptions lineStyle)
    {
        final GridLineInfo li = this.createBottomBorderLine(lineStyle);
        if (li != null) drawBottomLine(g, li);
    }

    /**
     * Creates the line instance that would be drawn by the drawBottomBorder method.
     * Returns null if the group has no cells.
     * @param lineStyle
     */
    GridLineInfo createBottomBorderLine(LineInGridObjectOptions lineStyle)
    {// don't draw border when no cells
        // The vertical line runs down the group's left x over its height size.cy, starting at
        // offset 0 and extended by the bottom-border extent.
        if (getCellCount() == 0) return null;
        GridObject gridObject = getGridObject();
        TwipPoint position = getPosition();
        int length = gridObject.getLineWidth(LineInGridType.cellsBottomBorder);
        int len = this.size.cy;
        return new GridLineInfo(position, len, 0, length, false, lineStyle);
    }

    /**
     * Draws the right border line of a cell group.
     * @param g
     *              The graphics environment to use for drawing borders
     * @param li
     *              The line to draw
     */
    static void drawRightLine(Graphics2D g, GridLineInfo li)
    {
        drawLine(g, li.location, li.width, li.options, li.height, li.spacing, true);
    }

    /**
     * Draws the bottom border line of a cell group.
     * @param g
     *              The graphics environment to use for drawing borders
     * @param li
     *              The line to draw
     */
    static void drawBottomLine(Graphics2D g, GridLineInfo li)
    {
        drawLine(g, li.location, li.width, li.options, li.height, li.spacing, false);
    }

    /**
     * Draws a line for the grid objects.
     *
     * @param g
     *              Rendering object
     * @param position
     *              the position of the line
     * @param len
     *              length of the line
     * @param lineOptions
     *              style and width of the line
     * @param length
     *              The amount that the line extends before its position
     * @param end
     *              The amount that the line extends after its length
     * @param isHorizontal
     *              if the line is drawn horizontally
     */
    private static void drawLine(Graphics2D g, TwipPoint position, int len, LineInGridObjectOptions lineOptions,
            int length, int end, boolean isHorizontal)
    {
        // the line is always extended by the end amount
        final boolean extend = true;
        //  backup the stroke
        final Stroke stroke = g.getStroke();
        // Stroke and transform are both saved so that the finally block can undo the translate and
        // the stroke change, even if drawing throws.
        final AffineTransform transform = g.getTransform();

        // Half the stroke width is taken off across the line so it sits centred on the edge. A
        // 20-twip line moves back 10 twips.
        final int w = lineOptions.getWidth();

        g.setStroke(AdornmentRenderer.createStroke(lineOptions.getStyle(), lineOptions.getWidth()));

        try
        {
            if (isHorizontal)
            {
                // The origin moves back by `length` along the line, so the drawn segment covers
                // length + len + end twips in all.
                g.translate(Twip.TwipsToPoints(position.x-length),
                            Twip.TwipsToPoints(position.y - w/2));
                double l = Twip.TwipsToPoints(length + len + ((extend) ? end : 0));
                g.draw(new Line2D.Double(0, 0, l, 0));
            }
            else
            {
                // Vertical case, the same scheme with x and y swapped.
                g.translate(Twip.TwipsToPoints(position.x - w/2),
                     Twip.TwipsToPoints(position.y - length));
                double l = Twip.TwipsToPoints(length + len + ((extend) ? end : 0));
                g.draw(new Line2D.Double(0, 0, 0, l));
            }
        }
        finally
        {
            // restore the stroke
            g.setTransform(transform);
            g.setStroke(stroke);
        }
    }

    /**
     * Returns the border color for this grid group
     * @return the color of the grid group, may be null
     */
    public Color getBorderColor()
    {
        return this.gridGroup.getColor();
    }

    protected GridObject getGridObject()
    {
        assert this.gridObject != null;
        assert this.gridObject.getReportObject() instanceof GridObject;
        return (GridObject)this.gridObject.getReportObject();
    }

    /**
     * The group's colour is used as a fill; when no colour is set nothing is drawn, and the old
     * paint is put back after the fill.
     */
    final void fillBackground(Graphics2D g)
    {
        Color bgColor = this.getBorderColor();
        if (bgColor == null) return;
        Paint p = g.getPaint();
        g.setPaint(bgColor);
        Rectangle2D s = new Rectangle2D.Double(
                Twip.TwipsToPoints(this.getPosition().x),
                Twip.TwipsToPoints(this.getPosition().y),
                Twip.TwipsToPoints(this.getWidth()),
                Twip.TwipsToPoints(this.getHeight()));
        g.fill(s);
        g.setPaint(p);
    }

    /**
     * Checks if the group bounding rectangle intersects the clip region.
     * @param g The graphics being used for painting
     */
    boolean isInClip(Graphics2D g)
    {
        return isRectInClip(g, getPosition(), getSize());
    }

    /**
     * Checks if the provided bounding rectangle intersects the clip region.
     * @param g The graphics being used for painting
     * @param p
     *          the origin of the bounding rectangle
     * @param s
     *          the size of the bounding rectangle
     * @return
     *          true if the clip region of g intersects the bounding
     *          rectangle, false otherwise
     */
    static boolean isRectInClip(final Graphics2D g, final TwipPoint p, final TwipSize s)
    {
        // The rectangle is converted to integer points before hitClip, so a sub-point size can
        // round to zero.
        return g.hitClip(Twip.TwipsToPointsInt(p.x),
                         Twip.TwipsToPointsInt(p.y),
                         Twip.TwipsToPointsInt(s.getWidth()),
                         Twip.TwipsToPointsInt(s.getHeight()));
    }

    public boolean isVoid()
    {
        return this.gridGroup.isVoid();
    }

    /**
     * The grand total row or column of the grid: the group without a grouping condition.
     */
    public boolean isGrandTotal()
    {
        return isVoid();
    }

    public boolean isGrandTotalGroup()
    {
        return isVoid();
    }

    /**
     * Specifies whether this group belongs to a crosstab.
     * @return False by default; the crosstab rows and columns return true.
     */
    boolean isCrossTab()
    {
        return false;
    }

    /**
     * Specifies whether this group is formatted in collapsible mode.
     * @return False by default.
     */
    boolean isCollapsible()
    {
        return false;
    }

    /**
     * Specifies whether this group is formatted in a variable width mode.
     * @return False by default.
     */
    boolean isVariable()
    {
        return false;
    }

    /**
     * Encapsulates the position, size and color of the group.
     *
     * @param someInfo
     *            information needed for encapsulation
     * @param anArchive
     *            the archive to write to
     * @throws EncapsulationException
     * @throws ArchiveException
     */
    public void encapsulate(EncapsulationInfo someInfo,ITslvOutputRecordArchive anArchive) throws EncapsulationException, ArchiveException
    {
        // The stored position is shifted by the page size from someInfo, the same way
        // FormattedGridLine shifts its points.
        TwipPoint pos = position.addOffset(someInfo.getPageSize());
        try
        {
            // Position, then size, then colour: this is the record layout, so the order must not
            // change.
            pos.store(anArchive);
            size.store(anArchive);
        }
        catch (SaveLoadException e)
        {
            FormatExceptionLogger.logException(e);
            throw new EncapsulationException("JRC00002171", "", e);
        }
        anArchive.storeColour(gridGroup.getColor());
    }

}
