package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.GridGroup;
import com.dranetor.reports.reportdefinition.GridObject;
import com.dranetor.reports.reportdefinition.GridObjectFormattingOptions;
import com.dranetor.reports.reportdefinition.LineInGridObjectOptions;
import com.dranetor.reports.reportdefinition.LineInGridType;
import com.dranetor.reports.reportdefinition.TextObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;
import java.util.BitSet;
import java.util.List;

public class FormattedGridObjectLabel extends FormattedColumn implements IGridCell
{
    /** if this cell label has any padding, these will be it. even if they're 0 */
    int leftMargin = 0;
    int topMargin = 0;
    int rightMargin = 0;
    int bottomMargin = 0;

    /**
     * the position of this label in twips.
     */
    private TwipPoint position = TwipPoint.ZERO_POSITION;

    private Color background;

    BitSet flags = new BitSet(FLAGS_SIZE);
    private static final int FLAGS_SIZE = 5; // change when adding a property

    int startX;
    int endX;
    int startY;
    int endY;

    boolean rowLabel = false;

    GroupPath groupPath;

    FormattedGridObject gridObject;

    private static final byte ROW_FLAG = 0x01;
    private static final byte COLUMN_FLAG = 0x02;
    private static final byte NO_CONTENT_FLAG = 0x04;
    private static final byte SKIP_FLAG = 0x08;

    private static final int DEFAULT_LEVEL = 1;

    private TwipPoint cachedOffset = null;

    FormattedGridObjectLabel(FormattedGridObject gridObj, FormattedObject obj, GroupPath groupPath, boolean isRowLabel)
    {
        super(null, null, 0, DEFAULT_LEVEL);
        assert obj != null;
        addChild(obj);
        this.gridObject = gridObj;
        this.groupPath = groupPath;
        rowLabel = isRowLabel;
        initMargins();
        // The outer size is the object's size plus both margins on each axis.
        setSize(new TwipSize(obj.getWidth() + leftMargin + rightMargin, obj.getHeight() + topMargin + bottomMargin));
    }

    FormattedGridObjectLabel(FormattedGridObject gridObj, FormattedTextObject obj, GroupPath groupPath, boolean isRowLabel, boolean isFirst)
    {
        super(null, null, 0, DEFAULT_LEVEL);

        assert obj != null;
        addChild(obj);
        this.gridObject = gridObj;
        this.groupPath = groupPath;
        rowLabel = isRowLabel;
        // The first label gets the first flag (index 0) and skips initMargins, so all four margins
        // stay 0 and the size equals the text object's size.
        if (isFirst)
        {
            flags.set(LabelFlagsBit.INDEX_INVALID);
        }
        if (!flags.get(LabelFlagsBit.INDEX_INVALID))
        {
            initMargins();
        }
        setSize((new TwipSize(obj.getWidth() + leftMargin + rightMargin, obj.getHeight() + topMargin + bottomMargin)));
    }

    FormattedGridObjectLabel(FormattedGridObject gridObj, TwipSize size, GroupPath groupPath, boolean isRowLabel, boolean isFirst)
    {
        super(null, null, 0, DEFAULT_LEVEL);

        this.gridObject = gridObj;
        this.groupPath = groupPath;
        rowLabel = isRowLabel;
        if (isFirst)
        {
            flags.set(LabelFlagsBit.INDEX_INVALID);
        }
        // Unlike the text constructor, this one always sets margins, even for the first label.
        initMargins();
        setSize((new TwipSize(size.getWidth() + leftMargin + rightMargin, size.getHeight() + topMargin + bottomMargin)));
    }

    void initMargins()
    {
        assert groupPath != null;
        assert gridObject != null;
        GridGroup grid = getGridGroup((GridObject)gridObject.getReportObject());
        assert grid != null;
        // Each margin takes the sum of both paddings on its axis. Example: top padding 20 and
        // bottom padding 40 give topMargin and bottomMargin of 60 each, so the label grows by 120
        // in height.
        topMargin = bottomMargin = grid.getTopPadding() + grid.getBottomPadding();
        leftMargin = rightMargin = grid.getLeftPadding() + grid.getRightPadding();
    }

    void setBackground(Color color)
    {
        background = color;
    }

    public Color getBackground()
    {
        return background;
    }

    void setLeftMargin(int margin)
    {
        // The outer width changes by the difference between the new and old margin, so the inner
        // width stays the same. Example: width 500, old margin 20, new 50 gives 530.
        setWidth(getWidth() + margin - leftMargin);
        leftMargin = margin;
    }

    void setRightMargin(int margin)
    {
        setWidth(getWidth() + margin - rightMargin);
        rightMargin = margin;
    }

    void setTopMargin(int margin)
    {
        setHeight(getHeight() + margin - topMargin);
        topMargin = margin;
    }

    void setBottomMargin(int margin)
    {
        setHeight(getHeight() + margin - bottomMargin);
        bottomMargin = margin;
    }

    public int getLeftMargin()
    {
        return leftMargin;
    }

    public int getRightMargin()
    {
        return rightMargin;
    }

    public int getTopMargin()
    {
        return topMargin;
    }

    public int getBottomMargin()
    {
        return bottomMargin;
    }

    void setStart(int x, int y)
    {
        startX = x;
        startY = y;
    }

    void setEnd(int x, int y)
    {
        endX = x;
        endY = y;
    }

    void setStartX(int x)
    {
        startX = x;
    }

    void setEndX(int x)
    {
        endX = x;
    }

    void setStartY(int y)
    {
        startY = y;
    }

    void setEndY(int y)
    {
        endY = y;
    }

    public int getStartY()
    {
        return startY;
    }

    public int getEndY()
    {
        return endY;
    }

    public int getStartX()
    {
        return startX;
    }

    public int getEndX()
    {
        return endX;
    }

    /**
     * @return FormattedObject or FormattedFieldObject, else null.
     */
    FormattedObject getFieldObject()
    {
        FormattedObject object = getObject();
        // No object or of the right report type?
        if ((null == object) || (object.getReportObject() instanceof FieldObject))
        {
            return object;
        }

        // Otherwise, it is the wrong type.
        return null;
    }

    /**
     * Whether the label has content: the opposite of the NO_CONTENT_FLAG test that encapsulate
     * writes (no grouped rows in the grid, and neither a text nor a field object).
     */
    boolean hasContent()
    {
        return this.gridObject.hasGroupedRows() || (getTextObject() != null) || (getFieldObject() != null);
    }

    /**
     * Whether the label's value is still to be formatted: a label made with a size only holds no
     * object until the formatter sets it (GridObjectFormatter.formatLabelValue).
     */
    boolean hasDeferredValue()
    {
        return getObject() == null;
    }

    public FormattedObject getObject()
    {
        if (getObjectCount() == 0)
        {
            return null;
        }
        else
        {
            // A label holds at most one object; getObject returns null when there is none.
            assert getObjectCount() == 1;
            return (FormattedObject)getChild(0);
        }
    }

    /**
     * Returns the contained {@link TextObject}, or <code>null</code>, if there is no text object for this label.
     *
     * @return FormattedTextObject
     */
    FormattedTextObject getTextObject()
    {
        FormattedObject object = getObject();
        // is there an object?
        if (null != object)
        {
            // IS it a text object?
            if (object.getReportObject() instanceof TextObject)
            {
                return (FormattedTextObject)object;
            }
        }

        return null;
    }

    void setObject(IFormattedObject obj)
    {
        assert obj != null;
        if (getObject() != null)
        {
            removeObject(0);
        }
        addChild(obj);
        // Any earlier object is removed first, so the label never holds more than one object,
        // which getObject relies on.
        setSize(new TwipSize(obj.getWidth() + leftMargin + rightMargin, obj.getHeight() + topMargin + bottomMargin));
    }

    // the part of this formatted label's size that should host its content, i.e.,
    // the label size minus margins
    public TwipSize getInnerSize()
    {
        // Example: a 1000 by 400 label with all margins at 30 has an inner size of 940 by 340.
        return new TwipSize(getWidth() - (leftMargin + rightMargin), getHeight() - (topMargin + bottomMargin));
    }

    // move the position of this label to position.
    void setPosition(TwipPoint position)
    {
        assert position != null;
        this.position = position;
    }

    public TwipPoint getPosition()
    {
        return position;
    }

    // set the y coordinate of this label's position
    void setY(int y)
    {
        // Moving the top edge keeps the bottom edge fixed: the height grows by the old y minus the
        // new y. Example: y 200 to 150 with height 100 gives height 150.
        if (position.y == y)
        {
            return;
        }
        int dy = position.y - y;
        setHeight(getHeight() + dy);
        position = new TwipPoint(position.x, y);
        FormattedObject fobj = getObject();
        if (fobj != null)
        {
            // adjust the size of the inner object
            fobj.setHeight(getHeight() - topMargin - bottomMargin);
        }
    }

    // set the x coordinate of this label's position
    void setX(int x)
    {
        if (position.x == x)
        {
            return;
        }
        // Moving the left edge keeps the right edge fixed. Example: x 500 to 450 with width 300
        // gives width 350; the inner object then gets the width minus both margins.
        int dx = position.x - x;
        setWidth(getWidth() + dx);
        position = new TwipPoint(x, position.y);
        FormattedObject fobj = getObject();
        if (fobj != null)
        {
            // adjust the size of the inner object
            fobj.setWidth(getWidth() - leftMargin - rightMargin);
        }
    }

    // set the right edge of this label
    void setRightEdge(int rightEdge)
    {
        if (position.x + getWidth() == rightEdge)
        {
            return;
        }
        // Only the width changes here; the left edge stays where it is. Example: x 100, width 200,
        // right edge 350 gives dx 50 and width 250.
        int dx = rightEdge - (position.x + getWidth());
        setWidth(getWidth() + dx);
        FormattedObject fobj = getObject();
        if (fobj != null)
        {
            // adjust the size of the inner object
            fobj.setWidth(getWidth() - leftMargin - rightMargin);
        }
    }

    // set the bottom edge of this label
    void setBottomEdge(int bottomEdge)
    {
        if (position.y + getHeight() == bottomEdge)
        {
            return;
        }
        // Only the height changes; the top stays fixed and the inner object keeps the new height
        // minus both margins.
        int dy = bottomEdge - (position.y + getHeight());
        setHeight(getHeight() + dy);
        FormattedObject fobj = getObject();
        if (fobj != null)
        {
            // adjust the size of the inner object
            fobj.setHeight(getHeight() - topMargin - bottomMargin);
        }
    }

    /**
     * check whether the first flag has been set.
     */
    public boolean isBaseFlagSet()
    {
        return hasFlag(LabelFlagsBit.firstFlag);
    }

    /**
     * check whether the flag <code>bit</code> has been set.
     */
    boolean hasFlag(LabelFlagsBit bit)
    {
        return flags.get(bit.getIndex());
    }

    /**
     * set the flag <code>bit</code> to the value <code>value</code>
     */
    void setFlag(LabelFlagsBit bit, boolean value)
    {
        if (value)
        {
            flags.set(bit.getIndex());
        }
        else
        {
            flags.clear(bit.getIndex());
        }
    }

    boolean isAtRowLabelLeft()
    {
        assert gridObject != null;

        Object reportObject = gridObject.getReportObject();
        assert reportObject instanceof GridObject;

        GridObject grid = (GridObject)reportObject;
        // The left edge of the row labels is the grid origin plus the left border width; positions
        // must match exactly.
        return grid.getLineWidth(LineInGridType.rowLabelsLeftBorder) + gridObject.getOrigin().x == position.x;
    }

    boolean isAtFirstColumn()
    {
        assert gridObject != null;
        FormattedGridColumn col = gridObject.getColumn(0);
        assert col != null;
        return position.x == col.getPosition().x;
    }

    boolean isAtColumnLabelBottom()
    {
        assert gridObject != null;
        Object reportObject = gridObject.getReportObject();
        assert reportObject instanceof GridObject;
        GridObject grid = (GridObject)reportObject;
        int bottom = grid.getLineWidth(LineInGridType.columnLabelsBottomBorder);

        FormattedGridColumn col = gridObject.getColumn(0);
        assert col != null;
        // The column label bottom is reached when the label's bottom plus the bottom border width
        // meets the first column's top.
        return position.y + getHeight() + bottom == col.getPosition().y; // bottom border position

    }

    boolean isAtLastRow()
    {
        assert gridObject != null;
        int rowCount = gridObject.getRowCount();
        assert rowCount > 0;
        FormattedGridRow col = gridObject.getRow(rowCount - 1);
        assert col != null;

        return position.y + getHeight() == col.getPosition().y + col.getSize().cy;
    }

    boolean isAtRowLabelRight()
    {
        assert gridObject != null;
        Object reportObject = gridObject.getReportObject();
        assert reportObject instanceof GridObject;

        GridObject grid = (GridObject)reportObject;
        int right = grid.getLineWidth(LineInGridType.rowLabelsRightBorder);

        FormattedGridRow col = gridObject.getRow(0);
        assert col != null;
        // The row labels end where the first row starts, minus the right border width.
        return position.x + getWidth() == col.getPosition().x - right;

    }

    boolean isAtLastColumn()
    {
        assert gridObject != null;
        int colCount = gridObject.getColumnCount();
        assert colCount > 0;
        FormattedGridColumn col = gridObject.getColumn(colCount - 1);
        assert col != null;
        return position.x + getWidth() == col.getPosition().x + col.getSize().cx;
    }

    boolean isAtFirstRow()
    {
        assert gridObject != null;
        FormattedGridRow column = gridObject.getRow(0);
        assert column != null;

        return position.y == column.getPosition().y;
    }

    boolean isAtColumnLabelTop()
    {
        Object reportObject = gridObject.getReportObject();

        assert reportObject instanceof GridObject;

        int top = ((GridObject)reportObject).getLineWidth(LineInGridType.columnLabelsTopBorder);
        return position.y == top + gridObject.getOrigin().y; // top border position
    }

    public boolean isRowLabel()
    {
        return rowLabel;
    }

    boolean isColumnLabel()
    {
        return !rowLabel;
    }

    private GridObject getGridObject()
    {
        assert gridObject != null;
        Object reportObject = gridObject.getReportObject();
        assert reportObject instanceof GridObject;
        return (GridObject)reportObject;
    }

    /**
     * @see com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject#renderBackground(java.awt.Graphics2D)
     */
    @Override
    protected void renderBackground(Graphics2D graphics)
    {
        paintBackground(graphics);
    }

    /**
     * @see com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject#renderAdornmentFront(java.awt.Graphics2D)
     */
    @Override
    protected void renderAdornmentFront(Graphics2D graphics)
    {
        paintBorders(graphics);
        super.renderAdornmentFront(graphics);
    }

    private void paintBackground(Graphics2D graphics)
    {
        GridObject gridObject = getGridObject();
        TwipPoint offset = TwipPoint.ZERO_POSITION;

        // chances are that we're not allowed to paint the background at all
        boolean okToPaint = true;
        // With inline labels on this axis the background is painted only for empty labels or
        // labels with the first flag set.
        if ((gridObject.hasInlineRowLabels() && isRowLabel()) || (gridObject.hasInlineColumnLabels() && isColumnLabel()))
        {
            okToPaint = false;
            /* so in this case, the background is painted only
               for empty labels and for labels with the first flag set
             */

            if (getObject() == null)
            {
                okToPaint = true;
            }

            if (isBaseFlagSet())
            {
                okToPaint = true;
            }
        }
        if (okToPaint && background != null)
        {
            // adjust offset
            if (isRowLabel())
            {
                int adjust = gridObject.getLineWidth(LineInGridType.rowLabelsVerticalLines);

                // extend the background over the vertical line to the left, unless the grid
                // is a cross-tab, the label holds a field object, or the row labels are inline
                if (!(gridObject instanceof CrossTabObject) && getFieldObject() == null
                    && !gridObject.hasInlineRowLabels())
                {
                    offset = offset.addXOffset(-1 * adjust);
                }
            }
            else
            {
                int adjust = gridObject.getLineWidth(LineInGridType.columnLabelsHorizontalLines);

                // extend the background over the horizontal line above, unless the grid
                // is a cross-tab, the label holds a field object, or the column labels are inline
                if (!(gridObject instanceof CrossTabObject) && getFieldObject() == null
                    && !gridObject.hasInlineColumnLabels())
                {
                    offset = offset.addYOffset(-1 * adjust);
                }
            }

            // The previous paint is restored after the fill so later drawing on the shared
            // graphics keeps its colour.
            Paint backup = graphics.getPaint();
            graphics.setPaint(background);
            graphics.fill(new Rectangle2D.Double(Twip.TwipsToPoints(offset.x), Twip.TwipsToPoints(offset.y),
                Twip.TwipsToPoints(getWidth()), Twip.TwipsToPoints(getHeight())));

            graphics.setPaint(backup);
        }
    }

    /**
     * this method paints the borders of this label.
     */
    private void paintBorders(Graphics2D graphics)
    {
        GridLineInfo border = getPrimaryBorderLines();
        if (border != null)
        {
            FormattedGridObject.paintBorder(graphics, border);
        }
        border = getSecondaryBorderLines();
        if (border != null)
        {
            FormattedGridObject.paintLine(graphics, border);
        }
    }

    /**
     * @return the line segment describing the border to be painted allowed on this label or <i>null</i> if none.
     */
    GridLineInfo getPrimaryBorderLines()
    {
        GridObject gridObject = getGridObject();
        boolean border = gridObject.showsGridLines();
        // A label counts as empty only when the grid has no grouped rows and no object is held.
        boolean empty = !this.gridObject.hasGroupedRows() && (getObject() == null);

        if (border)
        {
            GridObjectFormattingOptions gridFormat = gridObject.getFormattingOptions();
            if (isRowLabel() && !gridFormat.isLineVisible(LineInGridType.rowLabelsVerticalLines))
            {
                return null;
            }
            if (isColumnLabel() && !gridFormat.isLineVisible(LineInGridType.columnLabelsHorizontalLines))
            {
                return null;
            }
            if ((gridObject.hasInlineRowLabels()) && isRowLabel() && !isBaseFlagSet())
            {
                if (getFieldObject() != null)
                {
                    // no border for a label holding a field object
                    return null;
                }
                return buildHorizontalLines();
            }
            // Inline column labels without the first flag get no primary border; their vertical
            // line comes from the secondary method.
            if ((gridObject.hasInlineColumnLabels()) && isColumnLabel())
            {
                // let the border be painted by the secondary method.
                if (isBaseFlagSet())
                {
                    // nothing.
                }
                else
                {
                    return null;
                }
            }
            // Because of operator precedence this reads as (row label or not empty) and no first
            // flag, or sumTopFlag; sumTopFlag alone is enough for a line.
            if ((isRowLabel() || !empty) && !isBaseFlagSet() || hasFlag(LabelFlagsBit.sumTopFlag))
            {
                return buildHorizontalLines();
            }
            if (isColumnLabel() && hasFlag(LabelFlagsBit.olapTopFlag))
            {
                return buildHorizontalLines();
            }
        }
        return null;
    }

    /**
     * @return the line segment describing the border to be painted allowed on this label or <i>null</i> if none.
     */
    GridLineInfo getSecondaryBorderLines()
    {
        GridObject gridObject = getGridObject();
        boolean border = gridObject.showsGridLines();
        boolean empty = !this.gridObject.hasGroupedRows() && (getObject() == null);

        if (border)
        {
            GridObjectFormattingOptions gridFormat = gridObject.getFormattingOptions();
            if (isRowLabel() && !gridFormat.isLineVisible(LineInGridType.rowLabelsVerticalLines))
            {
                return null;
            }
            if (isColumnLabel() && !gridFormat.isLineVisible(LineInGridType.columnLabelsHorizontalLines))
            {
                return null;
            }
            // Inline row labels without the first flag get no secondary border; their horizontal
            // line comes from the primary method.
            if ((gridObject.hasInlineRowLabels()) && isRowLabel())
            {
                // let the border be painted by the primary method.
                if (isBaseFlagSet())
                {
                    // nothing.
                }
                else
                {
                    return null;
                }
            }
            if ((gridObject.hasInlineColumnLabels()) && isColumnLabel())
            {
                if (isBaseFlagSet())
                {
                    // nothing.
                }
                else
                {
                    if (getFieldObject() != null)
                    {
                        // no border for a label holding a field object
                        return null;
                    }
                    return buildVerticalLines();
                }
            }

            // Same precedence: (column label or not empty) and no first flag, or sumLeftFlag.
            if ((isColumnLabel() || !empty) && !isBaseFlagSet() || hasFlag(LabelFlagsBit.sumLeftFlag))
            {
                return buildVerticalLines();
            }
            if (isRowLabel() && hasFlag(LabelFlagsBit.olapLeftFlag))
            {
                return buildVerticalLines();
            }
        }
        return null;
    }

    /**
     * builds the horizontal line segment along this label, or <i>null</i> if none is to be painted.
     */
    GridLineInfo buildHorizontalLines()
    {
        boolean multi = !rowLabel;

        // do not paint any horizontal lines around this label:

        if ((rowLabel && isAtFirstRow()) || multi && isAtColumnLabelTop())
        {
            return null;
        }
        GridObject gridObject = getGridObject();
        LineInGridObjectOptions format = gridObject.getFormattingOptions().getObjectOptions(rowLabel ? LineInGridType.rowLabelsHorizontalLines
            : LineInGridType.columnLabelsHorizontalLines);
        assert format != null;

        TwipPoint offset = TwipPoint.ZERO_POSITION;
        boolean useDefault = true;
        int left = 0;
        int right = 0;

        if (rowLabel)
        {
            int vlineWidth = gridObject.getLineWidth(LineInGridType.rowLabelsVerticalLines);

            // check whether we're at the right or left edge

            // right edge

            if (!isAtRowLabelRight())
            {
                // paint standard vertical line widths
                right = vlineWidth;
            }
            else
            {
                // use the right border width and tell the
                // GridLineInfo not to use the default width
                right = gridObject.getLineWidth(LineInGridType.rowLabelsRightBorder);
                useDefault = false;
            }

            // left edge
            if (!isAtRowLabelLeft())
            {
                // paint standard vertical line widths
                left = vlineWidth;
            }
        }
        else if (multi)
        {
            int svlineWidth = gridObject.getLineWidth(LineInGridType.cellsVerticalLines);

            // right edge
            if (!isAtLastColumn())
            {
                // paint standard vertical line widths
                right = svlineWidth;
            }
            else
            {
                // use the right border width and tell the
                // GridLineInfo not to use the default width
                right = gridObject.getLineWidth(LineInGridType.cellsRightBorder);
                useDefault = false;
            }

            // left edge
            if (!isAtFirstColumn())
            {
                // paint standard vertical line widths
                left = svlineWidth;
            }
        }
        int length = getWidth();

        return new GridLineInfo(offset, length, left, right, useDefault, format);
    }

    GridLineInfo buildVerticalLines()
    {
        boolean multi = !rowLabel;

        // if we're at the left edge and are a *row* label, we may not paint
        // any vertical lines, so return null.
        // Same if we paint column labels and at a first column.
        if ((rowLabel && isAtRowLabelLeft()) || multi && isAtFirstColumn())
        {
            return null;
        }

        // create a gridLineSegment for a vertical line starting at the offset point
        // and extending downwards by the height of this label.
        assert gridObject != null;
        GridObject gridObject = getGridObject();
        LineInGridObjectOptions format = gridObject.getFormattingOptions().getObjectOptions(rowLabel ? LineInGridType.rowLabelsVerticalLines
            : LineInGridType.columnLabelsVerticalLines);
        assert format != null;

        TwipPoint offset = TwipPoint.ZERO_POSITION;
        int top = 0;
        int bottom = 0;
        // width of the line at the bottom
        if (rowLabel)
        {
            if (!isAtLastRow())
            {
                bottom = gridObject.getLineWidth(LineInGridType.rowLabelsHorizontalLines);
            }
            else
            {
                bottom = gridObject.getLineWidth(LineInGridType.rowLabelsBottomBorder);
            }
        }
        if (multi)
        {
            int hlineWidth = gridObject.getLineWidth(LineInGridType.columnLabelsHorizontalLines);

            // Are we at the bottom?
            if (!isAtColumnLabelBottom())
            {
                bottom = hlineWidth;
            }
            else
            {
                // At the bottom of the column labels the line below is the bottom border of the
                // column labels.
                bottom = gridObject.getLineWidth(LineInGridType.columnLabelsBottomBorder);
            }

            // Are we at the top?
            if (!isAtColumnLabelTop())
            {
                top = hlineWidth;
            }
        }
        int length = getHeight();

        return new GridLineInfo(offset, length, top, bottom, format);
    }

    /**
     * adjust the inner size of this label if it has been resized
     */
    void resizeObject()
    {
        TwipSize newSize = new TwipSize(getWidth() - (leftMargin + rightMargin), getHeight() - (topMargin + bottomMargin));
        FormattedObject obj = getObject();
        if (obj != null)
        {
            obj.setSize(newSize);
        }
    }

    /**
     * see IGridCell. tests whether the rectangle of this label lies in the clip of <code>graphics</code>.
     */
    public boolean isInClip(Graphics2D graphics)
    {
        return FormattedGridGroup.isRectInClip(graphics, getPosition(), getSize());
    }

    @Override
    public HitTestInfo hitTest(TwipPoint ptOffset, List<HitTestInfo> onList, GroupPath pathToMe)
    {
        HitTestInfo dontUseData = super.hitTestSelf(ptOffset, onList, pathToMe);

        // the label itself cannot be hit
        if (dontUseData != null && this.equals(dontUseData.formattedObject))
        {
            dontUseData = null;
        }

        return dontUseData;
    }

    @Override
    public FormattedObjectState getState(int page)
    {
        // not expected to be called for labels
        assert false;

        return null;
    }

    @Override
    public void encapsulate(EncapsulationInfo info, ITslvOutputRecordArchive output) throws EncapsulationException,
        ArchiveException
    {

        GridObject gridObject = getGridObject();
        // An inline row label without the first flag that holds a field or text object writes only
        // its content, with no surrounding label records.
        if (gridObject.hasInlineRowLabels() && !isBaseFlagSet() && isRowLabel() && (getFieldObject() != null || getTextObject() != null))
        {
            encapsulateCore(info, output);
            return;
        }

        // Same short path for inline column labels without the first flag that hold a field or
        // text object.
        if (gridObject.hasInlineColumnLabels() && !isBaseFlagSet() && isColumnLabel() && (getFieldObject() != null || getTextObject() != null))
        {
            encapsulateCore(info, output);
            return;
        }

        // The label record wraps the core encapsulation and is closed by the matching empty record
        // written after encapsulateCore; the two must stay paired around it.
        output.startRecord(56, 1360, 2);

        TwipPoint offset = TwipPoint.ZERO_POSITION;
        // The stored offset is the zero point moved by the encapsulation origin, which
        // FormattedGridObject.encapsulateItemsWithOffset has moved by this label's position.
        offset = offset.addOffset(info.getPageSize());

        try
        {
            // store the offset
            offset.store(output);

            getSize().store(output);
        }
        catch (SaveLoadException e)
        {
            FormatExceptionLogger.logException(e);
            throw new EncapsulationException("JRC00002175", "", e);
        }

        output.storeColour(background);

        // The corner indices are written twice, first as 16-bit and then as 32-bit compressed
        // values; readers rely on this order, so neither block can be dropped or moved.
        output.storeInt16Compressed(startX);
        output.storeInt16Compressed(startY);
        output.storeInt16Compressed(endX);
        output.storeInt16Compressed(endY);

        // Flag byte written to the archive: exactly one of ROW_FLAG or COLUMN_FLAG is always set,
        // and NO_CONTENT_FLAG and SKIP_FLAG may be added on top, so the four bits never overlap.
        byte flags = 0;
        if (isRowLabel())
        {
            flags |= ROW_FLAG;
        }
        else
        {
            flags |= COLUMN_FLAG;
        }
        // A label counts as having no content only when the grid has no grouped rows and the label
        // holds neither a text nor a field object; other object kinds still count as no content
        // here.
        if (!this.gridObject.hasGroupedRows() && (getTextObject() == null) && (getFieldObject() == null))
        {
            flags |= NO_CONTENT_FLAG;
        }

        // SKIP_FLAG is set for every label without the first flag, and also for a row label with
        // sumTopFlag or a column label with sumLeftFlag even when the first flag is set.
        if (!hasFlag(LabelFlagsBit.firstFlag) || (isRowLabel() && hasFlag(LabelFlagsBit.sumTopFlag))
            || (isColumnLabel() && hasFlag(LabelFlagsBit.sumLeftFlag)))
        {
            flags |= SKIP_FLAG;
        }

        output.storeInt8u(flags);

        output.storeInt32Compressed(startX);
        output.storeInt32Compressed(startY);
        output.storeInt32Compressed(endX);
        output.storeInt32Compressed(endY);

        output.endRecord();

        encapsulateCore(info, output);

        output.startRecord(57, 1360, 0);
        output.endRecord();
    }

    void encapsulateCore(EncapsulationInfo info, ITslvOutputRecordArchive output) throws EncapsulationException, ArchiveException
    {
        // The row and column number passed on is startX and startY, so those must be set before
        // encapsulating.
        info.setRowColNumber(startX, startY);
        super.encapsulate(info, output);
    }

    @Override
    protected TwipPoint getDefaultPosition(IFormattedObject obj)
    {
        // The cached point is reused while the margins are unchanged, so repeated calls return the
        // same instance. Example: with leftMargin 60 and topMargin 30 it returns (60, 30) until
        // either margin changes.
        if (cachedOffset != null && cachedOffset.x == this.leftMargin && cachedOffset.y == this.topMargin)
        {
            return cachedOffset;
        }

        cachedOffset = new TwipPoint(this.leftMargin, this.topMargin);
        return cachedOffset;
    }

    public GroupPath getGroupPath()
    {
        return groupPath;
    }

    public int getGroupIndex()
    {
        // The group index is read at the label's own group level.
        return groupPath.getGroupIndex(groupPath.getGroupLevel());
    }

    public GridGroup getGridGroup(GridObject grid)
    {
        return grid.getGridGroup(groupPath.getGroupLevel(), rowLabel);
    }

    /**
     * Bit positions in the label's flags BitSet. FLAGS_SIZE must cover every index here, and a new
     * index needs cases in fromIndex, isValidIndex and toString too.
     */
    public static final class LabelFlagsBit
    {
        static final int INDEX_INVALID = 0;

        /**
         * Is this an inner sum label?
         */
        static final int INDEX_SUM_TOP = 1;
        static final int INDEX_SUM_LEFT = 2;

        /**
         * is this an inner olap group label?
         */
        static final int INDEX_OLAP_TOP = 3;
        static final int INDEX_OLAP_LEFT = 4;

        /**
         * Named firstFlag but stored at INDEX_INVALID; constructors set it for the first label.
         */
        static final LabelFlagsBit firstFlag = new LabelFlagsBit(INDEX_INVALID);
        static final LabelFlagsBit sumTopFlag = new LabelFlagsBit(INDEX_SUM_TOP);
        static final LabelFlagsBit sumLeftFlag = new LabelFlagsBit(INDEX_SUM_LEFT);
        static final LabelFlagsBit olapTopFlag = new LabelFlagsBit(INDEX_OLAP_TOP);
        static final LabelFlagsBit olapLeftFlag = new LabelFlagsBit(INDEX_OLAP_LEFT);

        private final int index;

        private LabelFlagsBit(int index)
        {
            this.index = index;
        }

        public static LabelFlagsBit fromIndex(int index)
        {
            LabelFlagsBit bit;

            switch (index)
            {
                case INDEX_INVALID:
                    bit = firstFlag;
                    break;
                case INDEX_SUM_TOP:
                    bit = sumTopFlag;
                    break;
                case INDEX_SUM_LEFT:
                    bit = sumLeftFlag;
                    break;
                case INDEX_OLAP_TOP:
                    bit = olapTopFlag;
                    break;
                case INDEX_OLAP_LEFT:
                    bit = olapLeftFlag;
                    break;

                default:
                    assert false;
                    // to be able to recognize the error when running with assertions disabled
                    bit = new LabelFlagsBit(index);
            }

            return bit;
        }

        public static boolean isValidIndex(int index)
        {
            switch (index)
            {
                case INDEX_INVALID:
                case INDEX_SUM_TOP:
                case INDEX_SUM_LEFT:
                case INDEX_OLAP_TOP:
                case INDEX_OLAP_LEFT:
                    return true;

            }

            return false;
        }

        public int getIndex()
        {
            return index;
        }

        @Override
        public String toString()
        {
            switch (index)
            {
                case INDEX_INVALID:
                    return "invalid";

                case INDEX_SUM_TOP:
                    return "sumLabelTopEdge";
                case INDEX_SUM_LEFT:
                    return "sumLabelLeftEdge";

                case INDEX_OLAP_TOP:
                    return "olapLabelTopEdge";
                case INDEX_OLAP_LEFT:
                    return "olapLabelLeftEdge";

                default:
                    return "?";

            }
        }
    }

}
